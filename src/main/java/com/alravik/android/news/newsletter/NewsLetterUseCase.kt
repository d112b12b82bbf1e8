/*
 * Holds the app-wide list of newsletter configs and picks which ones a given front should show.
 * loadNewsletterDetails fetches newsletter details, and its listener copies names and descriptions
 * into the app config's newsletter entries before publishing them in configsLiveData. insert reads
 * the published list and keeps only entries that are enabled, target the front, fall inside their
 * date window and are not in the stored subscriptions. Until a load has published, insert returns
 * null.
 */
package com.alravik.android.news.newsletter

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.impl.NewsLettersResponse
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.PreferencesManager

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

object NewsLetterUseCase {
    /**
     * Written only by NewsLetterDetailsListener; setting value requires the main thread, so the
     * load callback must arrive there.
     */
    val configsLiveData = MutableLiveData<List<NewsLetterConfig>>()


    /**
     * Returns null when nothing is loaded yet, or a list that may be empty. Subscriptions come
     * from a comma-separated preference written by NewsLetterViewModel.saveStatus.
     */
    fun insert(context: Context, front: String): List<NewsLetterConfig>? {
        configsLiveData.value?.let {
            val subscriptions: List<String> = PreferencesManager.getNewsLetterSubscriptions(context).split(",")
            val today = Calendar.getInstance().time
            val items = ArrayList<NewsLetterConfig>()
            it.forEach { config ->
                if (matchingNewsLetter(config, front, subscriptions, today))
                    items.add(config)
            }
            return items
        }
        return null
    }

    /**
     * The front is lowercased before lookup, so fronts in configs must be stored lowercase. With
     * start yesterday and end tomorrow it matches. A start later today still matches through
     * isSameDate, while an end earlier today fails because end must be after now.
     */
    internal fun matchingNewsLetter(config: NewsLetterConfig,
                                    front: String,
                                    subscriptions: List<String>,
                                    today: Date): Boolean {
        if (config.fronts.contains(front.lowercase()) &&
            config.enabled) {
            val start = config.start
            val end = config.end
            val notSubscribed = !subscriptions.contains(config.prefKey())
            return notSubscribed &&
                ((start==null) || (isSameDate(start, today) || start.before(today))) &&
                (end==null || end.after(today))
        }
        return false
    }

    /**
     * Compares calendar days in the default time zone, so the time of day is ignored.
     */
    private fun isSameDate(date: Date, today: Date): Boolean {
        val format = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        return format.format(date)==format.format(today)
    }

    /**
     * Returns nothing; results appear later in configsLiveData, or only in the log on error.
     */
    fun loadNewsletterDetails(url: String, context: Context) {
        NewsContent.loadNewsLetters(url,
            NewsLetterDetailsListener(
                context
            )
        )
    }

    internal class NewsLetterDetailsListener(context: Context):
        ContentRetrievalListener<NewsLettersResponse> {
        /**
         * A weak reference lets the Context be collected while the request is pending; if it has
         * been collected, the response is dropped.
         */
        val ref = WeakReference<Context>(context)

        override fun onResponse(data: NewsLettersResponse?) {
            ref.get()?.let {
                val appConfig = ApplicationConfiguration.getAppConfig(it)
                // Configs without a matching listCode in the response keep whatever title,
                // description and newsletter they already had.
                val newConfigs = appConfig.getNewsLetterConfigs()
                newConfigs.forEach { config ->
                    val detailsList = data?.response?.lists
                    val detail = detailsList?.firstOrNull {
                        it.listCode==config.listCode
                    }

                    if (detail != null) {
                        // The title is built to contain newsletterName, which highlightedTitle
                        // needs to find and colour it.
                        config.title = "Sign Up for the ${detail.newsletterName} newsletter"
                        config.description = detail.shortDescription
                        config.newsletter = detail.newsletterName
                    }
                }
                configsLiveData.value = newConfigs
            }
        }

        override fun onError(e: Exception?) {
            e?.printStackTrace()
        }
    }
}
