/*
 * Builds a front-page module that lists suggested topics from a topics item, where each row opens
 * that topic's screen and carries a follow button. The constructors inflate the layout into this
 * LinearLayout and bind its child views. setData then fills the rows once per instance, guarded by
 * viewsAdded. When featured topics are enabled, it swaps the item's topics for merged featured
 * config lists minus topics already followed, hides itself if nothing remains, and caps the list
 * at itemCount. On tablets it lays topics out in pairs; otherwise it shows one per row.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.entities.topics.SuggestedTopic
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivitySuggestedTopics
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.getFeaturedTopicConfig

class FeaturedTopicsFrontView : LinearLayout {

    lateinit var view: View
    lateinit var title: TextView
    lateinit var close: ImageView
    lateinit var topics: LinearLayout
    lateinit var featuredTopicButton: UnderlineTagTextView
    /**
     * Becomes true only at the end of a setData call that built rows. After that, every later
     * setData call returns at once, so binding a different item leaves the old rows in place.
     */
    var viewsAdded = false
    /**
     * Assigned in setData before any read. The tablet click listeners read this property when
     * tapped, so it must not be reassigned once rows are built.
     */
    lateinit var topicList: MutableList<SuggestedTopic>


    constructor(context: Context) : super(context) {
        // Fills the parent's width and wraps height by default; a parent that adds this view with
        // its own params replaces these.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Because a root is passed, the layout is attached to this view and inflate returns this
        // view itself, so the lookups below search the inflated children. The other two
        // constructors repeat this setup exactly.
        view = View.inflate(this.context, R.layout.featured_topics_view, this)
        title = view.findViewById(R.id.title)
        close = view.findViewById(R.id.close)
        topics = view.findViewById(R.id.topics)
        featuredTopicButton = view.findViewById(R.id.featured_topic_button)
        viewsAdded = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        view = View.inflate(this.context, R.layout.featured_topics_view, this)
        title = view.findViewById(R.id.title)
        close = view.findViewById(R.id.close)
        topics = view.findViewById(R.id.topics)
        featuredTopicButton = view.findViewById(R.id.featured_topic_button)
        viewsAdded = false
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        view = View.inflate(this.context, R.layout.featured_topics_view, this)
        title = view.findViewById(R.id.title)
        close = view.findViewById(R.id.close)
        topics = view.findViewById(R.id.topics)
        featuredTopicButton = view.findViewById(R.id.featured_topic_button)
        viewsAdded = false
    }

    fun setData(topicsItem: SectionNewsListViewModel.NewsListTopicsItem) {
        // Calling setData again after rows were added would otherwise append a second set of rows
        // to topics.
        if (viewsAdded)
            return

        title.text = topicsItem.title
        // For example, the tag "sports" gives "sports|front", which every follow button receives
        // as its screen name.
        val screen: String = topicsItem.featuredTopicsTag + "|front"
        if (topicsItem.useFeaturedTopicsList) {
            // The see-all button logs an analytics event and opens the suggested-topics screen for
            // this tag.
            featuredTopicButton.setOnClickListener {
                AnalyticsUtility.trackGenericEvent("module|${topicsItem.featuredTopicsTag}|seeall", context)
                context.startActivity(ActivitySuggestedTopics.getLaunchIntent(context, 2, topicsItem.featuredTopicsTag))
            }
            featuredTopicButton.visibility = View.VISIBLE
        } else {
            featuredTopicButton.visibility = View.GONE
        }
        // Copied, so the removals and sublists below never change topicsItem.topics.
        topicList = topicsItem.topics.toMutableList()

        if (topicsItem.useFeaturedTopicsList) {
            val featuredTopics = getFeaturedTopicConfig(context, topicsItem.featuredTopicsTag)
            // With no config, the item's own topics are kept and the see-all text is left as it
            // was.
            if (featuredTopics != null) {
                // Merge all featured lists, keeping only the first topic for each id
                topicList = listOf<List<SuggestedTopic>>(
                    featuredTopics.getFeaturedTopics().toMutableList(),
                    featuredTopics.getFeaturedTrendingTopics().toMutableList(),
                    featuredTopics.getAllFeaturedTopics().toMutableList()
                ).flatten().distinctBy { it.id }.toMutableList()
                // Drop topics the user already follows
                val followedTopics = PreferencesManager.getFollowedTopicsList(context)
                // The loop walks a copy because removing from topicList while iterating it would
                // throw ConcurrentModificationException. Each topic is removed after its first id
                // match, so the cost is topics times followed topics.
                val temp: MutableList<SuggestedTopic> = ArrayList<SuggestedTopic>(topicList)
                for (topic1 in temp) {
                    for (topic2 in followedTopics) {
                        if (topic1.id.equals(topic2.id)) {
                            topicList.remove(topic1)
                            break
                        }
                    }
                }
                featuredTopicButton.text = featuredTopics.featuredTopicsSeeAllText
            }

        }

        // An empty list hides the whole module and leaves viewsAdded false, so a later setData
        // call can try again.
        if (topicList.size == 0) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE

        // For example, 9 topics with itemCount 6 keep the first 6. The sublist is a view backed by
        // the previous list.
        if (topicList.size > topicsItem.itemCount) {
            topicList = topicList.subList(0, topicsItem.itemCount)
        }

        if (context.resources.getBoolean(R.bool.isTablet)) {
            // Tablets show topics in pairs; an odd last topic gets a row of its own
            var other: SuggestedTopic? = null
            // Example: 5 topics make the fifth one other and trim the list to 4. The loop then
            // builds pair rows for indexes 0,1 and 2,3, and one single row follows.
            if (topicList.size.mod(2) == 1) {
                other = topicList[topicList.size - 1]
                topicList = topicList.subList(0, topicList.size - 1)
            }

            // When the list is empty after trimming, such as a single topic that became other, the
            // range 0..-1 runs no iterations.
            for (i in 0..(topicList.size / 2) - 1) {
                val v = View.inflate(context, R.layout.suggested_topic_two_item_view, null)
                val topic1: ViewGroup = v.findViewById(R.id.topic1)
                val topic2: ViewGroup = v.findViewById(R.id.topic2)
                // Each pair row's left cell uses index i*2 and the right cell i*2+1 of the trimmed
                // list.
                topic1.setOnClickListener {
                    AnalyticsUtility.gaModuleArticleTap(context, "module|" + topicsItem.featuredTopicsTag, null)
                    context.startActivity(ActivityTopic.getTopicTagIntent(context, topicList[i * 2].id,
                            topicList[i * 2].displayName))
                }
                topic2.setOnClickListener {
                    AnalyticsUtility.gaModuleArticleTap(context, "module|" + topicsItem.featuredTopicsTag, null)
                    context.startActivity(ActivityTopic.getTopicTagIntent(context, topicList[i * 2 + 1].id,
                            topicList[i * 2 + 1].displayName))
                }

                // Row background and divider colours are set in code for every row, overriding
                // whatever the row layout declares.
                topic1.setBackgroundColor(ContextCompat.getColor(context, R.color.standard_background_color))
                topic1.findViewById<View>(R.id.suggested_topic_divider).setBackgroundColor(ContextCompat.getColor(context, R.color.settings_divider_background))

                topic1.findViewById<TextView>(R.id.suggested_topic_name).text = topicList[i * 2].displayName
                topic1.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setTopic(topicList[i * 2].id, topicList[i * 2].displayName, screen, true)
                // The cast throws ClassCastException unless the hosting context is an
                // ActivityNavigation; the same holds for every row below.
                topic1.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setOnTopicFollowListener(context as ActivityNavigation)

                topic2.setBackgroundColor(ContextCompat.getColor(context, R.color.standard_background_color))
                topic2.findViewById<View>(R.id.suggested_topic_divider).setBackgroundColor(ContextCompat.getColor(context, R.color.settings_divider_background))

                topic2.findViewById<TextView>(R.id.suggested_topic_name).text = topicList[i * 2 + 1].displayName
                topic2.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setTopic(topicList[i * 2 + 1].id, topicList[i * 2 + 1].displayName, screen, true)
                topic2.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setOnTopicFollowListener(context as ActivityNavigation)

                topics.addView(v)

            }

            // The odd topic uses the single-row layout, so it spans the full width below the
            // pairs.
            if (other != null) {
                val v = View.inflate(context, R.layout.suggested_topic_item_view, null)

                v.setOnClickListener {
                    AnalyticsUtility.gaModuleArticleTap(context, "module|" + topicsItem.featuredTopicsTag, null)
                    context.startActivity(ActivityTopic.getTopicTagIntent(context, other.id,
                            other.displayName))
                }


                v.setBackgroundColor(ContextCompat.getColor(context, R.color.standard_background_color))
                v.findViewById<View>(R.id.suggested_topic_divider).setBackgroundColor(ContextCompat.getColor(context, R.color.settings_divider_background))

                v.findViewById<TextView>(R.id.suggested_topic_name).text = other.displayName
                v.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setTopic(other.id, other.displayName, screen, true)
                v.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setOnTopicFollowListener(context as ActivityNavigation)

                topics.addView(v)
            }

        } else {
            // On phones, each topic in the capped list gets its own row, in list order.
            for (item in topicList) {
                val v = View.inflate(context, R.layout.suggested_topic_item_view, null)

                // The lambda captures item, so each row opens its own topic whatever topicList
                // later holds.
                v.setOnClickListener {
                    AnalyticsUtility.gaModuleArticleTap(context, "module|" + topicsItem.featuredTopicsTag, null)
                    context.startActivity(ActivityTopic.getTopicTagIntent(context, item.id,
                            item.displayName))
                }


                v.setBackgroundColor(ContextCompat.getColor(context, R.color.standard_background_color))
                v.findViewById<View>(R.id.suggested_topic_divider).setBackgroundColor(ContextCompat.getColor(context, R.color.settings_divider_background))

                v.findViewById<TextView>(R.id.suggested_topic_name).text = item.displayName
                v.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setTopic(item.id, item.displayName, screen, true)
                v.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setOnTopicFollowListener(context as ActivityNavigation)

                topics.addView(v)
            }
        }

        // Reached only after rows were added to topics, which locks this instance against
        // rebinding.
        viewsAdded = true
    }

}
