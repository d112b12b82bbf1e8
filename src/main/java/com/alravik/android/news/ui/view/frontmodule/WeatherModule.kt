/*
 * Shows the current conditions for the selected weather location in one reused TextView. Every
 * getView and update call reloads through updateWeather, which cancels any request still running.
 * The response writes the location name, temperature and phrase into the view. A tap reaches
 * onWeatherClicked only when the listener is a SectionNewsListClickListener.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.loadWeatherCurrentConditions
import com.alravik.android.content.news.weather.entities.CurrentConditions
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.news.utils.formatTemperature
import com.alravik.android.news.utils.getSelectedWeatherLocation

/**
 * The weather module of a front: the current conditions of the selected weather location; a tap
 * opens the weather screen.
 */
class WeatherModule(context: Context, listener: NewsListFragment.NewsListClickListener?) : Front.FrontModule(listener) {

    /**
     * Keeps the application context, not the one passed in, for preferences, URLs and formatting.
     */
    private val context = context.applicationContext
    private var view: TextView? = null
    private var request: CancelableRequest? = null

    override fun getView(parent: ViewGroup): View {
        val shown = view ?: TextView(parent.context).also {
            it.textSize = 18f
            it.setPadding(32, 24, 32, 24)
            it.setOnClickListener { v ->
                (newsListClickListener as? SectionNewsListFragment.SectionNewsListClickListener)?.onWeatherClicked(v)
            }
            view = it
        }
        (shown.parent as? ViewGroup)?.removeView(shown)
        updateWeather()
        return shown
    }

    override fun getType(): Type = Type.WEATHER

    override fun update(context: Context) = updateWeather()

    /** Loads the selected location's conditions again (a location may have been picked since). */
    fun updateWeather() {
        val location = getSelectedWeatherLocation(context)
        if (location == null) {
            // With no location, a prompt is shown and no request is made.
            view?.text = "Weather: add a location"
            return
        }
        // Cancelling first keeps an older response from overwriting a newer one.
        request?.cancel()
        request = loadWeatherCurrentConditions(UrlProducer.produceWeatherUrl(context, location.key, "current"),
            ContentRetriever.CachePolicy.PREFER_FRESH, object : ContentRetrievalListener<Array<CurrentConditions>> {
                override fun onResponse(data: Array<CurrentConditions>) {
                    // An empty conditions array shows just the location name. A null phrase
                    // becomes empty, which leaves trailing spaces.
                    view?.text = data.firstOrNull()?.let { "${location.fullName}  ${formatTemperature(context, it.temperature)}  ${it.phrase ?: ""}" }
                        ?: location.fullName
                }

                override fun onError(e: Exception) {
                    // On error only the location name is shown.
                    view?.text = location.fullName
                }
            })
    }
}
