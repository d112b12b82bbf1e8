/*
 * Shows a pager of photo galleries found by a tag search. The constructor maps the requested tags
 * through the environment's tag map, starts an asynchronous search and inflates the pager. The
 * retrieval listener filters or trims the response, stores it in elements and binds an adapter.
 * Because the pager may be inflated before or after the response arrives, initView and the
 * listener both call initViewData, which binds only once the pager exists.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.DayGalleryViewAdapterImpl;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.ui.view.DayGalleryView;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.utils.ApiEnvironmentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayGalleryModule extends Front.FrontModule {

    private DayGalleryView dayGalleryView;
    private Content[] elements;
    private List<String> tags = null;
    private int dayCount = -1;
    private boolean isMultiGallery;
    private String dayGalleryTitle;

    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;
    private Context context;

    /**
     * Holds the module only weakly, so a pending search does not keep it alive; if it has been
     * collected, the response is dropped.
     */
    private static class DayGalleryRetrievalListener implements ContentRetrievalListener<Content[]> {
        private WeakReference<DayGalleryModule> ref;

        DayGalleryRetrievalListener(DayGalleryModule dayGalleryModule){
            ref = new WeakReference<>(dayGalleryModule);
        }
        @Override
        public void onResponse(Content[] response) {
            DayGalleryModule dayGalleryModule = ref.get();
            if(dayGalleryModule == null) { return; }
            List<String> copyTags = dayGalleryModule.tags;
            if(dayGalleryModule.isMultiGallery){
                //Choose the first gallery with each tag
                ArrayList<Content> multiTagResponse = new ArrayList<>();
                for(String tag : copyTags){
                    for(Content content : response){
                        if(hasTag(content, tag)) {
                            multiTagResponse.add(content);
                            break;
                        }
                    }
                }
                //copy array to appropriate length
                if(response.length != multiTagResponse.size()) {
                    response = new Content[multiTagResponse.size()];
                }
                response = multiTagResponse.toArray(response);
            } else {
                // For example, 10 results with dayCount 7 keep the first 7.
                if(response.length > dayGalleryModule.dayCount) {
                    response = Arrays.copyOf(response, dayGalleryModule.dayCount);
                }
            }
            dayGalleryModule.elements = response;
            dayGalleryModule.initViewData();
        }

        private boolean hasTag(Content content, String tag) {
            for(Topic contentTopic : content.getRelatedTopics()){
                // Tags match topic ids case-insensitively.
                if(contentTopic.getId().equalsIgnoreCase(tag)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onError(Exception exception) {}
    }

    public DayGalleryModule(Context context, List<String> tags, int dayCount, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                            SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener) {
        super(sectionNewsListClickListener);
        this.context = context;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
        this.dayCount = dayCount;
        // Multi mode depends on the caller's tag count before mapping, so two tags with only one
        // mapped still count as multi.
        isMultiGallery = tags.size() > 1;
        Environment env = ApiEnvironmentManager.getApiEnvironment(context);
        this.tags = new ArrayList<>();
        for (String tag : tags) {
            String mappedTag = env.getDayGalleryTagMap().get(tag);
            // Tags missing from the map are dropped.
            if (null != mappedTag) {
                this.tags.add(mappedTag);
            }
        }
        // The search asks for one result per mapped tag in multi mode, otherwise for dayCount
        // results.
        int dayLimit = isMultiGallery ? this.tags.size() : dayCount;
        SearchParameters params = new SearchParameters(Content.ContentType.PHOTOS.getCanonicalName(),null, null,
                this.tags, dayLimit);
        ContentApiKt.loadAssetSearch(true, ContentApiKt.getDefaultSiteCode(), ContentApiKt.TAG_SEARCH, params, ContentRetriever.CachePolicy.PREFER_FRESH, ContentRetriever.DEFAULT_CACHE_LIFETIME, new DayGalleryRetrievalListener(this));
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent; update repeats this and rebinds the new pager if elements
        // already arrived.
        dayGalleryView = (DayGalleryView) LayoutInflater.from(context).inflate(R.layout.day_gallery_pager, null, false);
        if(elements != null){
            initViewData();
        }
    }

    private void initViewData() {
        if(dayGalleryView != null) {
            DayGalleryViewAdapterImpl dayGalleryViewAdapter = new DayGalleryViewAdapterImpl(elements);
            dayGalleryViewAdapter.setSectionNewsListClickListener(
                    (SectionNewsListFragment.SectionNewsListClickListener) newsListClickListener);
            dayGalleryView.setAdapter(dayGalleryViewAdapter, iconStatusUpdateRegistrationListener, isMultiGallery);
        }
    }

    @Override
    public View getView(ViewGroup parent) {
        // The parent is ignored; the context saved in the constructor is used.
        if (dayGalleryView == null) {
            initView(context);
        }
        return dayGalleryView;
    }

    @Override
    public void update(Context context) {
        initView(context);
    }

    @Override
    public Type getType() {
        return Type.DAY_GALLERY;
    }
}
