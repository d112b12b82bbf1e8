package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.news.R;

/**
 * The local front's landing page: invites the reader to pick local publications, with a button
 * that opens the choice and a close button (hidden where the page cannot be dismissed).
 */
public class LocalPromoView extends LinearLayout {

    public interface LocalPromoViewClickListener {
        void onCloseButtonClicked(View v);

        void onChoosePublicationsClicked(View v);
    }

    private final ImageButton closeButton;
    private LocalPromoViewClickListener listener;

    public LocalPromoView(Context context) {
        this(context, null);
    }

    public LocalPromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription("Close");
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseButtonClicked(this);
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        addView(closeButton, closeParams);

        TextView title = new TextView(context);
        title.setText(R.string.add_local_news_publications);
        title.setGravity(Gravity.CENTER);
        addView(title);

        Button choose = new Button(context);
        choose.setText("Choose publications");
        choose.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChoosePublicationsClicked(v);
            }
        });
        addView(choose);
    }

    public void setLocalPromoViewClickListener(LocalPromoViewClickListener listener) {
        this.listener = listener;
    }

    public void hideCloseButton() {
        closeButton.setVisibility(GONE);
    }
}
