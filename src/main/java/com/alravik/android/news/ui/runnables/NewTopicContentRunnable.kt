/*
 * Re-runs a check for new topic content on a fixed period while the activity still exists. The
 * activity is held weakly, so once it is collected the run does nothing and the chain stops.
 */
package com.alravik.android.news.ui.runnables

import android.os.Handler
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import java.lang.ref.WeakReference

class NewTopicContentRunnable(activity: ActivityNavigation, val handler: Handler) : Runnable {
  val ref = WeakReference(activity)

  override fun run() {
    val activity = ref.get()
    activity?.let {
      it.checkForNewTopicContent()
      // The configured period is in minutes; for example 5 becomes 300000 ms.
      handler.postDelayed(this, (ApplicationConfiguration.getAppConfig(activity).checkTopicsContentPeriod * 60000).toLong())
    }
  }
}
