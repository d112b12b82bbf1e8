package com.alravik.android.news.impl

import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.LocalFrontRibbon
import java.lang.ref.WeakReference

/**
 * Local front ribbon clicks in the main screen; holds the activity weakly, like
 * SubsectionTabRibbonNavigationListener.
 */
class LocalFrontRibbonNavigationListener(activityNavigation: ActivityNavigation) : LocalFrontRibbon.ClickListener {
    private val ref = WeakReference(activityNavigation)

    override fun onChangePublicationClicked() {
        ref.get()?.launchActivityPublicationSelection()
    }

    override fun onLocationSelected(localProperty: LocalProperty) {
        // Nothing more to do here: the ribbon has stored the selection and pages the local pager,
        // whose page change tracks the front.
    }
}
