/*
 * Shows settings entries as uniform text rows with an optional icon, subtitle and colors, and
 * routes row taps by entry type. Activity entries go to the presenter's resolveActivityItem, and
 * dialog entries open an information dialog built here. All other entries go to
 * onPreferenceItemClick with the row position. The context used for resource lookups and dialogs
 * is set by each TextViewHolder's constructor, so it exists once the first holder is created,
 * before any bind or click.
 */
package com.alravik.android.news.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.settings.DialogItem;
import com.alravik.android.news.entities.settings.PrefType;
import com.alravik.android.news.entities.settings.PreferenceElement;
import com.alravik.android.news.ui.presenters.SettingsPresenter;

import java.util.List;

public class PreferenceScreenAdapter extends RecyclerView.Adapter {

    private List<PreferenceElement> items;
    private SettingsPresenter presenter;
    /**
     * Set by TextViewHolder's constructor, not by the adapter's, and null until onCreateViewHolder
     * has run once.
     */
    private Context context;

    public PreferenceScreenAdapter(List<PreferenceElement> items, SettingsPresenter presenter) {
        this.items = items;
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TextViewHolder viewHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false));
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or not
                // yet laid out, so such taps are ignored. Reading the position at click time keeps
                // it correct after items move.
                if (viewHolder.getAdapterPosition() >= 0) {
                    PreferenceElement preferenceElement = items.get(viewHolder.getAdapterPosition());
                    if (PrefType.ACTIVITY_ITEM.equals(preferenceElement.getTypeId())) {
                        presenter.resolveActivityItem(preferenceElement);
                    } else if (PrefType.DIALOG_ITEM.equals(preferenceElement.getTypeId())) {
                        DialogItem dialogItem = (DialogItem) preferenceElement;
                        // The dialog reports nothing back to the presenter; its only button just
                        // dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(dialogItem.getDialogTitle());
                        builder.setMessage(dialogItem.getDialogInfo());
                        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                    } else {
                        presenter.onPreferenceItemClick(viewHolder.getAdapterPosition(), preferenceElement);
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PreferenceElement element = items.get(position);
        TextViewHolder textViewHolder = ((TextViewHolder) viewHolder);

        if (element.getIcon() != null) {
            textViewHolder.icon.setVisibility(View.VISIBLE);
            // The icon is a drawable resource name resolved at bind time; an unknown name gives id
            // 0 from getIdentifier.
            textViewHolder.icon.setImageResource(context.getResources().getIdentifier(element.getIcon(), "drawable", context.getPackageName()));
        } else {
            textViewHolder.icon.setVisibility(View.GONE);
        }
        textViewHolder.title.setText(element.getTitle());
        // getDescription must not be null here. The subtitle is shown only when the description
        // is not empty and hidden otherwise.
        if (!element.getDescription().isEmpty()) {
            textViewHolder.subTitle.setText(element.getDescription());
            textViewHolder.subTitle.setVisibility(View.VISIBLE);
        } else {
            textViewHolder.subTitle.setVisibility(View.GONE);
        }
        // Color names resolve to color resources at bind time. Background and text color are
        // applied when set and restored to the layout defaults otherwise.
        if (element.getBackgroundColor() != null) {
            textViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                    context.getResources().getIdentifier(element.getBackgroundColor(), "color", context.getPackageName())));
        } else {
            textViewHolder.itemView.setBackground(textViewHolder.defaultBackground);
        }
        if (element.getTextColor() != null) {
            textViewHolder.title.setTextColor(ContextCompat.getColor(context,
                    context.getResources().getIdentifier(element.getTextColor(), "color", context.getPackageName())));
            textViewHolder.subTitle.setTextColor(ContextCompat.getColor(context,
                    context.getResources().getIdentifier(element.getTextColor(), "color", context.getPackageName())));
        } else {
            textViewHolder.title.setTextColor(textViewHolder.defaultTitleColors);
            textViewHolder.subTitle.setTextColor(textViewHolder.defaultSubTitleColors);
        }

    }

    @Override
    public int getItemCount() {
        // Unlike PreferenceElementsAdapter, a null list is not handled here.
        return items.size();
    }

    /**
     * Non-static so its constructor can set the adapter's context. The default colors and
     * background are captured from the freshly inflated layout, so a bind without custom colors
     * can restore them on a recycled row.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subTitle;
        private LinearLayout layout;
        private ImageView icon;
        private ColorStateList defaultTitleColors;
        private ColorStateList defaultSubTitleColors;
        private Drawable defaultBackground;

        public TextViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.settings_preference_title);
            subTitle = itemView.findViewById(R.id.settings_preference_sub_title);
            layout = itemView.findViewById(R.id.preference_layout);
            icon = itemView.findViewById(R.id.preference_icon);
            defaultTitleColors = title.getTextColors();
            defaultSubTitleColors = subTitle.getTextColors();
            defaultBackground = itemView.getBackground();
            context = itemView.getContext();
        }
    }
}
