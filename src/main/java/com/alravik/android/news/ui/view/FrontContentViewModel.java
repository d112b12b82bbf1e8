/*
 * Builds display-ready view models for front-page content cards from content entities. The generic
 * Mapper.map overload checks the content type and hands off to a typed overload. Each typed
 * overload fills the title, topic, top label, image URL, time, pill text, icons and accent color
 * through shared private helpers. getTopInfo must run before getAccentColor, because it leaves a
 * sentinel code in accentColor that getAccentColor then turns into a real color. Two static
 * fields, the pill background and the playlist prefix, switch to phone values on the first
 * non-tablet mapping through the generic overload, and every later mapping shares them.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Classification;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.PhoneSectionNewsListAdapter;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.utils.Html;
import com.alravik.android.news.utils.OpinionLabeling;
import com.alravik.android.news.utils.SupportedFeaturesKt;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.news.utils.Utils;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * View model holding the display data for a single front content item.
 */

public class FrontContentViewModel {
    /**
     * Sentinel meaning the card has no content-type icon; the article mapping never replaces it,
     * so article cards keep this value.
     */
    public static final int NO_ICON = -10;
    /**
     * Tablet default, shared by all instances; the generic map overload overwrites it with the
     * white pill drawable on phones, and nothing here sets it back.
     */
    private static int vrBackground = R.drawable.ic_vricon;

    /**
     * These are codes, not colors: getTopInfo stores 0 (brand) or 1 (market) in accentColor, -1 is
     * the untouched default, and getAccentColor swaps each code for a real color.
     */
    private static final int brandColor = 0;
    /**
     * Prefix for the playlist pill text, so a tablet shows "See 5 Videos"; it is cleared on
     * phones, giving "5 Videos".
     */
    private static String collectionPrefix = "See ";
    private static final int defaultColor = -1;
    private static final int marketColor = 1;

    public String id;
    public String title;
    public String topic;
    public String description;
    public String time = null;
    public String imageUrl;
    public int aux_icon;
    public int shareIcon;
    public int saveIcon;
    public int aux_background;
    /**
     * Text for the media pill, such as the gallery label or "Play | length"; the augmented-reality
     * check can replace it.
     */
    public String aux_text;
    public CharSequence topInfo;
    public Image image;
    /**
     * Starts empty rather than null so getLongDescription can call length() on models whose mapper
     * never sets chatter; only the article mapping fills it.
     */
    public String chatter = "";
    public Calendar dateModified = null;
    /**
     * Holds a sentinel code between getTopInfo and getAccentColor, and a resolved color after
     * that.
     */
    public int accentColor = -1;
    public int contentTypeIcon = NO_ICON;
    public int contentTypeIconSmall = NO_ICON;
    public boolean isPromoContent = false;

    /**
     * One-based module position, set only by the position overloads; stays -1 otherwise.
     */
    public int sectionModulePosition = -1;

    /**
     * Filled only by the generic Content overload, after the typed mapping returns.
     */
    public List<Content> heroSpikes;
    public Map<String, String> heroSpikesFrontHeadlines;
    public Map<String, Image> heroSpikesPromoImages;

    /**
     * Prefers chatter whenever it is non-empty or there is no description; for example, an empty
     * chatter with description "abc" returns "abc".
     */
    public String getLongDescription() {
        return (description == null || chatter.length() > 0) ? chatter : description;
    }

    public enum Theme {
        THEME_LIGHT,
        THEME_DARK,
        THEME_AUX_DARK
    }

    public enum FrontType {
        HOME,
        MEDIA,
        VR,
        SAVED_CONTENT,
        TOPIC
    }

    public static class Mapper {

        /**
         * Passes a null imageCropName, so an article mapped this way takes its "16_9" crop through
         * the fallback in the article overload.
         */
        public static FrontContentViewModel map(Content content, String cropName, Image overrideImage, Context context, Theme theme, FrontType type) {
            return map(content, cropName, overrideImage, context, theme, type, null);
        }

