/*
 * An inline ad-free subscription prompt shown as a row in the section news list, reusing the modal
 * parent's header, description and button fields. init inflates the layout, wires the button and
 * fills the text. Filling the text also logs an impression, so one is sent at creation and on
 * every bind. onBind sends a one-time view event for targeted content and prepares the tap event
 * that a button press later sends.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.TargetingConfiguration
import com.alravik.android.news.impl.targeting.TargetingConfigModuleImpl
import com.alravik.android.news.impl.targeting.TargetingConfigurationImpl
import com.alravik.android.news.impl.targeting.module_components.TemplateImpl
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.subscriptions.SubscriptionManager

class AdFreeInlineView(context: Context) : AdFreeModalView(context), SectionNewsListAdapter.ViewBinder {

  /**
   * Updated on every onBind; decides whether a button press also sends the targeting tap event.
   */
  private var isTargetedContent: Boolean = false
  /**
   * Once true, the view event is never sent again by this instance, even if it is rebound at
   * another position.
   */
  private var viewed: Boolean = false
  /**
   * Stays empty until the first targeted bind builds it.
   */
  private var analyticsTapString: String = ""

  /**
   * The fields must be assigned before setTextFromConfig, which writes to them.
   */
  override fun init() {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    LayoutInflater.from(context).inflate(R.layout.ad_free_inline_view, this,
        true)
    header = findViewById<View>(R.id.ad_free_modal_header) as TextView
    description = findViewById<View>(R.id.ad_free_modal_description) as TextView
    positiveButton = findViewById<View>(R.id.ad_free_modal_positive_button) as Button
    positiveButton.setOnClickListener {
      onFreeTrialPressed()
    }
    setTextFromConfig()
  }

  /**
   * The subscribe flow starts before the click analytics; the tap event is sent only for targeted
   * rows, using the string built in onBind.
   */
  override fun onFreeTrialPressed() {
    startSubscribeFlow()
    val sku = SubscriptionManager.getCurrentSku(context, "ad_free")
    val publication = ApplicationConfiguration.getAppConfig(context).publicationName
    AnalyticsUtility.gaSubscriptionClick(context, sku, "adfree", publication)
    if (isTargetedContent) {
      AnalyticsUtility.trackGenericEvent(analyticsTapString, context)
    }
  }

  override fun setTextFromConfig() {
    val appConfig = ApplicationConfiguration.getAppConfig(context)
    val adFreeInlineConfig = appConfig.adFreePromptConfig.adFreeInlineConfig
    // Tablets get the long title, description and button text; phones get the short versions.
    val isTablet = resources.getBoolean(R.bool.isTablet)
    val headerText = when (isTablet) {
      true -> adFreeInlineConfig.longTitle
      false -> adFreeInlineConfig.shortTitle
    }
    val descriptionText = when (isTablet) {
      true -> adFreeInlineConfig.longDescription
      false -> adFreeInlineConfig.shortDescription
    }
    val buttonText = when (isTablet) {
      true -> adFreeInlineConfig.longButtonText
      false -> adFreeInlineConfig.shortButtonText
    }
    header.text = headerText
    description.text = descriptionText
    positiveButton.text = buttonText
    val sku = SubscriptionManager.getCurrentSku(context, "ad_free")
    val publication = ApplicationConfiguration.getAppConfig(context).publicationName
    // Runs on every call, so each bind logs another impression.
    AnalyticsUtility.gaSubscriptionImpression(context, sku, "adfree", publication)
  }

  override fun onBind(targetedContent: Boolean, position: Int) {
    isTargetedContent = targetedContent
    if (!this.viewed && isTargetedContent) {
      val targetingConfiguration =
          TargetingConfiguration.targetingConfiguration as TargetingConfigurationImpl
      val module =
          targetingConfiguration.getModuleByFrontPosition(position) as TargetingConfigModuleImpl
      // For example, type "banner", section "news", position 3 and module id "m1" give
      // "banner|view|front news|3|m1"; the tap string differs only in "tap".
      val extraString =
          "${(module.template as TemplateImpl).type}|view|front ${ActivityNavigation.getCurrentSection().name}|$position|${module.id}"
      analyticsTapString =
          "${(module.template as TemplateImpl).type}|tap|front ${ActivityNavigation.getCurrentSection().name}|$position|${module.id}"
      AnalyticsUtility.trackGenericEvent(extraString, context)
      this.viewed = true
    }
    // Runs on every bind, targeted or not, refreshing the text and logging an impression.
    setTextFromConfig()
  }
}
