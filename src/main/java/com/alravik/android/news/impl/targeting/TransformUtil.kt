/*
 * Runs a parsing lambda on a map, does nothing for null input, and rethrows any ClassCastException
 * as InvalidEntityException naming the class.
 */
package com.alravik.android.news.impl.targeting

import com.alravik.android.exceptions.InvalidEntityException

class TransformUtil {
  companion object {
    @JvmStatic
    fun transform(predicate: (Map<String, *>) -> Unit, input: Map<String, Any?>?, className: String) {
      input?.let {
        try {
          predicate(input)
        } catch(e: ClassCastException) {
          throw InvalidEntityException("Element is wrong type. Check $className", e)
        }
      }
    }
  }

}
