/*
 * Turns a list of NavModule entries into RecyclerView rows of four kinds.
 * SectionsPresenter.getSectionsAdapterViewType picks the kind for each position, and
 * onCreateViewHolder builds the matching holder. Kind 1 and kind 3 rows show the module name in
 * upper case and get a click listener that resolves the module through
 * SectionsPresenter.getNonFolderNavModule, logs the tap and hands it to the presenter. Kind 2 and
 * kind 4 rows pass the module and presenter to their custom views. The adapter also tracks one
 * expanded module and its index, and setExpandedModule rebinds the old and new rows so that
 * section rows receive an up-to-date expanded flag.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.presenters.SectionsPresenter;
import com.alravik.android.news.ui.view.nav.MarketplaceView;
import com.alravik.android.news.ui.view.nav.NavSectionView;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView.Adapter implementation for the folder opened in the navigation drawer.
 */
public class SectionsAdapter extends RecyclerView.Adapter {

    /**
     * Backs every row. The constructor replaces this default with the caller's list by reference,
     * so outside edits to that list need a notify call before the next layout.
     */
    private List<? extends NavModule> moduleList = new ArrayList<>();
    private SectionsPresenter sectionsPresenter;
    /**
     * Compared with equals during binding; null means no section row is bound as expanded.
     */
    private NavModule expandedModule = null;
    /**
     * Starts at 0. It becomes -1 when setExpandedModule gets a module that indexOf cannot find in
     * moduleList.
     */
    private int currentExpandedPosition = 0;


    public SectionsAdapter(List<? extends NavModule> moduleList, SectionsPresenter sectionsPresenter) {
        this.moduleList = moduleList;
        this.sectionsPresenter = sectionsPresenter;
    }


    public List<? extends NavModule> getModules() {
        return moduleList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // View types: 1 = folder, 2 = section, 3 = entry with subhead, 4 = marketplace
        switch (viewType) {
            case 1:
                View folderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_section_entry_full, parent, false);
                // Folder rows, subhead rows and marketplace rows get the tag -1; section rows get
                // no tag.
                folderView.setTag(-1);
                // A folder row needs no extra fields, so an anonymous holder wraps the inflated
                // view, which onBindViewHolder casts to TextView.
                viewHolder = new RecyclerView.ViewHolder(folderView) {};
                break;
            case 2:
                NavSectionView navSectionView = new NavSectionView(parent.getContext());
                viewHolder = new SectionViewHolder(navSectionView);
                break;
            case 3:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Cast to ViewGroup because UsatnViewHolder's constructor takes one and looks up
                // its two text views inside it.
                ViewGroup subheadView = (ViewGroup) inflater.inflate(R.layout.nav_section_entry_full_with_subhead, parent, false);
                subheadView.setTag(-1);

                viewHolder = new UsatnViewHolder(subheadView);
                break;
            case 4:
                MarketplaceView marketplaceView = new MarketplaceView(parent.getContext());
                marketplaceView.setTag(-1);
                viewHolder = new MarketplaceViewHolder(marketplaceView);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final NavModule navModule = moduleList.get(position);
        Context context = holder.itemView.getContext();
        SimpleModuleOnClickListener moduleOnClickListener;

        final Resources resources = context.getResources();
        // When the isUsat flag is false, the headings of folder and subhead rows are tinted with
        // the nav highlight color of the "news" section. The color is resolved on every bind,
        // including kinds that never use it.
        final boolean isUsatn = resources.getBoolean(R.bool.isUsat);
        int accentColor = ContextCompat.getColor(context, SectionEnum.toUpperCaseValueOf("news", context).getNavHighlightColor());
        switch (getItemViewType(position)) {
            case 1:
                TextView folderTextView = (TextView) holder.itemView;
                folderTextView.setText(navModule.getDisplayName().toUpperCase(Locale.US));
                // The listener captures the module at bind time, so a recycled row gets a fresh
                // listener for its new module.
                moduleOnClickListener = new SimpleModuleOnClickListener(moduleList.get(position));
                folderTextView.setOnClickListener(moduleOnClickListener);
                if(!isUsatn) {
                    folderTextView.setTextColor(accentColor);
                }
                break;
            case 3:
                UsatnViewHolder usatnViewHolder = (UsatnViewHolder) holder;
                moduleOnClickListener = new SimpleModuleOnClickListener(moduleList.get(position));
                usatnViewHolder.headTextView.setText(navModule.getDisplayName().toUpperCase(Locale.US));
                usatnViewHolder.headTextView.setOnClickListener(moduleOnClickListener);
                if(!isUsatn) {
                    usatnViewHolder.headTextView.setTextColor(accentColor);
                }

                TextView subheadTextView = usatnViewHolder.subheadTextView;
                // The subhead text is a fixed string resource, not taken from the module.
                subheadTextView.setText(subheadTextView.getContext().getString(R.string.add_local_news_publications));

                // The whole row shares the heading's listener, so a tap anywhere on it opens the
                // same module.
                holder.itemView.setOnClickListener(moduleOnClickListener);

                break;
            case 2:
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                // True for at most the rows whose module equals expandedModule; all other section
                // rows are bound collapsed.
                sectionViewHolder.navSectionView.setData(navModule, sectionsPresenter, navModule.equals(expandedModule));
                break;
            case 4:
                MarketplaceViewHolder marketplaceViewHolder = (MarketplaceViewHolder) holder;
                marketplaceViewHolder.marketplaceView.setData(navModule, sectionsPresenter);
            default:
        }
    }


