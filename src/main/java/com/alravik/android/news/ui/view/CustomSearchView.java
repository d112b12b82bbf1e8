package com.alravik.android.news.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alravik.android.news.R;

/**
 * The search screen's toolbar: up, the query field (submit from the keyboard's search key), clear
 * and voice input. The clear button empties the field and offers the recent searches again.
 */
public class CustomSearchView extends LinearLayout {

    public interface SearchViewListener {
        void onUpNavigationClicked();

        void onSubmitSearchQuery(String searchQuery);

        void showRecentSearches();

        void onVoiceClicked();
    }

    private EditText queryView;
    private ImageButton clearButton;
    private SearchViewListener listener;

    public CustomSearchView(Context context) {
        super(context);
        init();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Context context = getContext();

        ImageButton upButton = new ImageButton(context);
        upButton.setImageResource(R.drawable.ic_arrow_back);
        upButton.setBackground(null);
        upButton.setContentDescription(context.getString(R.string.back_label));
        upButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUpNavigationClicked();
            }
        });
        addView(upButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        queryView = new EditText(context);
        queryView.setHint(R.string.search_view_hint);
        queryView.setSingleLine(true);
        queryView.setInputType(InputType.TYPE_CLASS_TEXT);
        queryView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryView.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                submit();
                return true;
            }
            return false;
        });
        queryView.setOnClickListener(v -> setCursorVisibility(true));
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        addView(queryView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageButton(context);
        clearButton.setImageResource(R.drawable.ic_close);
        clearButton.setBackground(null);
        clearButton.setContentDescription(context.getString(R.string.clear_label));
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(v -> {
            setText("");
            showKeyboard();
            if (listener != null) {
                listener.showRecentSearches();
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button voiceButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        voiceButton.setText(R.string.search_voice_label);
        voiceButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onVoiceClicked();
            }
        });
        addView(voiceButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void submit() {
        String query = getText().trim();
        // An empty field submits nothing; the recent searches stay on screen.
        if (query.isEmpty() || listener == null) {
            return;
        }
        listener.onSubmitSearchQuery(query);
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return queryView.getText().toString();
    }

    /** A null text empties the field. */
    public void setText(String text) {
        queryView.setText(text == null ? "" : text);
        queryView.setSelection(queryView.getText().length());
    }

    public void setCursorVisibility(boolean visible) {
        queryView.setCursorVisible(visible);
        if (!visible) {
            queryView.clearFocus();
        }
    }

    public void showKeyboard() {
        queryView.requestFocus();
        setCursorVisibility(true);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(queryView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(queryView.getWindowToken(), 0);
        }
    }
}
