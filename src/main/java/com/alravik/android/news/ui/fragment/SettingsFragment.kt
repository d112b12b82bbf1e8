/*
 * Hosts a SettingsView inflated from fragment_settings and points it at the target passed in the
 * fragment arguments under "SETTINGS_TARGET". onCreate reads the target before onCreateView hands
 * it to the view, and resume and back-press handling are delegated to that view.
 */
package com.alravik.android.news.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.nav.SettingsView
import com.alravik.android.news.utils.ParselyUtility

class SettingsFragment : Fragment() {
    var settingsTarget: String? = null
    private lateinit var settingsView: SettingsView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            settingsTarget = it.getString("SETTINGS_TARGET")
        }
    }

    override fun onResume() {
        super.onResume()
        settingsView.onResume()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        ParselyUtility.pause()
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_settings, container, false)
        settingsView = view.findViewById(R.id.settings_view) as SettingsView
        settingsView.setTarget(settingsTarget)
        return view
    }

    /**
     * Valid only after onCreateView has set settingsView; an earlier call throws because the
     * property is lateinit.
     */
    fun onBackPressed(): Boolean {
        return settingsView.onBackPressed()
    }
}
