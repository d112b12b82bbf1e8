/*
 * Tablet variant of the phone article list: it builds the body chunks from TabletArticleViewModel
 * itself and hands every other row to the phone adapter. A body chunk's holder is filled when it
 * is created. Its view type is the chunk's own index, so that holder never shows another item, and
 * binding skips those rows.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.model.ArticleViewModel;
import com.alravik.android.news.ui.view.model.TabletArticleViewModel;
import com.alravik.android.news.ui.view.natives.ArticleBodyParagraphView;
import com.alravik.android.news.utils.TeadsUtility;
import com.alravik.android.news.utils.UtilAsset;

import java.util.List;

import tv.teads.sdk.android.InReadAdView;

/**
 * The tablet article list: the phone rows for assets, ads, paywall and end modules, with the text
 * in body chunks (TabletArticleViewModel) set inside the tablet's article margins.
 */
public class TabletArticleAdapter extends PhoneArticleAdapter {

    public TabletArticleAdapter(Context context, Article article, List<Content> assets, boolean paywallDisabledByMeterOrPreviousView,
                                boolean loadedViaFlowAd, String originatingSection, String frontAssignment) {
        super(context, article, assets, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd, originatingSection, frontAssignment);
        // Assigned after super returns, so the tablet model replaces any model the phone
        // constructor set and is the one the list reads.
        viewModel = new TabletArticleViewModel(article, assets, context, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // rows is filled by getItemViewType, which the list calls before creating a holder for
        // that type; viewType is the item's index there.
        ArticleViewModel.ArticleItem item = rows.get(viewType);
        if (!(item instanceof TabletArticleViewModel.BodyItem)) {
            return super.onCreateViewHolder(parent, viewType);
        }
        LinearLayout chunkView = new LinearLayout(parent.getContext());
        chunkView.setOrientation(LinearLayout.VERTICAL);
        chunkView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int margin = UtilAsset.getMarginForTabletArticle(parent.getContext());
        // Horizontal padding only, so the text sits inside the tablet article margins while the
        // row keeps the full width.
        chunkView.setPadding(margin, 0, margin, 0);
        ArticleBodyParagraphView paragraphs = (ArticleBodyParagraphView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_articles_body_paragraph_text_view, chunkView, false);
        paragraphs.setTextFromHtml(((TabletArticleViewModel.BodyItem) item).getBodyChunk());
        paragraphs.setTextSize(articleTextSizeFromTheme);
        chunkView.addView(paragraphs);
        InReadAdView teadsAd = TeadsUtility.getTeadsAd();
        if (item.getItemViewType() == 107 && teadsAd != null) {
            // A view can have only one parent, so the shared Teads view is detached from its
            // earlier row before it is added here.
            if (teadsAd.getParent() != null) {
                ((ViewGroup) teadsAd.getParent()).removeView(teadsAd);
            }
            chunkView.addView(teadsAd);
        }
        return new RecyclerView.ViewHolder(chunkView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Body rows were filled in onCreateViewHolder and have nothing to bind.
        if (!(viewModel.getArticleItems().get(position) instanceof TabletArticleViewModel.BodyItem)) {
            super.onBindViewHolder(holder, position);
        }
    }
}