        /**
         * Checks the content's type and calls the matching typed overload; a type matching none of
         * the five branches keeps the blank model created here.
         */
        public static FrontContentViewModel map(Content content, String cropName, Image overrideImage, Context context, Theme theme, FrontType type, String imageCropName) {
            FrontContentViewModel viewModel = new FrontContentViewModel();

            // Changes shared static state: on a phone, every later mapping uses the white pill
            // background and no "See " prefix, including direct typed calls made afterwards.
            if (!context.getResources().getBoolean(R.bool.isTablet)) {
                vrBackground = R.drawable.media_pill_background_white;
                collectionPrefix = "";
            }

            // Null content returns a model with only default field values, such as NO_ICON and an
            // accentColor of -1.
            if (null != content) {
                Content.ContentType contentType = content.getContentType();

                if (contentType == Content.ContentType.TEXT) {
                    viewModel = map((Article) content, cropName, overrideImage, context, theme, type, imageCropName);
                } else if (contentType == Content.ContentType.PHOTOS) {
                    viewModel = map((AssetGallery) content, cropName, overrideImage, context, theme, type, imageCropName);
                } else if (contentType == Content.ContentType.VIDEO) {
                    viewModel = map((Video) content, cropName, overrideImage, context, theme, type, imageCropName);
                } else if (contentType == Content.ContentType.VIDEO_PLAYLIST) {
                    viewModel = map((VideoPlaylist) content, cropName, overrideImage, context, theme, type);
                } else if (contentType == Content.ContentType.VRVIDEO) {
                    viewModel = map((VrVideo) content, cropName, overrideImage, context, theme, type);
                }
                // Runs after the typed mapping, so even a blank model for an unmatched type gets
                // the hero spikes.
                viewModel.heroSpikes = content.getHeroSpikes();
                viewModel.heroSpikesFrontHeadlines = content.getHeroSpikesFrontHeadlines();
            }

            return viewModel;
        }

        /**
         * Always maps as a HOME front, then stores the zero-based position as one-based.
         */
        public static FrontContentViewModel map(Content content, String cropName, Image overrideImage, Context context, Theme theme, int position) {
            FrontContentViewModel viewModel = new FrontContentViewModel();

            if (null != content) {
                viewModel = map(content, cropName, overrideImage, context, theme, FrontType.HOME);
                // For example, position 0 is stored as 1.
                viewModel.sectionModulePosition = position + 1;
            }

            return viewModel;
        }

        /**
         * Tries each pattern in list order with the default locale; the first successful parse is
         * reformatted as US "MM.dd.yy", so "2020-03-05" with "yyyy-MM-dd" gives "03.05.20". A
         * failed pattern moves on to the next, and if none parse, or the list is empty, the result
         * is an empty string.
         */
        private static String tryParseDate(List<String> dateFormats, String time) {
            SimpleDateFormat outFormat = new SimpleDateFormat("MM.dd.yy", Locale.US);
            for (String format : dateFormats) {
                try {
                    Date date = new SimpleDateFormat(format).parse(time);
                    return outFormat.format(date, new StringBuffer(), new FieldPosition(0)).toString();
                } catch (ParseException ignored) {
                }
            }
            return "";
        }

        /**
         * Passes "16_9" as the image crop, which gives the same crop as the null fallback in the
         * full overload.
         */
        public static FrontContentViewModel map(Article article, String cropName, Image overrideImage, Context context, Theme theme, FrontType type) {
            return map(article, cropName, overrideImage, context, theme, type, "16_9");
        }

        public static FrontContentViewModel map(Article article, String cropName, Image overrideImage, Context context, Theme theme, FrontType type, String imageCropName) {
            FrontContentViewModel viewModel = new FrontContentViewModel();

            viewModel.id = article.getId();

            // A non-null cropName is used as the title in place of the short headline.
            viewModel.title = (cropName == null)
                    ? article.getShortHeadline()
                    : cropName;
            viewModel.topic = getTopic(article, context);
            // Must come before getAccentColor, because this call writes the brand or market
            // sentinel into viewModel.accentColor.
            viewModel.topInfo = getTopInfo(article, viewModel, Utils.usePremiumLabel(context, article));

            // The override image wins over the article's promo image; with neither present, only
            // the nested promo type in the list adapter can still supply a thumbnail.
            Image image = overrideImage != null ? overrideImage : article.getPromoImage();
            if (image != null) {
                viewModel.imageUrl = imageCropName != null ? image.getCrop(imageCropName) : image.getCrop("16_9");
                viewModel.image = image;
            } else if (article instanceof PhoneSectionNewsListAdapter.TaboolaPromo) {
                viewModel.imageUrl = ((PhoneSectionNewsListAdapter.TaboolaPromo) article).getThumbnailUrl();
            }
            viewModel.description = article.getDescription();
            // The flag is only ever set to true here, never cleared.
            if (article.isPromo()) {
                viewModel.isPromoContent = true;
            }

            viewModel.chatter = UtilNews.getArticleChatter(article, 350);
            // The timestamp format depends on which front shows the card; see
            // getTimeFromFrontType.
            viewModel.time = getTimeFromFrontType(article, type);
            viewModel.accentColor = getAccentColor(viewModel.accentColor, viewModel.topInfo, context);
            viewModel.saveIcon = getSaveIconResource(article.getId());
            viewModel.shareIcon = getShareIconResource(theme);

            // Runs last so that the augmented-reality label and icons replace whatever was set
            // above.
            updateIconsIfAugmentedReality(context, article, viewModel);

            return viewModel;
        }

