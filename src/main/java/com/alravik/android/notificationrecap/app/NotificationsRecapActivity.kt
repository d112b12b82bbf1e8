/*
 * An activity with no layout of its own: on first creation it places a NavHostFragment built from
 * the recap graph in the content view, and that graph then drives the navigation between the
 * screens.
 */
package com.alravik.android.notificationrecap.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.alravik.android.notificationrecap.R

/**
 * Hosts the recap's nav graph (list of the last pushes, then one push's detail); opened from the
 * test options in settings.
 */
class NotificationsRecapActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the host by itself, so adding one again
        // would stack a second host.
        if (savedInstanceState == null) {
            // the build stages navigation graphs as xml resources, under the same id
            val host = NavHostFragment.create(R.xml.notifications_recap_graph)
            // Making the host the primary navigation fragment lets it take system back presses;
            // commitNow attaches it before onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
    }
}
