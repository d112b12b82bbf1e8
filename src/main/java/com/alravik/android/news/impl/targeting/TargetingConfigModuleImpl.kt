/*
 * Builds one targeting module from a parsed map and decides whether, and at what index, its item
 * goes into a news list. transform fills the scalar fields and the audience, behavior, schedule,
 * template, positions and analytics components from whichever keys are present, then calls init to
 * prepare audience segments. isDisplayed gates on the enabled flag, audience, schedule and
 * behavior before matching positions against the nav module, and getPosition asks the first
 * matching position for an index. frontPos holds the index the item was last placed at.
 */
package com.alravik.android.news.impl.targeting

import android.content.Context

import com.alravik.android.content.PostProcessable
import com.alravik.android.content.Transformer
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.entities.targeting.Analytics
import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.entities.targeting.Behavior
import com.alravik.android.news.entities.targeting.Position
import com.alravik.android.news.entities.targeting.Schedule
import com.alravik.android.news.entities.targeting.TargetingConfigModule
import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.impl.targeting.module_components.AnalyticsImpl
import com.alravik.android.news.impl.targeting.module_components.AudienceImpl
import com.alravik.android.news.impl.targeting.module_components.BehaviorImpl
import com.alravik.android.news.impl.targeting.module_components.PositionImpl
import com.alravik.android.news.impl.targeting.module_components.ScheduleImpl
import com.alravik.android.news.impl.targeting.module_components.SegmentsImpl
import com.alravik.android.news.impl.targeting.module_components.TemplateImpl
import com.alravik.android.news.ui.view.model.NewsListViewModel

open class TargetingConfigModuleImpl(context: Context) : TargetingConfigModule, Transformer<Map<String, *>, TargetingConfigModuleImpl>, PostProcessable {

  var enabled: Boolean = false
  var template: Template? = null
  var id = ""
  var description = ""
  var audience: Audience = AudienceImpl()
  var schedule: Schedule = ScheduleImpl()
  var behavior: Behavior = BehaviorImpl()
  var analytics: MutableList<Analytics> = mutableListOf()
  var positions: MutableList<Position> = mutableListOf()
  /**
   * -1 means the item has not been placed; getModuleByFrontPosition skips modules still at -1.
   */
  override var frontPos: Int = -1

  var context = context

  /**
   * Absent keys leave current values untouched, and positions and analytics are appended to, so
   * transforming the same instance twice adds duplicate entries. A null input skips parsing, but
   * init still runs.
   */
  override fun transform(input: Map<String, Any?>?): TargetingConfigModuleImpl {
    TransformUtil.transform({ it ->
      it[TargetingConfigModule.ID]?.let { this.id = it as String }
      it[TargetingConfigModule.DESCRIPTION]?.let { this.description = it as String }
      it[TargetingConfigModule.ENABLED]?.let { this.enabled = it as Boolean }

      if (it.containsKey(TargetingConfigModule.AUDIENCE)) {
        audience.transform(it[TargetingConfigModule.AUDIENCE] as Map<String, Any>)
      }

      if (it.containsKey(TargetingConfigModule.BEHAVIOR)) {
        behavior.transform(it[TargetingConfigModule.BEHAVIOR] as Map<String, Any>)
      }

      if (it.containsKey(TargetingConfigModule.SCHEDULE)) {
        schedule.transform(it[TargetingConfigModule.SCHEDULE] as Map<String, Any>)
      }

      if (it.containsKey(TargetingConfigModule.TEMPLATE)) {
        // Each time the key is present, a new TemplateImpl replaces any earlier template.
        template = TemplateImpl(context)
        template?.transform(it[TargetingConfigModule.TEMPLATE] as Map<String, Any>)
      }

      if (it.containsKey(TargetingConfigModule.LOCATIONS)) {
        val locations = it[TargetingConfigModule.LOCATIONS] as List<*>
        for (loc in locations) {
          positions.add(PositionImpl().transform(loc as Map<String, Any>))
        }
      }

      if (it.containsKey(TargetingConfigModule.ANALYTICS)) {
        val list = it[TargetingConfigModule.ANALYTICS] as List<*>
        for (analytic in list) {
          analytics.add(AnalyticsImpl().transform(analytic as Map<String, Any>))
        }
      }
    }, input, this.javaClass.simpleName)
    init(context)
    return this
  }

  /**
   * With no template this returns true, so TargetingConfigurationImpl.postProcess keeps the
   * module.
   */
  override fun postProcess(): Boolean {
    return template?.postProcess() ?: true
  }

  /**
   * The casts throw ClassCastException unless audience is an AudienceImpl and its non-null
   * segments a SegmentsImpl; null segments are skipped.
   */
  override fun init(context: Context) {
    (audience as AudienceImpl).segments?.let {
      (it as SegmentsImpl).init(context)
    }
  }

  override fun setFrontPosition(position: Int) {
    frontPos = position
  }

  override fun isDisplayed(context: Context, module: NavModule): Boolean {
    // The checks short-circuit in order, so behavior.qualifies runs only once enabled, audience
    // and schedule have all passed.
    if (!enabled || !audience.include() || !schedule.scheduled() || !behavior.qualifies(context)) {
      return false
    }
    return positions.any { it.matches(module) }
  }

  /**
   * Only the first position matching the module is used. When none matches, first throws
   * NoSuchElementException and -1 is returned, which is the sentinel mapInlineModules skips.
   */
  override fun getPosition(listItems: List<NewsListViewModel.NewsListItem>, navModule: NavModule): Int {
    return try {
      positions.first { it.matches(navModule) }.arrangeIn(listItems)
    } catch (e: NoSuchElementException) {
      -1
    }
  }

  /**
   * Null when there is no template or build yields nothing; the caller then inserts no item.
   */
  override fun toNewsListItem(): NewsListViewModel.NewsListItem? {
    return template?.build()
  }

  override fun toString(): String {
    return "$id \n $description"
  }
}