        public static FrontContentViewModel map(Article article, String cropName, Image overrideImage, Context context, Theme theme, int position) {
            FrontContentViewModel viewModel = map(article, cropName, overrideImage, context, theme, FrontType.HOME);
            viewModel.sectionModulePosition = position + 1;

            return viewModel;
        }


        /**
         * Image choice falls through three steps: the override image's crop, then the gallery's
         * own crop, then the first slide URL. Each crop step is skipped when imageCropName is null
         * or the crop lookup returns null.
         */
        public static FrontContentViewModel map(AssetGallery gallery, String cropName, Image overrideImage, Context context, Theme theme, FrontType type, String imageCropName) {
            FrontContentViewModel viewModel = new FrontContentViewModel();
            viewModel.id = gallery.getId();
            viewModel.title = (cropName == null)
                    ? gallery.getShortHeadline()
                    : cropName;
            viewModel.topic = getTopic(gallery, context);
            viewModel.topInfo = getTopInfo(gallery, viewModel, Utils.usePremiumLabel(context, gallery));

            if ((overrideImage != null) && (imageCropName != null) && overrideImage.getCrop(imageCropName) != null) {
                viewModel.imageUrl = overrideImage.getCrop(imageCropName);
            } else if ((imageCropName != null) && (gallery.getCrop(imageCropName) != null)) {
                viewModel.imageUrl = gallery.getCrop(imageCropName);
            } else {
                viewModel.imageUrl = gallery.getFirstSlideUrl();
            }

            viewModel.time = getTimeFromFrontType(gallery, type);
            // Only this overload copies the modified date into the model.
            viewModel.dateModified = gallery.getDateModified();

            // The gallery pill shows a fixed label, not a count or a length.
            viewModel.aux_text = context.getString(R.string.view_gallery_label);
            viewModel.aux_background = R.drawable.media_pill_background_white;
            viewModel.accentColor = getAccentColor(viewModel.accentColor, viewModel.topInfo, context);
            viewModel.saveIcon = getSaveIconResource(gallery.getId());
            viewModel.shareIcon = getShareIconResource(theme);
            viewModel.contentTypeIcon = R.drawable.ic_content_gallery;
            viewModel.contentTypeIconSmall = R.drawable.ic_content_gallery_circle;
            updateIconsIfAugmentedReality(context, gallery, viewModel);
            return viewModel;
        }

        /**
         * Lighter gallery mapping with no override image, top label or time; since getTopInfo is
         * never called, accentColor stays -1 and resolves to the default color.
         */
        public static FrontContentViewModel map(AssetGallery gallery, String cropName, Context context, Theme theme) {
            FrontContentViewModel viewModel = new FrontContentViewModel();
            viewModel.id = gallery.getId();
            viewModel.topic = getTopic(gallery, context);
            viewModel.title = (cropName == null)
                    ? gallery.getShortHeadline()
                    : cropName;

            viewModel.imageUrl = gallery.getFirstSlideUrl();
            viewModel.accentColor = getAccentColor(viewModel.accentColor, viewModel.topInfo, context);
            viewModel.aux_text = context.getString(R.string.view_gallery_label);
            viewModel.aux_background = R.drawable.media_pill_background_white;
            viewModel.saveIcon = getSaveIconResource(gallery.getId());
            viewModel.shareIcon = getShareIconResource(theme);
            viewModel.contentTypeIcon = R.drawable.ic_content_gallery;
            viewModel.contentTypeIconSmall = R.drawable.ic_content_gallery_circle;
            updateIconsIfAugmentedReality(context, gallery, viewModel);
            return viewModel;
        }

