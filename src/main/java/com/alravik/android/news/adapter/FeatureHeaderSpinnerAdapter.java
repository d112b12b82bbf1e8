/*
 * Supplies a Spinner with string titles, inflating simple text rows for the closed spinner and its
 * drop-down list. The constructor copies the given titles, and setUseUpperCase decides whether
 * both views show them in upper case without changing the stored strings. Observers are not
 * retained, so changing the flag affects only views built after the change.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alravik.android.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SpinnerAdapter for a feature header. It acts as a proxy so that the titles can optionally be
 * displayed in upper case.
 */
public class FeatureHeaderSpinnerAdapter implements SpinnerAdapter {
    private static final String LOG_TAG = FeatureHeaderSpinnerAdapter.class.getCanonicalName();
    /**
     * Filled once from the constructor; a null initial list leaves it empty rather than null.
     */
    List<String> items = new ArrayList<>();
    int selectedIndex = 0;
    boolean useUpperCase = false;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_SELECTED = 1;

    private boolean mIsLightTheme = false;
    LayoutInflater layoutInflater;

    /**
     * Constructor for the spinner adapter
     *
     * @param context      {@link Context}
     * @param initialItems {@link List<>}
     */
    public FeatureHeaderSpinnerAdapter(Context context, List<String> initialItems) {
        if (initialItems != null) {
            items.addAll(initialItems);
        }
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public FeatureHeaderSpinnerAdapter(Context context, List<String> initialItems,
            boolean isLightTheme) {
        this(context, initialItems);
        mIsLightTheme = isLightTheme;
    }

    public void setUseUpperCase(boolean upperCase) {
        useUpperCase = upperCase;
    }

    /**
     * Observers are dropped, so the spinner is never told about changes to the items or the case
     * flag.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end and null entries both give null instead of an exception.
        if (position >= items.size() || items.get(position) == null) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Compares case-insensitively so a title can be found whether or not it was shown in upper
     * case; returns the first match, or -1 if none matches.
     */
    public int getItemPosition(Object item) {
        String itemString = item.toString();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(itemString)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is why hasStableIds returns false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so the layout's root must be the TextView cast
        // below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.simple_spinner_item, parent, false);
        }
        TextView itemTextView = (TextView) convertView;
        // Only the closed spinner's text is bold; getDropDownView leaves the drop-down rows in the
        // layout's own typeface.
        itemTextView.setTypeface(Typeface.DEFAULT_BOLD);
        String item = items.get(position);
        // Uses the default locale's upper-case rules, and only the displayed text changes, not the
        // stored item.
        item = useUpperCase ? item.toUpperCase() : item;
        itemTextView.setText(item);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One type, matching getItemViewType, which always returns VIEW_TYPE_NORMAL.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater
                    .inflate(R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView itemTextView = (TextView) convertView;
        String item = items.get(position);
        item = useUpperCase ? item.toUpperCase() : item;
        itemTextView.setText(item);
        return convertView;
    }

    /**
     * Allow us to set the selected item
     *
     * @param i index of the selected item
     */
    public void setSelected(int i) {
        selectedIndex = i;
    }
}
