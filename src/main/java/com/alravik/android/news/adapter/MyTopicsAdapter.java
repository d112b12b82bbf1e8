/*
 * Builds the followed-topics list: one row per FollowedTopic with an alerts switch and a remove
 * button, optionally followed by one or two link rows that open the suggested-topics screen.
 * Positions below topics.size() are topics and the link rows come right after them. How many link
 * rows there are depends on enableSuggestedTopicsLink and featuredTopicTabEnabled, and both
 * getItemCount and getItemViewType read these flags. Toggling a switch writes the followed status
 * to preferences and alerts. Removing a topic takes it out of preferences, alerts and the shared
 * list, then tells the optional OnTopicFollowListener. The featured link uses the first configured
 * FeaturedTopicsConfig, picked once in the constructor.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.entities.appconfig.SuggestedTopicsConfig;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.ui.activity.ActivitySuggestedTopics;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TypefaceSpan;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the list of followed topics. The SuggestedTopicLinkViewHolder class controls the
 * behavior of the suggested topics text link and the TopicViewHolder defines the behavior of
 * all the topics.
 */

public class MyTopicsAdapter extends RecyclerView.Adapter {

    /**
     * removeAt changes this list in place, so any caller holding the same list sees each removal.
     */
    private List<FollowedTopic> topics;
    private boolean featuredTopicTabEnabled;
    private Context context;
    private String originatingSection;
    private FeaturedTopicsConfig featuredTopicsConfig;
    /**
     * Package-private and false by default, so no link rows appear until the setter or a
     * same-package caller turns it on.
     */
    boolean enableSuggestedTopicsLink;
    private static final int TOPIC_VIEW_TYPE = 1;
    private static final int SUGGESTED_LINK_VIEW_TYPE = 2;
    private ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;
    /**
     * Counter handed to each new link holder; only its starting value matters, since every bind
     * overwrites the holder's number.
     */
    private int suggestedTopicNum = 0;

