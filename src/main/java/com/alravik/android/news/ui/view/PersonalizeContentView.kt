/*
 * Shows a horizontal strip of personalized content that displays a shimmer placeholder until
 * showContents supplies the items. Those items go to PersonalizeContentAdapter, with this view
 * passed as its click listener. Article, video and gallery clicks each open their matching
 * activity with an analytics string built from a tag and the item's 1-based position. The tag
 * stored by setAnalyticsTag is read by the scroll listener and by showContents, so it should be
 * set before content is shown. If it is not, the events contain "null". setTopic adds an optional
 * label that opens the topic screen.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.alravik.android.ads.getPlayerTypePromo
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.news.R
import com.alravik.android.news.adapter.PersonalizeContentAdapter
import com.alravik.android.news.adapter.PersonalizeContentAdapter.ContentClickListener
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.activity.ActivityVideo
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.AnalyticsUtility

import java.util.Locale

class PersonalizeContentView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
        ContentClickListener {

    private lateinit var recyclerView: RecyclerView
    lateinit var closeButton: ImageView
    // Reads and writes go straight to titleView, so assigning this property swaps which TextView
    // setTitle updates. The layout is not changed.
    var title: TextView
        get() = titleView
        set(title) {
            titleView = title
        }
    private lateinit var titleView: TextView
    private lateinit var topic: UnderlineTagTextView
    private lateinit var container: ShimmerFrameLayout
    // Stays null until setAnalyticsTag runs. String templates then render it as "null" in event
    // names.
    private var analyticsTag: String? = null

    init {
        View.inflate(context, R.layout.personalized_content, this)

        recyclerView = findViewById(R.id.content_rv)
        closeButton = findViewById(R.id.close)
        titleView = findViewById(R.id.title)
        topic = findViewById(R.id.topic)

        // Items scroll sideways, and the order is not reversed.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Idle is reached each time a drag or fling settles, so one swipe event is
                    // logged per finished scroll rather than per pixel.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        AnalyticsUtility.trackGenericEvent("module|$analyticsTag|swipe", context)
                    }
                }
            }
        )
        // The width fills the parent and the height wraps the strip's content.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        container = findViewById(R.id.shimmer)
        // The shimmer keeps running until showContents stops and hides it. A module that never
        // receives content keeps shimmering.
        container.startShimmerAnimation()
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setAnalyticsTag(tag: String) {
        analyticsTag = tag
    }

    // The label shows the topic's display name. Tapping it opens the topic screen with that
    // topic's id and name.
    fun setTopic(topic: FollowedTopic) {
        this.topic.text = topic.displayName
        this.topic.setOnClickListener { v ->
            val topicTagIntent = ActivityTopic.getTopicTagIntent(context, topic.id, topic.displayName)
            context.startActivity(topicTagIntent)
        }
        this.topic.visibility = VISIBLE
    }

    // Each call logs a module impression and installs a new adapter, replacing any earlier list
    // rather than appending to it. The same topic is passed to the adapter, along with this view
    // to receive clicks.
    fun showContents(contents: List<Content>, itemTypes: List<Int>, topic: FollowedTopic?) {
        AnalyticsUtility.trackGenericEvent("module|$analyticsTag", context)
        container.stopShimmerAnimation()
        container.visibility = GONE
        recyclerView.adapter =
                PersonalizeContentAdapter(
                    context,
                    contents,
                    itemTypes,
                    topic,
                    analyticsTag,
                    this
                )
        recyclerView.adapter?.notifyDataSetChanged()
    }

    // Only defers to the parent class, so behaviour matches FrameLayout.
    override fun setForegroundGravity(foregroundGravity: Int) {
        super.setForegroundGravity(foregroundGravity)
    }

    override fun onArticleClicked(article: Article, position: Int, analyticsTag: String?) {
        // Here analyticsTag is the parameter the adapter supplies, not the field. For example, tag
        // "news" at position 0 gives "module|news|[1]". Locale.US keeps the digits ASCII on every
        // device locale.
        val analytics = String.format(Locale.US, "module|$analyticsTag|[%d]", position + 1)
        // The article id, a fixed "top stories" label and the analytics string are what the
        // standalone article screen receives.
        val personalizeModuleLaunchIntent = ActivityStandaloneNews.getPersonalizeModuleLaunchIntent(context, article.id, "top stories", analytics)
        context.startActivity(personalizeModuleLaunchIntent)
    }

    override fun onVideoClicked(video: Video, position: Int, analyticsTag: String?) {
        val analytics = String.format(Locale.US, "module|$analyticsTag|[%d]", position + 1)
        val classification = video.classification
        // The section comes from the video's classification and is passed on to the video screen
        // together with the player type for promos.
        val section = classification.section

        val personalizeModuleVideoIntent =
            ActivityVideo.getExternalIntentForPersonalizeModule(
                context,
                video,
                section,
                -1,
                null,
                analytics,
                getPlayerTypePromo(context)
            )
        context.startActivity(personalizeModuleVideoIntent)
    }

    override fun onGalleryClicked(gallery: AssetGallery, position: Int, analyticsTag: String?) {
        val analytics = String.format(Locale.US, "module|$analyticsTag|[%d]", position + 1)
        // The isTablet resource decides the screen. Tablets open the standard gallery and other
        // devices open the vertical gallery, both with the same arguments.
        val launchIntent: Intent = if (context.resources.getBoolean(R.bool.isTablet)) ActivityGallery.getLaunchIntentForPersonalizeModule(context, gallery, -1, null, analytics) else ActivityVerticalGallery.createPersonalizedModuleGalleryIntent(context, gallery, -1, null, analytics)
        context.startActivity(launchIntent)
    }
}
