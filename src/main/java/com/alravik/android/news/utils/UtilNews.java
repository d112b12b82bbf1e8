/*
 * Keeps an in-memory set of story ids opened during this run, which filterRelatedContent uses to
 * drop stories already read; the other helpers keep no state. getRelatedAndFollowedTags orders a
 * content's tags with followed topics first. getArticleChatter builds a short plain-text lead from
 * the body's text elements. getTruncatedLayoutId picks a tablet layout resource by its name.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.view.model.RelatedTagModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the article pages: the stories offered as related ones, and an article's chatter
 * (the start of its text, shown on fronts).
 */
public class UtilNews {

    /** Stories opened in this run of the app; they are not offered again as related ones. */
    private static final Set<String> readAssetIds = Collections.synchronizedSet(new HashSet<String>());

    private UtilNews() {
    }

    public static void rememberReadAsset(String assetId) {
        // A null id is ignored. Nothing here removes ids, so the set grows for the life of the
        // process.
        if (assetId != null) {
            readAssetIds.add(assetId);
        }
    }

    /**
     * The stories of the list the article was opened from, in their order, without the article
     * itself and without stories read already.
     */
    public static List<Content> filterRelatedContent(Context context, List<? extends Content> contents, String currentId) {
        List<Content> related = new ArrayList<>();
        if (contents != null) {
            for (Content content : contents) {
                // A null currentId excludes nothing, since equals(null) is false.
                if (content == null || content.getId() == null || content.getId().equals(currentId)
                        || readAssetIds.contains(content.getId())) {
                    continue;
                }
                related.add(content);
            }
        }
        return related;
    }

    /**
     * The content's tags as topic links: the primary tag and the related topics, those the user
     * follows first (each group in the content's order), a name only once. A tag excluded from
     * following is shown without a link.
     */
    public static List<RelatedTagModel> getRelatedAndFollowedTags(Content content, List<FollowedTopic> followedTopics) {
        Set<String> followedIds = new HashSet<>();
        if (followedTopics != null) {
            for (FollowedTopic followed : followedTopics) {
                followedIds.add(followed.getId());
            }
        }
        List<Topic> topics = new ArrayList<>();
        if (content != null && content.getPrimaryTag() != null) {
            topics.add(content.getPrimaryTag());
        }
        if (content != null && content.getRelatedTopics() != null) {
            topics.addAll(content.getRelatedTopics());
        }
        Set<RelatedTagModel> followedTags = new LinkedHashSet<>();
        Set<RelatedTagModel> otherTags = new LinkedHashSet<>();
        for (Topic topic : topics) {
            // The display name is preferred, and a topic with neither name is left out.
            String name = topic.getDisplayName() != null ? topic.getDisplayName() : topic.getName();
            if (name == null || name.isEmpty()) {
                continue;
            }
            // Duplicates are dropped as RelatedTagModel's equality judges them, and each set keeps
            // tags in the order they were first added.
            RelatedTagModel tag = new RelatedTagModel(name, topic.getId(), topic.isExcludedFromFollowing()
                    ? ActivityTopic.Type.UNKNOWN : ActivityTopic.Type.TOPIC_TAG, content.getSiteCode());
            (followedIds.contains(topic.getId()) ? followedTags : otherTags).add(tag);
        }
        // A tag already among the followed ones is not added again from the others.
        followedTags.addAll(otherTags);
        return new ArrayList<>(followedTags);
    }

    /**
     * The article's text paragraphs as plain text, cut at a word to at most maxLength characters
     * (an ellipsis marks the cut); empty when the body holds no text.
     */
    public static String getArticleChatter(Article article, int maxLength) {
        StringBuilder text = new StringBuilder();
        List<BodyElement> elements = article != null ? article.getBodyElements() : null;
        if (elements != null) {
            for (BodyElement element : elements) {
                if (element == null || element.getType() != BodyElement.BodyElementType.TEXT || element.getValue() == null) {
                    continue;
                }
                // Each paragraph's markup is turned into text and trimmed. A paragraph that comes
                // out empty adds nothing, not even a space.
                String paragraph = Html.fromHtml(element.getValue(), Html.FROM_HTML_MODE_COMPACT).toString().trim();
                if (paragraph.isEmpty()) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(paragraph);
                // Stops taking paragraphs as soon as the text is longer than maxLength; the
                // overlong end is cut below.
                if (text.length() > maxLength) {
                    break;
                }
            }
        }
        if (text.length() <= maxLength) {
            return text.toString();
        }
        // Searches back from maxLength - 1, so the cut text plus the ellipsis fits in maxLength.
        // For example, "Hello brave world" with maxLength 10 cuts at the space at index 5 and
        // gives "Hello…". With no space before that point, the text is cut hard to maxLength - 1
        // characters. A maxLength below 1 makes substring throw once any text was found.
        int cut = text.lastIndexOf(" ", maxLength - 1);
        return text.substring(0, cut > 0 ? cut : maxLength - 1).trim() + "\u2026";
    }

    /**
     * The tablet grouping layout for a grouping cut down to its stories (and its ad): the layout
     * named front_{two|three}_col_{cells}, else the grouping's own layout.
     */
    public static int getTruncatedLayoutId(int numberOfColumns, int contentModuleCount, boolean existsAd, int defaultLayoutId) {
        // Any column count other than 2 or 3 keeps the default layout.
        String columns = numberOfColumns == 2 ? "two" : numberOfColumns == 3 ? "three" : null;
        if (columns == null) {
            return defaultLayoutId;
        }
        int cells = contentModuleCount + (existsAd ? 1 : 0);
        try {
            // Looks the layout up by field name on R.layout. For example, three columns, four
            // stories and an ad give front_three_col_5, and a name with no such field returns the
            // default.
            return com.alravik.android.news.R.layout.class.getField("front_" + columns + "_col_" + cells).getInt(null);
        } catch (ReflectiveOperationException e) {
            return defaultLayoutId;
        }
    }
}
