/*
 * Shows the publication codes held by a PublicationsViewModel as rows with a name and a checked
 * box, and lets the user drop or reorder them. Each bind reads the code at the row's position from
 * the model, resolves it to a LocalProperty through the local properties configuration and shows
 * that property's publication name. Unchecking a box logs the removal and removes that code from
 * the model. onMoveItem moves a code to a new index. The model is the one list that both paths
 * change and that getItemCount reads.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.ui.view.UserEd.MyPublicationsView;
import com.alravik.android.news.ui.view.model.PublicationsViewModel;
import com.alravik.android.news.utils.AnalyticsUtility;

public class MyPublicationsAdapter extends RecyclerView.Adapter implements MyPublicationsView.ItemTouchHelperAdapter {

    /**
     * Shared with the listeners below; every row, the count and each move read or change this one
     * model.
     */
    private PublicationsViewModel model;

    public MyPublicationsAdapter(@NonNull PublicationsViewModel model) {
        this.model = model;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.my_publications_item, parent, false);
        return new MyPublicationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Context cxt = viewHolder.itemView.getContext().getApplicationContext();
        LocalPropertiesConfiguration propsConfig = LocalPropertiesConfiguration.getLocalPropsConfig(cxt);
        // When no LocalProperty matches the code, the holder is left as it was, so a recycled row
        // keeps the name and listener from its previous binding.
        LocalProperty localProp = propsConfig.getLocalPropertyBySiteCode(model.getPropertyCodeAtIndex(position));
        if (localProp != null) {
            MyPublicationViewHolder holder = (MyPublicationViewHolder) viewHolder;
            holder.textView.setText(localProp.getPublicationName());
            // The box is set to checked while any listener from a previous binding is still
            // attached; that listener ignores a true state, so this call cannot remove a code.
            holder.checkBox.setChecked(true);
            holder.checkBox.setOnCheckedChangeListener(new MyPublicationCheckedChangedListener(model.getPropertyCodeAtIndex(position)));
        }
    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    @Override
    public void onMoveItem(int oldPosition, int newPosition) {
        // The code is read first so the model moves it by identity; for example with codes A, B,
        // C, moving from 0 to 2 asks the model to put A at index 2.
        String topicId = model.getPropertyCodeAtIndex(oldPosition);
        model.moveIdToIndex(topicId, newPosition);
    }

    private static class MyPublicationViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public AppCompatCheckBox checkBox;

        public MyPublicationViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.publications_item_name);
            checkBox = itemView.findViewById(R.id.publications_name_check_box);
        }
    }

    private class MyPublicationCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

        private String localPropertyCode;

        public MyPublicationCheckedChangedListener(String localPropertyCode) {
            this.localPropertyCode = localPropertyCode;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only unchecking acts; checking the box again does nothing, so a code already removed
            // from the model is not restored here.
            if (!isChecked) {
                LocalProperty localProperty = LocalPropertiesConfiguration.getLocalPropsConfig(buttonView.getContext()).getLocalPropertyBySiteCode(localPropertyCode);
                AnalyticsUtility.trackLocalPublicationRemoved(buttonView.getContext(), localProperty.getPublicationName());
                model.removePropertyCode(localPropertyCode);
            }
        }
    }

}