        /**
         * Parameter named article but holds a Video; the image falls back from the override crop
         * to the video's crop to the still frame.
         */
        public static FrontContentViewModel map(Video article, String cropName, Image overrideImage, Context context, Theme theme, FrontType type, String imageCropName) {
            FrontContentViewModel viewModel = new FrontContentViewModel();
            viewModel.id = article.getId();
            viewModel.title = ((cropName == null) ? article.getShortHeadline() : cropName);
            // A null or empty short headline or cropName falls back to the full title.
            if ((viewModel.title == null) || viewModel.title.isEmpty()) {
                viewModel.title = article.getTitle();
            }
            viewModel.topic = getTopic(article, context);
            viewModel.topInfo = getTopInfo(article, viewModel, Utils.usePremiumLabel(context, article));
            // The override crop is used only when the override image, imageCropName and that crop
            // are all non-null.
            if ((overrideImage == null) || (imageCropName == null) || overrideImage.getCrop(imageCropName) == null) {
                if ((imageCropName == null) || (article.getCrop(imageCropName) == null)) {
                    viewModel.imageUrl = article.getVideostill();
                } else {
                    viewModel.imageUrl = article.getCrop(imageCropName);
                }
            } else {
                viewModel.imageUrl = overrideImage.getCrop(imageCropName);
            }
            viewModel.description = article.getShortDescription();
            viewModel.time = getTimeFromFrontType(article, type);
            // The length goes through Utils.formatVideoLength, whereas the VR overload appends the
            // raw length.
            viewModel.aux_text = "Play | " + Utils.formatVideoLength(article.getLength());
            viewModel.aux_background = R.drawable.media_pill_background_white;
            viewModel.accentColor = getAccentColor(viewModel.accentColor, viewModel.topInfo, context);
            viewModel.saveIcon = getSaveIconResource(article.getId());
            viewModel.shareIcon = getShareIconResource(theme);
            viewModel.aux_icon = getAuxIconResource(theme);
            viewModel.contentTypeIcon = R.drawable.ic_content_video;
            viewModel.contentTypeIconSmall = R.drawable.ic_content_video_circle;
            updateIconsIfAugmentedReality(context, article, viewModel);
            return viewModel;
        }

        /**
         * The override image supplies its thumbnail URL rather than a named crop; without one the
         * video still is used.
         */
        public static FrontContentViewModel map(VrVideo article, String cropName, Image overrideImage, Context context, Theme theme, FrontType type) {
            FrontContentViewModel viewModel = new FrontContentViewModel();
            viewModel.id = article.getId();
            viewModel.title = ((cropName == null) ? article.getShortHeadline() : cropName);
            viewModel.topic = getTopic(article, context);
            viewModel.topInfo = getTopInfo(article, viewModel, Utils.usePremiumLabel(context, article));
            if (overrideImage != null) {
                viewModel.imageUrl = overrideImage.getThumbUrl();
            } else {
                viewModel.imageUrl = article.getVideostill();
            }
            viewModel.description = article.getShortDescription();
            viewModel.time = getTimeFromFrontType(article, type);
            // The raw length is appended without formatting.
            viewModel.aux_text = "Play | " + article.getLength();
            // Uses the shared static background, so it depends on whether a phone mapping has
            // already run.
            viewModel.aux_background = vrBackground;
            viewModel.accentColor = getAccentColor(viewModel.accentColor, viewModel.topInfo, context);
            viewModel.saveIcon = getSaveIconResource(article.getId());
            viewModel.shareIcon = getShareIconResource(theme);
            viewModel.aux_icon = getAuxIconResource(theme);
            viewModel.contentTypeIcon = R.drawable.ic_content_360video;
            viewModel.contentTypeIconSmall = R.drawable.ic_content_360video_circle;
            updateIconsIfAugmentedReality(context, article, viewModel);
            return viewModel;
        }

