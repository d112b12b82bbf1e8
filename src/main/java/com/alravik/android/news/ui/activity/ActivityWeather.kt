/*
 * Builds its views in code inside the shared fragment host layout. onResume reloads the location
 * choices into the picker and selects the saved one, which triggers the picker's listener. That
 * listener saves the choice and calls load, which cancels the previous location's requests and
 * starts four new ones. Each response reaches its view through shown, which drops it once the
 * screen is finishing. Coming back from the locations editor runs onResume again, so edits there
 * show at once.
 */
package com.alravik.android.news.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.loadWeatherCurrentConditions
import com.alravik.android.content.news.loadWeatherDailyForecasts
import com.alravik.android.content.news.loadWeatherHourlyForecasts
import com.alravik.android.content.news.loadWeatherRadarImages
import com.alravik.android.content.news.weather.entities.CurrentConditions
import com.alravik.android.content.news.weather.entities.DailyForecasts
import com.alravik.android.content.news.weather.entities.HourlyForecast
import com.alravik.android.content.news.weather.entities.Location
import com.alravik.android.content.news.weather.entities.RadarImages
import com.alravik.android.content.ui.GlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.news.utils.formatTemperature
import com.alravik.android.news.utils.getWeatherLocationChoices

/**
 * The weather of the selected location (the live location first, when location is allowed, then
 * the saved ones): current conditions, hourly and daily forecasts and the latest radar image.
 */
class ActivityWeather : BaseActivity() {

    private lateinit var picker: Spinner
    private lateinit var current: TextView
    private lateinit var hourly: TextView
    private lateinit var daily: TextView
    private lateinit var radar: GlideImageView
    /**
     * Every request started for the shown location, so a new selection or onDestroy can cancel
     * them all.
     */
    private val requests = ArrayList<CancelableRequest>()
    /**
     * Matches the picker's adapter entry for entry, since the listener indexes it by the picked
     * position; onResume sets both together.
     */
    private var locations: List<Location> = emptyList()

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle("Weather")
        val column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(32, 16, 32, 16)
        picker = Spinner(this)
        val edit = Button(this)
        edit.text = "Edit locations"
        edit.setOnClickListener { startActivity(Intent(this, ActivityWeatherLocations::class.java)) }
        current = TextView(this)
        current.textSize = 22f
        hourly = TextView(this)
        daily = TextView(this)
        radar = GlideImageView(this)
        for (view in listOf(picker, edit, current, hourly, daily)) {
            column.addView(view)
        }
        // Full width, with a fixed height of 600 px.
        column.addView(radar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600))
        val scroll = ScrollView(this)
        scroll.addView(column)
        (findViewById<View>(R.id.fragment_host) as android.view.ViewGroup).addView(scroll)
        picker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is saved so the same entry is picked next time; onResume clamps it
                // if the list has shrunk since.
                PreferencesManager.setSelectedWeatherLocation(this@ActivityWeather, position)
                load(locations[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onResume() {
        super.onResume()
        locations = getWeatherLocationChoices(this)
        // With no locations the message is shown, and nothing is selected or loaded.
        current.text = if (locations.isEmpty()) getString(R.string.error_message_weather_no_locations) else ""
        picker.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, locations.map { it.fullName })
        if (locations.isNotEmpty()) {
            // A saved position beyond the list is clamped to the last entry: with 3 locations, a
            // saved 4 selects 2.
            picker.setSelection(PreferencesManager.getSelectedWeatherLocation(this).coerceIn(0, locations.size - 1))
        }
    }

    override fun onDestroy() {
        requests.forEach { it.cancel() }
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun load(location: Location) {
        // Older requests are cancelled first, so a late response for the previous location cannot
        // overwrite the new one.
        requests.forEach { it.cancel() }
        requests.clear()
        val key = location.key
        val policy = ContentRetriever.CachePolicy.PREFER_FRESH
        // Only the first entry of the conditions array is shown; an empty array clears the text.
        requests += loadWeatherCurrentConditions(UrlProducer.produceWeatherUrl(this, key, "current"), policy,
            shown { conditions: Array<CurrentConditions> ->
                current.text = conditions.firstOrNull()?.let {
                    "${formatTemperature(this, it.temperature)} ${it.phrase ?: ""}\nFeels like ${formatTemperature(this, it.feelsLike)} · Humidity ${it.humidity}% · " +
                            "Wind ${it.windDirection ?: ""} ${it.windSpeed} mph"
                } ?: ""
            })
        // One line per hour under an "Hourly" heading: time, temperature, phrase and chance of
        // precipitation.
        requests += loadWeatherHourlyForecasts(UrlProducer.produceWeatherUrl(this, key, "hourly"), policy,
            shown { hours: Array<HourlyForecast> ->
                hourly.text = hours.joinToString("\n", "Hourly\n") {
                    "${it.time}  ${formatTemperature(this, it.temperature)}  ${it.phrase ?: ""}  ${it.precipitationChance}%"
                }
            })
        // One line per day under a "Daily" heading, with the high and low joined by a slash.
        requests += loadWeatherDailyForecasts(UrlProducer.produceWeatherUrl(this, key, "daily"), policy,
            shown { forecasts: DailyForecasts ->
                daily.text = forecasts.days.joinToString("\n", "Daily\n") {
                    "${it.date}  ${formatTemperature(this, it.high)}/${formatTemperature(this, it.low)}  ${it.phrase ?: ""}  ${it.precipitationChance}%"
                }
            })
        // Only the last image of the radar set is shown; an empty set leaves the view as it was.
        requests += loadWeatherRadarImages(UrlProducer.produceWeatherUrl(this, key, "radar"), policy,
            shown { images: RadarImages -> images.images.lastOrNull()?.let { radar.setImageUrl(it) } })
    }

    /** A listener that shows a response unless the screen is going away; errors leave it blank. */
    private fun <T> shown(show: (T) -> Unit) = object : ContentRetrievalListener<T> {
        override fun onResponse(data: T) {
            if (!isFinishing) {
                show(data)
            }
        }

        override fun onError(e: Exception) {}
    }
}
