/*
 * Feeds a RecyclerView with one gallery card per AssetGallery, each a FrontGlossArticle styled as
 * a gallery card. The constructor may shorten the list on tablets, and every later lookup uses
 * that shortened list. onBindViewHolder fills the card from a view model mapped from the gallery,
 * then wires its content, share and save taps to the NewsListClickListener.
 */
package com.alravik.android.news.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.FrontGlossArticle;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.List;

public class DayInGalleryListAdapter extends RecyclerView.Adapter {

    private List<AssetGallery> assetGalleries;
    private NewsListFragment.NewsListClickListener newsListClickListener;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;
    private boolean isTablet;

    public DayInGalleryListAdapter(List<AssetGallery> assetGalleries,
                                   NewsListFragment.NewsListClickListener newsListClickListener,
                                   IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                                   boolean isTablet) {
        this.assetGalleries = assetGalleries;
        // The listeners and tablet flag are only stored when the list has items, so an empty or
        // null list leaves them null and isTablet false.
        if (assetGalleries != null && !assetGalleries.isEmpty()) {
            // On tablets an even count drops the last gallery so the count becomes odd, for
            // example 4 galleries become 3; subList is a view over the caller's list, not a copy.
            if (assetGalleries.size() % 2 == 0 && isTablet) {
                this.assetGalleries = this.assetGalleries.subList(0, assetGalleries.size() - 1);
            }
            this.newsListClickListener = newsListClickListener;
            this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
            this.isTablet = isTablet;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card needs a gallery at construction, so the first one is used as placeholder data
        // until onBindViewHolder sets the real one; this needs a non-empty list.
        FrontGlossArticle glossArticle = new FrontGlossArticle(parent.getContext(),
                assetGalleries.get(0));
        glossArticle.setStyle(2);
        glossArticle.setCardType(-2);
        return new DayGalleryViewholder(glossArticle);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        DayGalleryViewholder viewholder = (DayGalleryViewholder) holder;
        FrontGlossArticle articleView = viewholder.glossArticle;
        // Tablets get the dark theme and phones the light one.
        articleView.setData(FrontContentViewModel.Mapper.map(assetGalleries.get(position), null,
                viewholder.itemView.getContext(),
                isTablet ? FrontContentViewModel.Theme.THEME_DARK
                        : FrontContentViewModel.Theme.THEME_LIGHT),
                iconStatusUpdateRegistrationListener);
        articleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records where the tap came from for analytics before the listener opens the
                // content.
                AnalyticsUtility.setOriginatingFrontCardContext(true, true, false);
                // The position is read at tap time, not captured at bind time, so the callback
                // gets the holder's current position if items have moved since binding.
                int newsItemPosition = holder.getAdapterPosition();
                newsListClickListener.onContentClicked(assetGalleries.get(newsItemPosition), v,
                        newsItemPosition);
            }
        });
        articleView.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsListClickListener.onShareClicked(
                        assetGalleries.get(holder.getAdapterPosition()), v);
            }
        });
        articleView.setSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsListClickListener.onSaveClicked(
                        assetGalleries.get(holder.getAdapterPosition()), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return assetGalleries.size();
    }

    /**
     * glossArticle stays null when the item view is not a FrontGlossArticle; onCreateViewHolder
     * always passes one.
     */
    private static class DayGalleryViewholder extends RecyclerView.ViewHolder {
        public FrontGlossArticle glossArticle;

        private DayGalleryViewholder(View itemView) {
            super(itemView);
            if (itemView instanceof FrontGlossArticle) {
                glossArticle = (FrontGlossArticle) itemView;
            }
        }
    }
}