        /**
         * Playlist cards show an asset count in the pill instead of a length.
         */
        public static FrontContentViewModel map(VideoPlaylist playlist, String cropName, Image overrideImage, Context context, Theme theme, FrontType type) {
            FrontContentViewModel viewModel = new FrontContentViewModel();
            viewModel.id = playlist.getId();
            viewModel.title = ((cropName == null) ? playlist.getShortHeadline() : cropName);
            viewModel.topic = getTopic(playlist, context);
            viewModel.topInfo = getTopInfo(playlist, viewModel, Utils.usePremiumLabel(context, playlist));
            if (overrideImage != null) {
                viewModel.imageUrl = overrideImage.getThumbUrl();
            } else {
                viewModel.imageUrl = playlist.getImageUrl();
            }
            viewModel.description = playlist.getDescription();
            viewModel.time = getTimeFromFrontType(playlist, type);
            // For example, a tablet with 3 asset IDs gives "See 3 Videos"; after a phone mapping
            // it gives "3 Videos".
            viewModel.aux_text = (collectionPrefix + playlist.getAssetIds().size()) + " Videos";
            viewModel.aux_background = R.drawable.media_pill_background_white;
            viewModel.accentColor = getAccentColor(viewModel.accentColor, viewModel.topInfo, context);
            viewModel.saveIcon = getSaveIconResource(playlist.getId());
            viewModel.shareIcon = getShareIconResource(theme);
            viewModel.contentTypeIcon = R.drawable.ic_content_video;
            viewModel.contentTypeIconSmall = R.drawable.ic_content_video_circle;
            updateIconsIfAugmentedReality(context, playlist, viewModel);
            return viewModel;
        }

        /**
         * Applies only when the "AR" feature is supported and the content has an augmented-reality
         * ID; both icon sizes get the same drawable.
         */
        private static void updateIconsIfAugmentedReality(final Context context, final Content content, final FrontContentViewModel viewModel) {
            if (SupportedFeaturesKt.supports("AR") && content.getAugmentedRealityId() != null) {
                viewModel.aux_text = context.getString(R.string.play_ar_experience_brief_label);
                viewModel.contentTypeIcon = R.drawable.ic_content_ar;
                viewModel.contentTypeIconSmall = R.drawable.ic_content_ar;
            }
        }

        /**
         * Returns the primary tag's name if the user follows it, otherwise the first followed
         * related topic's name, skipping null entries; it returns null when none are followed.
         */
        private static String getTopic(Content content, Context context) {
            if (content.getPrimaryTag() != null && FollowedTopic.isTopicFollowed(context, content.getPrimaryTag().getId())) {
                return content.getPrimaryTag().getDisplayName();
            } else if (content.getRelatedTopics() != null) {
                for (Topic topic : content.getRelatedTopics()) {
                    if (topic != null && FollowedTopic.isTopicFollowed(context, topic.getId())) {
                        return topic.getDisplayName();
                    }
                }
            }

            return null;
        }

        /**
         * Turns the sentinel left in accentColor into a real color. The checks run in order:
         * brand, then opinion label, then market, then default. This means an opinion label
         * overrides the market code but not the brand code. Any other value is returned unchanged.
         */
        public static int getAccentColor(int accentColor, CharSequence topInfo, Context context) {
            final boolean opinionLabelingEnabled = ApplicationConfiguration.getAppConfig(context).isOpinionLabelingEnabled();
            if (accentColor == brandColor) {
                accentColor = Utils.getBrandedContentColor(context);
            } else if (topInfo != null && OpinionLabeling.show(context, topInfo.toString(), opinionLabelingEnabled)) {
                accentColor = ContextCompat.getColor(context, R.color.navigation_opinion_color);
            } else if (accentColor == marketColor) {
                accentColor = ContextCompat.getColor(context, R.color.navigation_news_color);
            } else if (accentColor == defaultColor) {
                // The untouched default of -1 becomes a fixed color parsed from a hex string.
                accentColor = Color.parseColor("#009BFF");
            }

            return accentColor;
        }