    /**
     * If the return value of this method is modified, remember to update the switch statement in
     * onBindViewHolder() as well
     */
    @Override
    public int getItemViewType(int position) {
        return SectionsPresenter.getSectionsAdapterViewType(moduleList.get(position));
    }


    @Override
    public int getItemCount() {
        return moduleList.size();
    }


    /**
     * Rebinds both the previously expanded row and the new one. For example, with the expanded row
     * at 2, passing the module at index 5 notifies positions 2 and 5, and each then compares
     * against the new expandedModule. RecyclerView throws IllegalStateException if notified during
     * layout or scroll; in that case the exception is printed and no rows are refreshed.
     */
    public void setExpandedModule(NavModule module) {
        expandedModule = module;
        int oldPosition = currentExpandedPosition;
        currentExpandedPosition = moduleList.indexOf(module);
        try {
            notifyItemChanged(oldPosition);
            notifyItemChanged(currentExpandedPosition);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


    public NavModule getExpandedModule() {
        return expandedModule;
    }


    public int getCurrentExpandedPosition() {
        return currentExpandedPosition;
    }


    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        NavSectionView navSectionView;


        private SectionViewHolder(NavSectionView itemView) {
            super(itemView);
            navSectionView = itemView;
        }
    }


    private static class UsatnViewHolder extends RecyclerView.ViewHolder {
        TextView headTextView;
        TextView subheadTextView;


        private UsatnViewHolder(ViewGroup itemView) {
            super(itemView);
            headTextView = (TextView) itemView.findViewById(R.id.nav_section_textview);
            subheadTextView = (TextView) itemView.findViewById(R.id.nav_section_sub_textview);
        }
    }

    private static class MarketplaceViewHolder extends RecyclerView.ViewHolder {
        MarketplaceView marketplaceView;

        private MarketplaceViewHolder(MarketplaceView itemView) {
            super(itemView);
            marketplaceView = itemView;
        }
    }


    /**
     * Used only by folder rows and subhead rows; holds the module bound to the row.
     */
    private class SimpleModuleOnClickListener implements View.OnClickListener {
        private NavModule navModule;


        SimpleModuleOnClickListener(NavModule navModule) {
            this.navModule = navModule;
        }


        @Override
        public void onClick(View view) {
            // The display name logged for analytics is the resolved module's, not necessarily the
            // folder's own.
            NavModule moduleToLaunch = SectionsPresenter.getNonFolderNavModule(navModule);
            AnalyticsUtility.trackNavSectionTap(moduleToLaunch.getDisplayName(), null, view.getContext());
            sectionsPresenter.onSectionClicked(moduleToLaunch);
        }
    }
}
