/*
 * Draws dividers for a RecyclerView laid out by a LinearLayoutManager, in either orientation.
 * getItemOffsets reserves space on the leading side of every item except the first, equal to the
 * divider's intrinsic height for vertical lists or its width for horizontal ones. onDrawOver
 * paints the drawable starting at each child's leading edge, then once more just past the last
 * child. Both methods call getOrientation, which throws for any other layout manager, and a null
 * drawable turns both into no-ops.
 */
package com.alravik.android.news.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;

public class SimpleDividerItemDecorator extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    
    public SimpleDividerItemDecorator(final Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.settings_divider);
    }

    @Override
    public void getItemOffsets(final Rect rect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);
        
        // Without a drawable no space is reserved, so the zero offsets set by super stay in place.
        if (mDivider == null) {
            return;
        }
        
        // No divider space above the first item
        if (parent.getChildPosition(view) < 1) {
            // Testing < 1 rather than == 0 also lets a view with no position (-1) leave without an
            // offset.
            return;
        }
        
        // Only the leading side gets space. With a divider 2px high in a vertical list, items from
        // position 1 onward get rect.top = 2, and item 0 keeps 0.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            rect.top = mDivider.getIntrinsicHeight();
        } else {
            rect.left = mDivider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int dividerSize = 0;
        
        if (mDivider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }
        
        final int orientation = getOrientation(parent);
        final int childCount = parent.getChildCount();

        // The cross axis is fixed once: left and right span the padded width in vertical lists,
        // and top and bottom span the padded height in horizontal ones. The loop fills in the
        // other axis for each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            dividerSize = mDivider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            dividerSize = mDivider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        RecyclerView.LayoutParams lp;
        
        // Every laid-out child, including the first, gets a divider starting at its leading edge
        // minus its margin. For example, a vertical child with top 100, topMargin 4 and a 2px
        // divider gets bounds from y=96 to 98.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getTop() - lp.topMargin;
                bottom = top + dividerSize;
            } else { //horizontal
                left = child.getLeft() - lp.leftMargin;
                right = left + dividerSize;
            }
            
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
        
        // One more divider goes after the last laid-out child, so the list ends with a line. With
        // no children, nothing is drawn here.
        if (childCount > 0) {
            final View child = parent.getChildAt(childCount - 1);
            lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + lp.bottomMargin;
                bottom = top + dividerSize;
            } else { // horizontal
                left = child.getRight() + lp.rightMargin;
                right = left + dividerSize;
            }
            
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
    
    /**
     * GridLayoutManager passes this check because it extends LinearLayoutManager. Any other layout
     * manager throws IllegalStateException on the first offset or draw callback.
     */
    private int getOrientation(final RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
 }
