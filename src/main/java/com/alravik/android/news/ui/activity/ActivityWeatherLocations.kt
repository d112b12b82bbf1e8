/*
 * Hosts the locations list fragment and adds it only when the host has none, so a recreated screen
 * keeps the restored fragment. Search takes two steps: onSearchRequested asks for a name, then
 * search fetches the matching locations and lists them in a dialog. pick then starts this same
 * activity with the chosen location in an extra. Because of the single-top flag, the running
 * instance receives it in onNewIntent. When coarse location is allowed, the permission result is
 * passed on to the fragment.
 */
package com.alravik.android.news.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.UsatContent
import com.alravik.android.content.news.weather.entities.Location
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.fragment.FragmentWeatherLocations
import com.alravik.android.news.utils.PermissionsUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.UrlProducer

/**
 * The reader's weather locations (FragmentWeatherLocations): search adds one, picked from the
 * locations found for a name, handed back to the list as StringTags.SEARCH_RESULTS.
 */
class ActivityWeatherLocations : BaseActivity() {

    private lateinit var fragment: FragmentWeatherLocations

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle("Weather locations")
        // Reuses a fragment restored after recreation. commitNow makes a new one exist before
        // onCreate returns, since onPermissionResult calls into it through this field.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_host) as? FragmentWeatherLocations
            ?: FragmentWeatherLocations().also {
                supportFragmentManager.beginTransaction().replace(R.id.fragment_host, it).commitNow()
            }
    }

    /** A location picked from search comes back here (single top), for the list's onResume. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would keep returning the launching intent, and the picked
        // location would not be seen.
        setIntent(intent)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun displayTooManyLocationsError() {
        Toast.makeText(this, "You can keep at most 10 locations. Remove one to add another.", Toast.LENGTH_LONG).show()
    }

    override fun onPermissionResult(permission: String, result: PermissionsUtility.PermissionState) {
        super.onPermissionResult(permission, result)
        // Only a grant of coarse location is passed on; a denial or any other permission stops at
        // the base class.
        if (permission == Manifest.permission.ACCESS_COARSE_LOCATION && result == PermissionsUtility.PermissionState.ALLOWED) {
            fragment.onLocationPermissionGranted()
        }
    }

    /** Asks for a place name, then offers the locations found for it. */
    override fun onSearchRequested(): Boolean {
        val input = EditText(this)
        AlertDialog.Builder(this)
            .setTitle(R.string.error_message_weather_add_location_by_search)
            .setView(input)
            .setPositiveButton(R.string.okay_button) { _, _ -> search(input.text.toString().trim()) }
            .setNegativeButton(R.string.cancel_button_label, null)
            .show()
        return true
    }

    private fun search(query: String) {
        // A blank name sends no request.
        if (query.isEmpty()) {
            return
        }
        UsatContent.loadWeatherSearchResults(UrlProducer.produceWeatherSearchUrl(this, query),
            object : ContentRetrievalListener<Array<Location>> {
                override fun onResponse(results: Array<Location>) {
                    // A result that arrives after the screen began finishing is dropped.
                    if (isFinishing) {
                        return
                    }
                    // No matches shows the unknown-location message instead of an empty list.
                    if (results.isEmpty()) {
                        Toast.makeText(this@ActivityWeatherLocations, R.string.dialog_weather_cannot_access_location_message_unknown, Toast.LENGTH_LONG).show()
                        return
                    }
                    AlertDialog.Builder(this@ActivityWeatherLocations)
                        .setItems(results.map { it.fullName }.toTypedArray()) { _, which -> pick(results[which]) }
                        .show()
                }

                override fun onError(e: Exception) {
                    if (!isFinishing) {
                        // Any failed request shows the network message, unless the screen is
                        // finishing.
                        Toast.makeText(this@ActivityWeatherLocations, R.string.dialog_weather_cannot_access_location_message_network, Toast.LENGTH_LONG).show()
                    }
                }
            })
    }

    private fun pick(location: Location) {
        // The location is sent as the string PreferencesManager.semiserializeWeatherLoc produces,
        // under StringTags.SEARCH_RESULTS.
        startActivity(Intent(this, ActivityWeatherLocations::class.java)
            .putExtra(StringTags.SEARCH_RESULTS, PreferencesManager.semiserializeWeatherLoc(location))
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
