/*
 * Each location fix from LocationUtility becomes a weather search URL, and the first search result
 * is stored as the live weather location. The top-level functions then build the choice list from
 * that live entry plus the saved locations, and pick the selected entry by its stored index.
 * formatTemperature converts feed temperatures to the unit chosen in settings.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.loadWeatherSearchResults
import com.alravik.android.content.news.weather.entities.Location
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.location.LocationUtility

/**
 * Turns each location fix into the weather location there (the first result of a weather
 * location search by "lat,long") and keeps it as the live weather location.
 */
class WeatherLocationUpdateUtility @JvmOverloads constructor(
    context: Context,
    private val listener: WeatherLocationResponseListener? = null
) : LocationUtility.LocationUpdateListener {

    /**
     * Receives one call per location fix: true only when the search returned a location and it was
     * stored, false on an empty result or a load error.
     */
    interface WeatherLocationResponseListener {
        fun onLocationUpdateResponse(success: Boolean)
    }

    /**
     * The application context is kept rather than the caller's, so an instance held by
     * LocationUtility does not keep an activity alive.
     */
    private val context = context.applicationContext

    override fun onLocationUpdate(latLong: DoubleArray, location: android.location.Location?) {
        // latLong[0] is latitude and latLong[1] longitude; each is narrowed to Float before being
        // printed, so the query carries fewer digits than the fix.
        val url = UrlProducer.produceWeatherSearchUrl(context, latLong[0].toFloat().toString() + "," + latLong[1].toFloat())
        loadWeatherSearchResults(url, object : ContentRetrievalListener<Array<Location>> {
            override fun onResponse(result: Array<Location>) {
                // An empty result array leaves the previously stored live location unchanged.
                val found = result.firstOrNull()
                if (found != null) {
                    PreferencesManager.setLastLiveWeatherLocation(context, found)
                }
                listener?.onLocationUpdateResponse(found != null)
            }

            // A failed load never touches the stored location; it only reports false.
            override fun onError(error: Exception) {
                listener?.onLocationUpdateResponse(false)
            }
        })
    }
}

/**
 * The locations the weather screens offer: the live location first (when location is allowed and
 * one was found), then the saved ones.
 */
fun getWeatherLocationChoices(context: Context): List<Location> {
    // Without location permission the stored live location is left out of the list, although it
    // stays saved.
    val live = if (PermissionsUtility.hasLocationPermissions(context)) PreferencesManager.getLastLiveWeatherLocation(context) else null
    // The live entry, when present, is always at index 0, so the saved locations start at index 1
    // in that case and at index 0 otherwise.
    return listOfNotNull(live) + PreferencesManager.getWeatherLocations(context)
}

/** The chosen one of [getWeatherLocationChoices], or null when there is none. */
fun getSelectedWeatherLocation(context: Context): Location? {
    val choices = getWeatherLocationChoices(context)
    // The stored index points into the combined list, so its meaning depends on whether the live
    // entry is included; an out-of-range index falls back to the first choice, and an empty list
    // gives null.
    return choices.getOrNull(PreferencesManager.getSelectedWeatherLocation(context)) ?: choices.firstOrNull()
}

/** The settings' temperature unit preference ("F" or "C"), as settings_config keys it. */
private const val WEATHER_TEMP_KEY = "Preferences.WEATHER_TEMP"

/**
 * A temperature of the weather feeds (Fahrenheit) in the unit the reader chose in settings, with
 * its degree sign: 62 gives "62°", or "17°" in Celsius.
 */
fun formatTemperature(context: Context, fahrenheit: Int): String {
    // Any stored value other than "C", including no value at all, keeps Fahrenheit.
    val celsius = PreferencesSynchKeeper.getStringPreference(context, WEATHER_TEMP_KEY) == "C"
    // For Celsius, (f - 32) * 5 is computed in Int and then divided by 9.0 and rounded: for 62, 30
    // * 5 = 150, and 150 / 9.0 = 16.67, which rounds to 17.
    return (if (celsius) Math.round((fahrenheit - 32) * 5 / 9.0).toInt() else fahrenheit).toString() + "°"
}