    public MyTopicsAdapter(Context context, List<FollowedTopic> topics, String originatingSection) {
        this.topics = topics;
        this.context = context;
        this.originatingSection = originatingSection;

        // Read once here, so a later change to the app configuration does not reach this adapter.
        featuredTopicTabEnabled = ApplicationConfiguration.getAppConfig(context).isFeaturedTopicTabEnabled();
        SuggestedTopicsConfig suggestedTopicsConfig = ApplicationConfiguration.getAppConfig(context).getSuggestedTopicsConfig();
        // featuredTopicsConfig stays null unless the tab is enabled and at least one featured
        // config exists; the link row checks for that null before using it.
        if (featuredTopicTabEnabled && suggestedTopicsConfig.getFeaturedTopicsConfigs() != null && suggestedTopicsConfig.getFeaturedTopicsConfigs().size() > 0) {
            featuredTopicsConfig = suggestedTopicsConfig.getFeaturedTopicsConfigs().get(0);
        }
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView topicName;
        private ImageView removeTopic;
        private Switch alertsSwitch;

        public TopicViewHolder(View v) {
            super(v);
            topicName = v.findViewById(R.id.suggested_topic_name);
            removeTopic = v.findViewById(R.id.remove_topic);
            alertsSwitch = v.findViewById(R.id.alert_switch);
        }

        public void bindTopic(String id) {
            // The topic is looked up again by id rather than taken from the list entry, so the
            // name and status shown come from that lookup.
            final FollowedTopic topic = FollowedTopic.findTopicById(itemView.getContext(), id);
            topicName.setText(topic.getDisplayName());
            // Detaches any listener left from a previous binding, so the setChecked calls below do
            // not write preferences or toggle alerts for the old topic.
            alertsSwitch.setOnCheckedChangeListener(null);

            // Status 2 shows the switch on and any other value shows it off; the listener below
            // writes back only 2 or 0.
            if (topic.getFollowedStatus() == 2) {
                alertsSwitch.setChecked(true);
            } else {
                alertsSwitch.setChecked(false);
            }

            alertsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int followedStatus = isChecked ? 2 : 0;

                    PreferencesManager.editFollowedTopicStatus(buttonView.getContext(), topic.getId(), followedStatus);
                    AlertsHelper.toggleFollowTopic(topic, isChecked, buttonView.getContext());
                    // The event label joins the originating section, on or off, and the lowercased
                    // name; for example a section "mytopics" and topic "Sports" switched on give
                    // "mytopics|on|sports".
                    AnalyticsUtility.trackGenericEvent(originatingSection + (isChecked ? "|on|" : "|off|") + topic.getDisplayName().toLowerCase(Locale.US), context);
                    AnalyticsUtility.gaNotificationTopic(buttonView.getContext(), isChecked ? "on" : "off", topic.getDisplayName());
                }
            });

            removeTopic.setOnClickListener(v -> {
                removeAt(getAdapterPosition());
                // Clearing the listener means extra taps on this row do not call removeAt again
                // until the row is bound afresh.
                removeTopic.setOnClickListener(null);
            });
        }

    }

    private class SuggestedTopicLinkViewHolder extends RecyclerView.ViewHolder {

        private UnderlineTagTextView textView;
        /**
         * Set from the bound position on each bind; 1 is the featured-topics link and 0 the
         * general suggested-topics link.
         */
        private int suggestedTopicNum;

        public SuggestedTopicLinkViewHolder(View itemView, int suggestedTopicNum) {
            super(itemView);
            textView = itemView.findViewById(R.id.link_text);
            this.suggestedTopicNum = suggestedTopicNum;
        }

        public void onbind() {
            itemView.setVisibility(View.VISIBLE);
            String topicNameStr = itemView.getResources().getString(R.string.suggested_topics_link_part_2);
            String suggestTopicsString = itemView.getResources().getString(R.string.suggested_topics_link_part_1) + " ";
            // In the featured case the featured text replaces the link word and the prefix is
            // dropped. An empty featured text hides the row and returns before any click listener
            // is set.
            if (featuredTopicTabEnabled && suggestedTopicNum == 1 && featuredTopicsConfig != null) {
                topicNameStr = featuredTopicsConfig.getFeaturedTopicsAddTopicsText();
                if (topicNameStr.isEmpty()) {
                    itemView.setVisibility(View.GONE);
                    return;
                }
                suggestTopicsString = "";
            }
            // Set the tagged portion of the string as bold, and set the color to the link color.
            int start = suggestTopicsString.length();
            // If part 1 has 9 characters, the added space makes start 10, and a 6-character link
            // word makes end 16. In the featured case start is 0 and end is the featured text's
            // length.
            int end = start + topicNameStr.length();
            // Passes the text view the same bounds that the bold and color spans below use, so all
            // three cover the same characters.
            textView.setTextRange(start, end);

            SpannableStringBuilder builder = new SpannableStringBuilder(suggestTopicsString + topicNameStr);
            TypefaceSpan boldSpan = new TypefaceSpan(itemView.getContext(), R.font.unify_sans_semibold);
            builder.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color = ContextCompat.getColor(itemView.getContext(), R.color.suggested_topic_link_color);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            builder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(builder);

            itemView.setOnClickListener(v -> {
                // The same three conditions as in the text step are checked again at click time.
                // The featured row opens the suggested-topics screen with the value 2 and the
                // featured tag; the other row opens it with no arguments.
                if (featuredTopicTabEnabled && suggestedTopicNum == 1 && featuredTopicsConfig != null) {
                    AnalyticsUtility.trackGenericEvent("mytopics|manage|eletionstab", context);
                    Intent intent = ActivitySuggestedTopics.getLaunchIntent(v.getContext(), 2, featuredTopicsConfig.getFeaturedTopicsTag());
                    v.getContext().startActivity(intent);
                } else {
                    AnalyticsUtility.trackGenericEvent("mytopics|manage|suggested topics", context);
                    Intent intent = ActivitySuggestedTopics.getLaunchIntent(v.getContext());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TOPIC_VIEW_TYPE) {
            return new TopicViewHolder(LayoutInflater.from(context).inflate(R.layout.my_topics_item_view, parent, false));
        } else {
            // The initial number is replaced on each bind with one derived from the bound position.
            return new SuggestedTopicLinkViewHolder(LayoutInflater.from(context).inflate(R.layout.suggested_topic_link, parent, false), suggestedTopicNum++);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Link rows take their number from the position. With 3 topics, position 3 gives 0, the
        // general link, and position 4 gives 1, the featured link. This replaces the value fixed
        // at creation, because a recycled holder can be bound to either row.
        if (holder instanceof TopicViewHolder) {
            ((TopicViewHolder) holder).bindTopic(topics.get(position).getId());
        } else if (holder instanceof SuggestedTopicLinkViewHolder) {
            ((SuggestedTopicLinkViewHolder) holder).suggestedTopicNum = position - topics.size();
            ((SuggestedTopicLinkViewHolder) holder).onbind();
        }
    }

    @Override
    public int getItemCount() {
        if (enableSuggestedTopicsLink) {
            // With the link enabled there is one extra row, or two when the featured tab is
            // enabled; for example 4 topics give 6 rows.
            return featuredTopicTabEnabled ? topics.size() + 2 : topics.size() + 1;
        } else {
            return topics.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 topics and both flags on, positions 4 and 5 are link rows and 0 to 3 are topics;
        // with the link disabled every position is a topic.
        return enableSuggestedTopicsLink && (position == topics.size() || (featuredTopicTabEnabled && position == topics.size() + 1)) ? SUGGESTED_LINK_VIEW_TYPE : TOPIC_VIEW_TYPE;
    }

    public void setEnableSuggestedTopicsLink(boolean enableSuggestedTopicsLink) {
        this.enableSuggestedTopicsLink = enableSuggestedTopicsLink;
        // Both the item count and the view types depend on this flag, so the whole list is
        // rebound.
        notifyDataSetChanged();
    }

    /**
     * Deletes the topic at the position specified in the parameter from the list of followed topics.
     *
     * @param position The index of the item to be removed from the RecyclerView
     */
    public void removeAt(int position) {
        // Positions at or past the topic count belong to link rows, and -1 to a holder that is no
        // longer bound (getAdapterPosition returns -1); both are ignored here.
        if (position >= 0 && position < topics.size()) {
            String topicsTag = topics.get(position).getId();

            final FollowedTopic topic = FollowedTopic.findTopicById(context, topicsTag);

            // The status is read before the topic is removed from preferences, so the listener
            // receives the value the topic had.
            final int status = topic.getFollowedStatus();
            // The index returned here is passed on to the listener together with the old status.
            final int pos = PreferencesManager.removeFollowedTopic(context, topic.getId());

            AlertsHelper.toggleFollowTopic(topic, false, context);

            topics.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows after the removed one, so state derived from position is refreshed,
            // such as the link numbers computed from position minus topics.size().
            notifyItemRangeChanged(position, topics.size());

            AnalyticsUtility.trackGenericEvent(originatingSection + "|x|" + topic.getDisplayName().toLowerCase(Locale.US), context);
            // The listener is optional; without one the removal still happens and no other code is
            // told.
            if (onTopicFollowListener != null) {
                onTopicFollowListener.onTopicUnfollowed(topic.getId(), topic.getDisplayName(), pos, status);
            }

            AnalyticsUtility.gaTopicInteraction(context, "manage", "unfollow", topic.getDisplayName());
        }
    }

    /**
     * Replaces any previous listener; passing null stops the unfollow callbacks.
     */
    public void setOnTopicRemovedListener(ManageFollowTopicsActivity.OnTopicFollowListener listener) {
        this.onTopicFollowListener = listener;
    }

}
