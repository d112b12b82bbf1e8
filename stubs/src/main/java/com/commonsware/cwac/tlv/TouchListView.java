/* Stand-in for CWAC TouchListView (not served here): only the members the app calls. A row is dragged by its
 * grab handle, the row's view with the id "icon" (the app's touchlistview_row); releasing it over another row
 * reports drop(from, to). */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class TouchListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /** Rows keep their height while dragged here, so there is nothing to restore. */
    public void unExpandViews(boolean deletion) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dropListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            int grabberId = getResources().getIdentifier("icon", "id", getContext().getPackageName());
            View grabber = row == null || grabberId == 0 ? null : row.findViewById(grabberId);
            if (grabber != null) {
                Rect bounds = new Rect();
                grabber.getHitRect(bounds);
                if (bounds.contains((int) ev.getX() - row.getLeft(), (int) ev.getY() - row.getTop())) {
                    dragFrom = position;
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // No floating copy of the row follows the finger here, unlike CWAC TouchListView; only
        // where the finger is released counts.
        if (action == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            if (to != INVALID_POSITION && to != from) {
                dropListener.drop(from, to);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragFrom = INVALID_POSITION;
        }
        return true;
    }
}