        /**
         * Chooses the small label above the headline, and as a side effect stores the accent
         * sentinel on viewModel. For premium content it returns the subscribers label and leaves
         * accentColor untouched. It also leaves accentColor untouched when classification is null.
         */
        public static CharSequence getTopInfo(Content content, FrontContentViewModel viewModel, boolean usePremium) {
            if (usePremium) {
                return Html.fromHtml("&#9632; FOR SUBSCRIBERS", 63);
            }

            Classification classification = content.getClassification();

            if (classification == null) {
                return null;
            }

            // Sponsor stories are matched case-insensitively, get the brand sentinel and return
            // early, so no tag checks run for them.
            if ("sponsor-story".equalsIgnoreCase(classification.getSection())) {
                viewModel.accentColor = brandColor;
                return "STORY FROM " + classification.getDisplayName();
            }

            // Every other classified item gets the market sentinel, even if no label is returned.
            viewModel.accentColor = marketColor;

            boolean tagExclusive = false;
            boolean tagInvestigation = false;
            boolean tagAnalysis = false;
            boolean tagShortList = false;

            // Each flag starts from an exact match on the primary tag's ID; the short-list flag
            // accepts either of two IDs.
            tagExclusive = (null != content) && (null != content.getPrimaryTag()) &&
                    content.getPrimaryTag().getId().equals("5fda21d6-808f-4ace-bf2e-c5157e6cfd2c");

            tagInvestigation = (null != content) && (null != content.getPrimaryTag()) &&
                    content.getPrimaryTag().getId().equals("c431e6b7-7cfc-49a0-a26b-48f5d3c64f10");

            tagAnalysis = (null != content) && (null != content.getPrimaryTag()) &&
                    content.getPrimaryTag().getId().equals("34434e1c-06c2-48ae-9086-01b4b9c941c3");

            tagShortList = (null != content) && (null != content.getPrimaryTag()) &&
                    (content.getPrimaryTag().getId().equals("fa96f701-795a-4d73-974a-67a1a933dec0") ||
                            content.getPrimaryTag().getId().equals("d9abe0f9-8cd4-4654-bafc-cb85570e0c55"));

            // The related-topic matches are combined with the primary-tag flags. Exclusive,
            // investigation and short-list labels are returned only inside this block, so they are
            // returned only when a related-topics list exists.
            if ((null != content) && (null != content.getRelatedTopics())) {
                List<Topic> topicList = content.getRelatedTopics();

                for (Topic topic : topicList) {
                    // A null entry ends the scan, so topics after it are not checked.
                    if (null == topic) {
                        break;
                    }

                    if (topic.getId().equalsIgnoreCase("5fda21d6-808f-4ace-bf2e-c5157e6cfd2c")) {
                        tagExclusive = true;
                    } else if (topic.getId().equalsIgnoreCase("c431e6b7-7cfc-49a0-a26b-48f5d3c64f10")) {
                        tagInvestigation = true;
                    } else if (topic.getId().equalsIgnoreCase("34434e1c-06c2-48ae-9086-01b4b9c941c3")) {
                        tagAnalysis = true;
                    } else if (topic.getId().equals("fa96f701-795a-4d73-974a-67a1a933dec0") ||
                            topic.getId().equals("d9abe0f9-8cd4-4654-bafc-cb85570e0c55")) {
                        tagShortList = true;
                    }
                }

                // Priority order: exclusive, then investigation, then short list; later matches
                // are ignored once one applies.
                if (tagExclusive) {
                    return "EXCLUSIVE";
                }

                if (tagInvestigation) {
                    return "USA TODAY NETWORK INVESTIGATION";
                }

                if (tagShortList) {
                    return "THE SHORT LIST";
                }
            }

            // The opinion label comes after the three tag labels above but ahead of the analysis
            // label.
            String opinionLabel = OpinionLabeling.getFrontLabel(content);
            if (opinionLabel != null) {
                return opinionLabel;
            }

            if (tagAnalysis) {
                return "ANALYSIS";
            }

            return null;
        }

        /**
         * Shows the filled blue icon when this ID is in the saved content, otherwise the empty
         * white icon.
         */
        private static int getSaveIconResource(String id) {
            return SavedContent.containsKey(id) ? R.drawable.ic_fave_on_blue : R.drawable.ic_fave_off_white;
        }

        /**
         * Only THEME_DARK gets the white share icon; THEME_LIGHT and THEME_AUX_DARK both get gray.
         */
        private static int getShareIconResource(Theme theme) {
            return theme == Theme.THEME_DARK ? R.drawable.ic_share_white : R.drawable.ic_share_gray;
        }

        /**
         * Returns the same video drawable for every theme.
         */
        private static int getAuxIconResource(Theme theme) {
            return R.drawable.ic_content_video;
        }

        /**
         * HOME, VR and MEDIA share the front timestamp format, while TOPIC and SAVED_CONTENT each
         * have their own.
         */
        private static String getTimeFromFrontType(Content content, FrontType type) {
            Calendar date = content.getDateModified();
            switch (type) {
                case HOME:
                case VR:
                case MEDIA:
                    return Utils.getFrontTimeStamp(date);
                case TOPIC:
                    return Utils.getTopicFrontTimeStamp(date);
                case SAVED_CONTENT:
                    return Utils.getSavedStoriesTimestamp(date);
                // Reached by none of the five current FrontType constants.
                default:
                    return "";
            }
        }
    }
}
