package com.alravik.android.news.piano

import android.app.Activity
import android.content.Context
import android.util.Log
import android.webkit.WebView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.piano.entities.InlineTemplateConfig
import com.alravik.android.news.ui.view.model.ArticleViewModel
import com.alravik.android.news.ui.view.model.NewsListViewModel
import io.piano.android.composer.Composer
import io.piano.android.composer.listeners.ExceptionListener
import io.piano.android.composer.listeners.ShowTemplateListener
import io.piano.android.composer.model.ExperienceRequest

/**
 * Piano Composer inline templates on fronts and articles. A section front view starts the fronts
 * experience; an inline module item, when bound, asks Composer for its template and shows it in
 * the item's web view.
 */
object PianoUtil {

    private const val TAG = "PianoUtil"
    private const val TAG_FRONTS = "fronts"
    private const val TAG_ARTICLE = "article"
    /** The article page's row type of the inline template (PhoneArticleAdapter). */
    private const val VIEW_TYPE_ARTICLE_INLINE = 108

    /** The url of the section front last viewed, the page the fronts templates are asked for. */
    private var frontUrl: String? = null

    /**
     * The list position of an inline template on this device, or -1 when the template is off
     * (itself or Piano as a whole).
     */
    @JvmStatic
    fun getInlinePosition(context: Context, config: InlineTemplateConfig): Int {
        val piano = ApplicationConfiguration.getAppConfig(context).pianoConfig
        return if (piano.enabled && config.enabled)
            config.getPosition(context.resources.getBoolean(R.bool.isTablet)) else -1
    }

    @JvmStatic
    fun onSectionFrontView(activity: Activity, url: String?) {
        frontUrl = url
        val piano = ApplicationConfiguration.getAppConfig(activity).pianoConfig
        if (piano.enabled && piano.fronts.enabled) {
            runExperience(activity, url, TAG_FRONTS)
        }
    }

    @JvmStatic
    fun bindInlineModuleFront(activity: Activity) {
        if (getInlinePosition(activity, ApplicationConfiguration.getAppConfig(activity).pianoConfig.fronts) >= 0) {
            runExperience(activity, frontUrl, TAG_FRONTS)
        }
    }

    /**
     * Puts the fronts' inline template row (of the given view type) into a front's items at its
     * position, when the template is on and the front reaches that far.
     */
    @JvmStatic
    fun addInlineModuleFronts(context: Context, items: MutableList<NewsListViewModel.NewsListItem>, viewType: Int) {
        val position = getInlinePosition(context, ApplicationConfiguration.getAppConfig(context).pianoConfig.fronts)
        if (position >= 0 && position <= items.size) {
            items.add(position, NewsListViewModel.NewsListItem(viewType))
        }
    }

    /** Puts the article's inline template row into the article's items at its position, as on fronts. */
    @JvmStatic
    fun addInlineModuleArticles(context: Context, items: MutableList<ArticleViewModel.ArticleItem>) {
        val position = getInlinePosition(context, ApplicationConfiguration.getAppConfig(context).pianoConfig.content)
        if (position >= 0 && position <= items.size) {
            items.add(position, ArticleViewModel.ArticleItem(VIEW_TYPE_ARTICLE_INLINE))
        }
    }

    @JvmStatic
    fun bindInlineModuleArticle(activity: Activity) {
        if (getInlinePosition(activity, ApplicationConfiguration.getAppConfig(activity).pianoConfig.content) >= 0) {
            runExperience(activity, activity.intent?.dataString, TAG_ARTICLE)
        }
    }

    private fun runExperience(activity: Activity, url: String?, tag: String) {
        val request = ExperienceRequest.Builder().url(url).tag(tag).build()
        Composer.getInstance().getExperience(request,
            ShowTemplateListener { templateUrl ->
                if (!activity.isFinishing) {
                    activity.findViewById<WebView>(R.id.webview)?.loadUrl(templateUrl)
                }
            },
            ExceptionListener { e -> Log.d(TAG, "No $tag template: ${e.message}") })
    }
}
