/*
 * Draws a divider along the bottom edge of each visible row that the AddPublicationsAdapter marks
 * as eligible, inset by the side padding at both ends. The drawable is loaded once in the
 * constructor. onDraw paints beneath the rows, so a row's own content can cover the divider.
 */
package com.alravik.android.news.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AddPublicationsAdapter;

public class AddPublicationsDividerItemDecorator extends RecyclerView.ItemDecoration {
    private final Drawable dividerDrawable;
    private final float itemWidth;

    public AddPublicationsDividerItemDecorator(final Context context) {
        dividerDrawable = context.getResources().getDrawable(R.drawable.divider);
        itemWidth = context.getResources().getDimension(R.dimen.publications_width);
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        super.onDraw(c, parent, state);

        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);

            // The adapter is cast for every child, so the RecyclerView is expected to hold an
            // AddPublicationsAdapter. The position is passed on as returned, including
            // RecyclerView.NO_POSITION for a child with no adapter position.
            if(((AddPublicationsAdapter)parent.getAdapter()).isDividerEligible(position)){
                final int padding = (int)parent.getContext().getResources().getDimension(R.dimen.publications_recycler_item_padding_side);
                final int left = child.getLeft() + padding;
                final int right = child.getRight() - padding;

                // The divider sits inside the row rather than below it. For example, a 2px
                // drawable on a row whose bottom is at y=300 covers y=298 to 300.
                final int top = child.getBottom() - dividerDrawable.getIntrinsicHeight();
                final int bottom = child.getBottom();

                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
        }
    }
}
