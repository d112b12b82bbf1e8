/*
 * Places a targeted module into a news list. transform reads the front tag, a dotted position
 * string and a view type; matches checks the module's tags and records whether it is the home
 * module; arrangeIn turns the position into a list index. matches must run before arrangeIn,
 * because the "top" case reads the home flag it sets.
 */
package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.entities.targeting.Position
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.ui.view.model.NewsListViewModel

class PositionImpl: Position {
    var home: Boolean = false
    var frontTag = ""
    var position = ""
    var type = ""

    override fun transform(input: Map<String, Any>?): PositionImpl {
        TransformUtil.transform({
            if (it["frontTag"] != null) {
                frontTag = it.get("frontTag") as String
            }
            if (it["position"] != null) {
                position = it.get("position") as String
            }
            if (it["type"] != null) {
                type = it.get("type") as String
            }
        }, input, this.javaClass.simpleName)
        return this
    }

    override fun matches(navModule: NavModule): Boolean {
        if(navModule.tags.isNullOrEmpty())
            return false

        home = navModule.name == "home"
        return if(navModule.tags.contains(frontTag) && viewSupported())
            true
        else
            false
    }

    override fun arrangeIn(listItems: List<NewsListViewModel.NewsListItem>): Int {
        // Every non-inline type yields -1, the same value returned below when no place is found.
        return if (type == "inline")
            arrangeInline(listItems)
        else
            -1
    }

    fun viewSupported(): Boolean {
        return type == "inline"
    }

    fun arrangeInline(listItems: List<NewsListViewModel.NewsListItem>): Int {
        // Only the first dotted part picks the case: "top" gives index 1 on the home module and 0
        // elsewhere, "bottom" gives the list size, and an empty or unknown position gives -1.
        val positionStr = position.split(".")
        return when (positionStr[0]) {
            "before" -> arrangement(-1, listItems)
            "after" -> arrangement(0, listItems)
            "bottom" -> listItems.size
            "top" -> if (home) 1 else 0
            else -> -1
        }
    }

    /**
     * Expects "before|after.ad|asset.N". It walks the items counting ads or content items, stops
     * at the first element reached after N matches, and returns that element's index plus offset.
     * Example: items [content, ad, content] with "after.ad.1" give 2, and "before.ad.1" gives 1.
     * If the Nth match is the last item, no element follows it, so the result is -1.
     */
    fun arrangement(offset: Int, items:List<NewsListViewModel.NewsListItem>) : Int{
        val positionStr = position.split(".")
        if(positionStr.size != 3)
            return -1

        val type = positionStr[1]
        if(type == "ad" || type == "asset") {
            val itemCount = try {
                positionStr[2].toInt()
            } catch (ex: NumberFormatException) {
                return -1
            }
            var i = 0
            var counter = 0
            val found = items.any {
                if(counter == itemCount)
                    return@any true
                else {
                    if (type == "ad" && it is NewsListViewModel.NewsListAdItem
                            || type != "ad" && it is NewsListViewModel.NewsListContentItem)
                        counter++
                }
                i += 1
                return@any false
            }
            return if(found) i + offset else -1
        }
        return -1
    }

    @Suppress("LocalVariableName")
    private inline fun <reified T> itemCounter(positionStr: List<String>, items:List<NewsListViewModel.NewsListItem>, offset: Int) : Int{
        val itemCount = try {
            positionStr[2].toInt()
        } catch (ex: NumberFormatException) {
            return -1
        }
        var i = 0
        var counter = 0
        val found = items.any {
            if(counter == itemCount)
                return@any true
            else if(it is T)
                counter++
            i += 1
            return@any false
        }
        return if(found) i + offset else -1
    }
}
