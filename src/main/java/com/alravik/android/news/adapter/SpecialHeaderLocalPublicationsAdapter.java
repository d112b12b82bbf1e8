/*
 * Shows LocalProperty publication names as rows with exactly one row highlighted: the selected row
 * has white text and a visible marker, and every other row has gray text and a hidden marker. The
 * selection starts at 0, or at the index of the property Utils reports as currently selected if
 * the list contains it. Each holder owns one click listener whose position is refreshed on every
 * bind. A click moves the selection, redraws all rows and notifies the optional listener.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class SpecialHeaderLocalPublicationsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LocalProperty> propertyList;
    /**
     * getSelectedLocation reads the list at this index, so it needs a non-empty list; with the
     * default 0, an empty list makes it fail.
     */
    private int selectedPosition = 0;
    private OnPublicationSelectListener onPublicationSelectListener;

    public SpecialHeaderLocalPublicationsAdapter(Context context, List<LocalProperty> propertyList) {
        this.context = context;
        this.propertyList = propertyList;

        // contains and indexOf depend on LocalProperty equality. When no entry matches, the
        // selection stays at 0.
        LocalProperty currentlySelectedLocalProperty = Utils.getCurrentlySelectedLocalProperty(context);
        if (propertyList.contains(currentlySelectedLocalProperty)) {
            setSelectedPosition(propertyList.indexOf(currentlySelectedLocalProperty));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_header_local_publication, parent, false);
        return new LocalHeaderViewPublicationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        LocalHeaderViewPublicationViewHolder localHeaderViewPublicationViewHolder = (LocalHeaderViewPublicationViewHolder) holder;
        localHeaderViewPublicationViewHolder.publicationName.setText(propertyList.get(position).getPublicationName());
        // The listener is reused when the holder is recycled, so it must get the new position
        // here; otherwise a click would report the row the holder showed before.
        localHeaderViewPublicationViewHolder.clickListener.setPosition(position);
        // Both branches set the color and the marker, because a recycled view keeps whatever the
        // previous binding left.
        if (position == selectedPosition) {
            localHeaderViewPublicationViewHolder.publicationName.setTextColor(Color.WHITE);
            localHeaderViewPublicationViewHolder.selectedMarker.setVisibility(View.VISIBLE);
        } else {
            localHeaderViewPublicationViewHolder.publicationName.setTextColor(Color.GRAY);
            localHeaderViewPublicationViewHolder.selectedMarker.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return propertyList.size();
    }

    public void setOnPublicationSelectListener(OnPublicationSelectListener onPublicationSelectListener) {
        this.onPublicationSelectListener = onPublicationSelectListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * There is no range check, and the publication listener is not called. Only the full refresh
     * redraws the old and new selected rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public LocalProperty getSelectedLocation() {
        return propertyList.get(selectedPosition);
    }

    public interface OnPublicationSelectListener {
        void onPublicationSelected(LocalProperty property);
    }

    class LocalHeaderViewPublicationViewHolder extends RecyclerView.ViewHolder {

        LocalHeaderPublicationsClickListener clickListener;
        View selectedMarker;
        TextView publicationName;

        public LocalHeaderViewPublicationViewHolder(View view) {
            super(view);
            selectedMarker = view.findViewById(R.id.sticky_header_local_selected_marker);
            publicationName = (TextView) view.findViewById(R.id.sticky_header_local_name);

            // Created once per holder and attached to the whole row; binding only updates its
            // position.
            clickListener = new LocalHeaderPublicationsClickListener();
            view.setOnClickListener(clickListener);
        }
    }

    class LocalHeaderPublicationsClickListener implements View.OnClickListener {

        private int position;

        @Override
        public void onClick(View view) {
            // Uses the position from the holder's last bind, then redraws every row to move the
            // highlight.
            selectedPosition = position;
            notifyDataSetChanged();
            // The listener is optional; the highlight still moves when none is set.
            if (onPublicationSelectListener != null) {
                onPublicationSelectListener.onPublicationSelected(propertyList.get(position));
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
