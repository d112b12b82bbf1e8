/*
 * Feeds a RecyclerView list of media content cards: a header card at position 0, regular cards
 * after it and, when the first item is a VR video, an extra footer that opens or installs the VR
 * stories app. The constructor trims the list for two-column layouts and fixes the VR flag from
 * the first item, and getItemCount and getItemViewType both depend on that flag and the stored
 * list. Cards are FrontGlossArticle views bound through FrontContentViewModel.Mapper, with
 * headline and promo image maps keyed by content id. Taps, shares and saves go to the presenter as
 * MediaClickListener.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.MediaPresenter;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.FrontGlossArticle;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.List;
import java.util.Map;

public class MediaListAdapter extends RecyclerView.Adapter  {

    /**
     * Decided once from the first item; it switches on the footer row.
     */
    private boolean isVrVideo = false;
    private boolean isTablet = false;
    public final String vrStoriesPackageName = "com.alravik.vrstories";
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int FOOTER_CELL = 0;
    private static final int REGULAR_CELL = 1;
    private static final int HEADER_CELL = 2;
    /**
     * After trimming this may be a subList view of the list the caller passed in.
     */
    private List<? extends Content> contents;
    private Map<String, String> contentsFrontHeadlines;
    private Map<String, Image> contentsPromoImages;
    private MediaClickListener mediaClickListener;
    private final boolean isLandscape;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;

    /**
     * The presenter serves as both the click listener and the icon status listener.
     */
    public MediaListAdapter(List<? extends Content> contents,
                            Map<String, String> contentsFrontHeadlines,
                            Map<String, Image> contentsPromoImages,
                            MediaPresenter presenter,
                            boolean useTwoColumns,
                            boolean isLandscape) {
        this.isLandscape = isLandscape;
        isTablet = useTwoColumns;
        this.contents = contents;
        this.contentsFrontHeadlines = contentsFrontHeadlines;
        this.contentsPromoImages = contentsPromoImages;
        this.mediaClickListener = presenter;
        this.iconStatusUpdateRegistrationListener = presenter;
        if (contents != null && !contents.isEmpty()) {
            // In two-column mode an even-sized list loses its last item, so 6 items become 5,
            // while odd sizes are kept; a null or empty list skips both the trimming and the VR
            // check.
            if (contents.size() % 2 == 0 && useTwoColumns) {
                this.contents = contents.subList(0, contents.size() - 1);
            } else {
                this.contents = contents;
            }
            this.isVrVideo = contents.get(0).getContentType() == Content.ContentType.VRVIDEO;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case FOOTER_CELL:
                Intent intent = null;
                // Launches the app if it is installed, otherwise opens its market page.
                if ((parent.getContext()).getPackageManager().getLaunchIntentForPackage(this.vrStoriesPackageName) != null) {
                    intent = parent.getContext().getPackageManager().getLaunchIntentForPackage(this.vrStoriesPackageName);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.vrStoriesPackageName));
                }

                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root layout params from the XML are not
                // applied.
                View mView = inflater.inflate(R.layout.special_front_footer, null);

                final Intent finalIntent = intent;
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(finalIntent);
                    }
                });

                viewHolder = new FooterHolder(mView);
                break;
            case HEADER_CELL:
                // Built with the first item as its initial data; the real content is set in
                // onBindViewHolder.
                FrontGlossArticle gloss = new FrontGlossArticle(parent.getContext(), contents.get(0));
                if (isTablet) {
                    gloss.setStyle(2);
                    gloss.setCardType(-2);
                } else {
                    gloss.setStyle(0);
                    gloss.setCardType(-1);
                }
                // The style and card type set here override the earlier pair, so on tablets the
                // header ends with style 1 and card type -3 in landscape or -2 in portrait.
                viewHolder = new MediaViewholder(gloss);
                gloss = (FrontGlossArticle)((MediaViewholder)viewHolder).mediaGlossArticle;
                if (isTablet) {
                    gloss.setStyle(1);
                    gloss.setCardType(isLandscape ? -3 : -2);
                } else {
                    gloss.setStyle(0);
                    gloss.setCardType(-1);
                }
                gloss.setPaddingForToolbar();
                break;
            default:
                // Regular cards get style 0 and card type -2 on phones and tablets alike.
                gloss = new FrontGlossArticle(parent.getContext(), contents.get(0));
                gloss.setStyle(0);
                gloss.setCardType(-2);
                viewHolder = new MediaViewholder(gloss);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        // The footer has nothing to bind.
        if (type != FOOTER_CELL) {
            MediaViewholder viewHolder = (MediaViewholder)holder;
            FrontGlossArticle gloss = (FrontGlossArticle)(viewHolder.mediaGlossArticle);
            Content content = contents.get(position);
            // Headline and promo image come from the maps by content id; tablets use the dark
            // theme and phones the light one.
            gloss.setData(FrontContentViewModel.Mapper.map(content, contentsFrontHeadlines.get(content.getId()), contentsPromoImages.get(content.getId()),
                    viewHolder.mediaGlossArticle.getContext(), isTablet ? FrontContentViewModel.Theme.THEME_DARK : FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.MEDIA), iconStatusUpdateRegistrationListener);
            // When the layout has a time container, it gets a 14 dp left margin, converted to px
            // with the display density.
            if((gloss.findViewById(R.id.time_and_aux_container)) != null){
                RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) ((gloss.findViewById(R.id.time_and_aux_container)).getLayoutParams());
                timeParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, gloss.getContext().getResources().getDisplayMetrics()), 0 , 0, 0);
                (gloss.findViewById(R.id.time_and_aux_container)).setLayoutParams(timeParams);
            }
            gloss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtility.setOriginatingFrontCardContext(true, true, false);
                    // The position is read from the holder at click time, so a click follows the
                    // item's current place rather than the one it was bound at.
                    int position = holder.getAdapterPosition();
                    mediaClickListener.onMediaContentClicked(contents.get(position), view, position);
                }
            });

            // The view with id icon_2 acts as the share button.
            View shareClickListener = gloss.findViewById(R.id.icon_2);
            shareClickListener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    mediaClickListener.onShareClicked(contents.get(position), view);
                }
            });
            gloss.setSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    mediaClickListener.onSaveClicked(contents.get(position), view);
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewType = REGULAR_CELL;
        // The footer exists only in VR mode, at the index just past the last content item.
        if (this.isVrVideo) {
            if (position == (this.contents.size())) {
                viewType = FOOTER_CELL;
            } else if (position == 0) {
                viewType = HEADER_CELL;
            } else {
                viewType = REGULAR_CELL;
            }
        } else {
            if (position == 0) {
                viewType = HEADER_CELL;
            } else {
                viewType = REGULAR_CELL;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        int count;
        // VR mode adds one row for the footer, so 5 items give 6 rows.
        if (this.isVrVideo) {
            count = this.contents.size() + 1;
        } else {
            count = this.contents.size();
        }
        return count;
    }

    /**
     * Holds the card view for rebinding; onBindViewHolder casts it back to FrontGlossArticle.
     */
    private static class MediaViewholder extends RecyclerView.ViewHolder {
        private View mediaGlossArticle;

        private MediaViewholder(View articleCell) {
            super(articleCell);
            this.mediaGlossArticle = articleCell;
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Implemented by the MediaPresenter passed to the constructor.
     */
    public interface MediaClickListener {
        void onMediaContentClicked(Content content, View view, int position);

        void onShareClicked(Content content, View view);

        void onSaveClicked(Content content, View view);
    }
}
