/*
 * Shows one crossword grid cell made of a clue-number label and a single-letter input, inflated
 * from a layout into this frame. Each constructor calls init, so the child references are ready
 * before setData sets the number text, and onMeasure keeps the cell square.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.news.R;

public class CrosswordItem extends FrameLayout {

    private TextView clueNumber;
    private EditText clue;

    public CrosswordItem(Context context) {
        super(context);
        init(context);
    }

    public CrosswordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CrosswordItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CrosswordItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this frame makes the inflated views its children, and the lookups below
        // depend on that.
        layoutInflater.inflate(R.layout.crossword_grid_item, this, true);

        clueNumber = (TextView) findViewById(R.id.clue_number);
        clue = (EditText) findViewById(R.id.clue_letter);
    }

    public void setData(String text) {
        // Only the number label changes here, and the letter field keeps its own text.
        clueNumber.setText(text);
    }

    // Uses the width spec for both dimensions so the item stays square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
