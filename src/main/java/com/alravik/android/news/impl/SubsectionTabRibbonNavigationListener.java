/*
 * Forwards subsection tab clicks from a SubsectionTabRibbon to the ActivityNavigation given at
 * construction, which navigates to the chosen section.
 */
package com.alravik.android.news.impl;

import android.view.View;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.view.SubsectionTabRibbon;

import java.lang.ref.WeakReference;

public class SubsectionTabRibbonNavigationListener implements SubsectionTabRibbon.ClickListener {

  /**
   * ActivityNavigation ref
   */
  private WeakReference<ActivityNavigation> ref;

  /**
   * @param activityNavigation
   */
  public SubsectionTabRibbonNavigationListener(ActivityNavigation activityNavigation) {
    // Held weakly so the listener does not keep the activity alive.
    ref = new WeakReference<ActivityNavigation>(activityNavigation);
  }

  /**
   * @param navModule Subsection selected
   */
  @Override
  public void onSubsectionTabClicked(View v, NavModule navModule) {
    ActivityNavigation activityNavigation = ref.get();
    // The activity may already have been collected; the click is then dropped.
    if (activityNavigation == null) {
      return;
    }
    activityNavigation.navigateToSection(navModule);
  }
}
