/*
 * Holds the targeting modules read from a map's "version" and "modules" entries and places their
 * items into a news list. transform parses each module separately, dropping any that throws, and
 * postProcess then removes modules whose own postProcess fails, only on its first call.
 * mapInlineModules sorts modules by their computed index and inserts each displayed module's item,
 * so that no two items claim the same index.
 */
package com.alravik.android.news.impl.targeting

import android.content.Context

import com.alravik.android.content.PostProcessable
import com.alravik.android.content.Transformer
import com.alravik.android.exceptions.InvalidEntityException
import com.alravik.android.news.entities.targeting.TargetingConfigModule
import com.alravik.android.news.entities.targeting.TargetingConfiguration

open class TargetingConfigurationImpl(context: Context) : TargetingConfiguration(), Transformer<Map<String, Any>, TargetingConfigurationImpl>, PostProcessable {

  var version: Double = 0.0
  var targetingConfigModules = mutableListOf<TargetingConfigModule>()

  var context = context

  var postProcessed = false

  override fun mapInlineModules(context: Context, request: IncludeInlinesRequest): IncludeInlinesResponse {
    val blackList = HashSet<Int>()

    if (targetingConfigModules.size > 1) {
      targetingConfigModules.sortBy { config ->
        config.getPosition(request.listItems, request.module)
      }
    }

    for (config in targetingConfigModules) {
      if (config.isDisplayed(context, request.module)) {
        // The index is recomputed against the list as already grown by earlier inserts, so it can
        // differ from the value used for sorting.
        var index = config.getPosition(request.listItems, request.module)

        if (index != -1) {
          // For example, if two modules both resolve to 3, the first takes 3 and the second moves
          // to 4. The index is reserved even when toNewsListItem later returns null.
          while(blackList.contains(index)) index++

          blackList.add(index)

          // An index equal to the size is handled by the else branch, where add at that index also
          // appends.
          if (index > request.listItems.size) {
            config.toNewsListItem()?.let {
              request.listItems.add(it)
            }
          }
          else {
            config.toNewsListItem()?.let {
              request.listItems.add(index, it)
            }
          }

          config.setFrontPosition(index)
        }
      }
    }

    val response = IncludeInlinesResponse()
    response.positions = blackList.toList()
    response.listItems = request.listItems

    return response
  }

  fun getModuleByFrontPosition(pos: Int): TargetingConfigModule? {
    return targetingConfigModules.firstOrNull {
      // The -1 check keeps unplaced modules from matching a lookup for -1.
      it.frontPos != -1 && it.frontPos == pos
    }
  }

  override fun transform(input: Map<String, Any>?): TargetingConfigurationImpl {
    input?.let { data ->
      try {
        version = data["version"] as Double
        val modules = data["modules"] as List<*>
        for (module in modules) {
          try {
            // A non-map entry becomes null through as?, and transform(null) still returns a module
            // with default values, enabled false.
            targetingConfigModules.add(TargetingConfigModuleImpl(context).transform(module as? Map<String, Any>))
          } catch (e: Exception) {
            // module may be invalid due to one component not able to be deserialized.
          }
        }
      } catch (e: ClassCastException) {
        throw InvalidEntityException("Element is wrong type", e)
      }
    }

    return this
  }

  override fun postProcess(): Boolean {
    if (!postProcessed) {
      // retainAll returns true if it removed anything, so the result is true only when every
      // module passed.
      val result = !targetingConfigModules.retainAll { config ->
        config.postProcess()
      }
      postProcessed = true
      return result
    }

    return true
  }
}
