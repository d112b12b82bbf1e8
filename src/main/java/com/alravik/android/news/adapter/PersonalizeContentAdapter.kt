/*
 * Binds a RecyclerView of personalized news rows, where the parallel itemTypes list decides each
 * row's layout: a content card, an add-topic follow card or a "more from local" end card. The row
 * count comes only from itemTypes, but content rows read contents at the same position, so
 * contents must have an entry at every position whose type is neither of the two card types. The
 * follow card wires a FollowTopicButton to the listener taken from the context when it is an
 * ActivityNavigation. The end card picks the local property whose site code occurs most often in
 * contents, then offers to open its app or its store page. Taps on content cards go to
 * ContentClickListener, chosen by content type.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity
import com.alravik.android.news.ui.view.FollowTopicButton
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.IconButton
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.FrontUtils

/**
 * Adapter to handle populating custom recyclerview items
 * Provides a custom Listener using ContentClickListener to handle click events
 */
class PersonalizeContentAdapter(private val context: Context,
                                private val contents: List<Content>,
                                private val itemTypes: List<Int>,
                                private val topic: FollowedTopic?,
                                private val analyticsTag: String?,
                                private val contentClickListener: ContentClickListener?
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Stays null unless the init block finds an ActivityNavigation context; it is handed unchanged
   * to every follow button bound.
   */
  private var onTopicFollowedListener: ManageFollowTopicsActivity.OnTopicFollowListener? = null

  /**
   * Values expected in itemTypes; onCreateViewHolder inflates the content-card layout for any
   * other value.
   */
  companion object {
    const val VIEW_TYPE_STANDARD = 0
    const val VIEW_TYPE_ADD_TOPIC = 1
    const val VIEW_TYPE_MORE_FROM_LOCAL = 2
  }

  init {
    if (context is ActivityNavigation) {
      onTopicFollowedListener = context
    }
  }

  /**
   * Each callback gets the content cast to its concrete type, the holder's adapter position at tap
   * time and this adapter's analyticsTag.
   */
  interface ContentClickListener {
    fun onArticleClicked(article: Article, position: Int, analyticsTag: String?)
    fun onGalleryClicked(gallery: AssetGallery, position: Int, analyticsTag: String?)
    fun onVideoClicked(video: Video, position: Int, analyticsTag: String?)
  }

  /**
   * Counts, per local property site code, the contents whose site code maps to a property, then
   * returns the property with the highest count. For site codes A, A, B the counts are A=2 and
   * B=1, so A's property is returned. Because the comparison is strict, a tie keeps whichever
   * entry HashMap iteration yields first, and that order is not fixed. It returns null when
   * contents is empty or no content maps to a property. Every end-card bind rescans all contents.
   */
  private fun getMaxLocalProperty(): LocalProperty? {
    val maxCountMap = HashMap<String, Int>()
    val config = LocalPropertiesConfiguration.getLocalPropsConfig(context)
    for (index in 0 until contents.size) {
      val localProperty = config.getLocalPropertyBySiteCode(contents[index].siteCode)
      if (localProperty != null) {
        // A missing key makes the safe call yield null, so the elvis operator starts the count at
        // 1.
        maxCountMap[localProperty.siteCode] = (maxCountMap[localProperty.siteCode]?.plus(1)) ?: 1
      }
    }
    var foundEntry: MutableMap.MutableEntry<String, Int>? = null
    for (entry in maxCountMap.entries) {
      if (foundEntry == null) {
        foundEntry = entry
      } else if (entry.value > foundEntry.value) {
        foundEntry = entry
      }
    }
    // The winning key is the property's own site code, so it is looked up again to return the
    // property object.
    return foundEntry?.let { config.getLocalPropertyBySiteCode(it.key) }
  }

  /**
   * All three layouts are wrapped in MyViewHolder; the card layouts are read by onBindViewHolder
   * through findViewById on itemView.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = when (viewType) {
      VIEW_TYPE_STANDARD ->
        LayoutInflater.from(parent.context).inflate(R.layout.personalized_content_item, parent, false)
    VIEW_TYPE_ADD_TOPIC ->
      LayoutInflater.from(parent.context).inflate(R.layout.personalized_content_add_topic, parent, false)
    VIEW_TYPE_MORE_FROM_LOCAL ->
      LayoutInflater.from(parent.context).inflate(R.layout.personalized_content_more_from_local, parent, false)
      else -> LayoutInflater.from(parent.context).inflate(R.layout.personalized_content_item, parent, false)
    }
    return MyViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (itemTypes[position] == VIEW_TYPE_ADD_TOPIC) { // Add topic button card
      val button = holder.itemView.findViewById<FollowTopicButton>(R.id.follow_topic_button)
      // Without a topic id and display name, only the button is hidden, and the method returns
      // before the name view or listener is touched.
      if (topic?.id == null || topic.displayName == null) {
        button.visibility = View.INVISIBLE
        return
      }
      val topicName = holder.itemView.findViewById<UnderlineTagTextView>(R.id.topic)
      topicName.text = topic.displayName
      topicName.setOnClickListener {
          val intent = ActivityTopic.getTopicTagIntent(context, topic.id, topic.displayName)
          context.startActivity(intent)
      }
      // The tracking string is "module|tag|name"; with analyticsTag "front" and name "Sports" it
      // is "module|front|Sports".
      button.setTopic(topic?.id, topic?.displayName,
              "module|" + analyticsTag + "|" + topic?.displayName, true)
      button.setOnTopicFollowListener(onTopicFollowedListener)
      button.visibility = View.VISIBLE
    } else if (itemTypes[position] == VIEW_TYPE_MORE_FROM_LOCAL) { // More from local button card
      val moreFrom = holder.itemView.findViewById<TextView>(R.id.more_from_publication)
      val moreFromImage = holder.itemView.findViewById<ImageView>(R.id.more_from_arrow)

      // Recomputed on every bind, so the card follows the current contents list.
      val maxProperty = getMaxLocalProperty()
      if (maxProperty == null) {
        moreFrom.visibility = View.INVISIBLE
        moreFromImage.visibility = View.INVISIBLE
      } else {
        moreFrom.visibility = View.VISIBLE
        moreFromImage.visibility = View.VISIBLE
        // Checked once per bind; the click listener below reuses this value rather than asking the
        // package manager again.
        val isAppInstalled = hasLocalPropertyApp(maxProperty)
        if (isAppInstalled) {
          // Night mode uses the prominent text color for the link and white for the arrow;
          // otherwise both use usat_blue. The installed and not-installed branches differ only in
          // the string and link text.
          moreFrom.text = if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.local_prop_end_card_installed),
                    "Launch the App", R.color.standard_prominent_text_color)
          } else {
            FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.local_prop_end_card_installed),
                    "Launch the App", R.color.usat_blue)
          }
          if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            moreFromImage.setColorFilter(ContextCompat.getColor(context, R.color.white))
          } else {
            moreFromImage.setColorFilter(ContextCompat.getColor(context, R.color.usat_blue))
          }
        } else {
          moreFrom.text = if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.local_prop_end_card),
                            "Download the App", R.color.standard_prominent_text_color)
          } else {
            FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.local_prop_end_card),
                            "Download the App", R.color.usat_blue)
          }
          if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            moreFromImage.setColorFilter(ContextCompat.getColor(context, R.color.white))
          } else {
            moreFromImage.setColorFilter(ContextCompat.getColor(context, R.color.usat_blue))
          }
        }

        moreFrom.setOnClickListener {
          if (isAppInstalled) {
            AnalyticsUtility.trackNearbyNewsMoreStoriesOpen(context)
          } else {
            AnalyticsUtility.trackNearbyNewsMoreStoriesDownload(context)
          }
          val appId = maxProperty.appId
          if (!appId.isNullOrEmpty()) {
            var intent = context.packageManager.getLaunchIntentForPackage(appId)
            if (intent == null) {
              intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId"))
            }
            context.startActivity(intent)
          }
        }
      }
    } else {
      val article = contents[position]
      // Maps the content for a topic front with the light theme; title, image, image URL and
      // content-type icon come from this model.
      val viewModel = FrontContentViewModel.Mapper.map(article, null, null, context, FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.TOPIC, "4_3")

      val vh = holder as MyViewHolder

      vh.headline?.text = viewModel.title
      val siteCode = ApplicationConfiguration.getAppConfig(context).siteCode
      // The publication label is shown only on the USAT app, for content from a different site.
      // The label is hidden first, so a recycled holder does not keep showing an earlier label.
      vh.label?.visibility = View.GONE
      if (siteCode != article.siteCode && siteCode == "USAT") {
        val config = LocalPropertiesConfiguration.getLocalPropsConfig(context)
        val localProperty = config.getLocalPropertyBySiteCode(article.siteCode)
        if (localProperty != null) {
          vh.label?.text = localProperty.publicationName
          vh.label?.visibility = View.VISIBLE
        }
      }
      // If there is no Image, the container is hidden first; the URL overload shows it again only
      // for a non-blank URL, so a recycled holder never keeps an empty frame.
      if (viewModel.image != null) {
        setImage(viewModel.image, vh.image, vh.imageContainer)
      } else {
        vh.imageContainer?.visibility = View.GONE
        setImage(viewModel.imageUrl, vh.image, vh.imageContainer)
      }
      // NO_ICON hides the icon view; any other value is treated as a drawable resource id.
      if (viewModel.contentTypeIcon == FrontContentViewModel.NO_ICON) {
        vh.contentType?.visibility = View.GONE
      } else {
        vh.contentType?.visibility = View.VISIBLE
        vh.contentType?.setImageResource(viewModel.contentTypeIcon)
      }



      // The position is read when the tap happens, so it follows later moves of the row. The
      // content type chooses which cast and callback run; other types, or a null listener, make
      // the tap do nothing.
      holder.itemView.setOnClickListener {
        if (contentClickListener != null) {
          when (article.contentType) {
            Content.ContentType.TEXT -> contentClickListener.onArticleClicked(article as Article, holder.getAdapterPosition(), analyticsTag)
            Content.ContentType.VIDEO -> contentClickListener.onVideoClicked(article as Video, holder.getAdapterPosition(), analyticsTag)
            Content.ContentType.PHOTOS -> contentClickListener.onGalleryClicked(article as AssetGallery, holder.getAdapterPosition(), analyticsTag)
            else -> { }
          }
        }
      }
    }
  }

  /**
   * Layout choice follows itemTypes alone, not the class of the content at that position.
   */
  override fun getItemViewType(position: Int): Int {
    return itemTypes[position]
  }

  /**
   * Rows of all three types are counted here, so contents may be shorter than itemTypes only where
   * card rows sit.
   */
  override fun getItemCount(): Int {
    return itemTypes.size
  }

  /**
   * A null string, or one made only of characters up to a space, returns without touching the
   * container; callers that need it hidden must hide it first.
   */
  fun setImage(image: String?, imageView: FlexGlideImageView?, imageContainer: FrameLayout?) {
    if (image == null || image.trim { it <= ' ' } == "") {
      return
    }
    imageContainer?.visibility = View.VISIBLE
    imageView?.setImageUrl(image)
  }

  /**
   * Unlike the URL overload, this one also hides the container when there is no image.
   */
  fun setImage(image: Image?, imageView: FlexGlideImageView?, imageContainer: FrameLayout?) {
    if (image == null) {
      imageContainer?.visibility = View.GONE
    } else {
      imageContainer?.visibility = View.VISIBLE
      imageView?.setImage(image)
    }
  }

  /**
   * Returns true when the package manager finds a package named by appId and false on
   * NameNotFoundException; any other exception propagates to the caller.
   */
  fun hasLocalPropertyApp(localProperty: LocalProperty): Boolean {
    try {
      val appId = localProperty.appId
      val pm = context.packageManager
      pm.getPackageInfo(appId, 0)
    } catch (e: PackageManager.NameNotFoundException) {
      return false
    }

    return true
  }

  /**
   * Shared by all three view types; each field is null when the inflated layout has no view with
   * that id, which is why every use goes through a safe call.
   */
  private class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageContainer: FrameLayout? = view.findViewById(R.id.image_container)
    val label: TextView? = view.findViewById(R.id.label)
    val headline: TextView? = view.findViewById(R.id.headline)
    val image: FlexGlideImageView? = view.findViewById(R.id.image)
    val contentType: IconButton? = view.findViewById(R.id.content_type_image)
  }

}
