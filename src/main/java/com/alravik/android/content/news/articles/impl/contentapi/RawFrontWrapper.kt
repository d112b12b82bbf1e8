package com.alravik.android.content.news.articles.impl.contentapi

/**
 * Works on the caller's map in place: mergeAssets writes results back into the layout modules.
 */
public class RawFrontWrapper(private val rawFront: Any) {
    private val frontMap = rawFront as? MutableMap<String, Any?>
    private val layoutModules = frontMap?.get("layoutModules") as? List<MutableMap<String, Any?>>

    /**
     * Collects the asset ids of all layout modules, in order
     */
    fun extractAssetIds(): List<String> {
        val assetIdsList = mutableListOf<String>()
        // Modules without a usable "assetIds" list add nothing, so the result may be empty but
        // never null.
        layoutModules?.forEach { layout ->
            val assets = layout["assetIds"] as? List<Map<String, Any?>>
            val assetIds = assets?.mapNotNull { it["id"] as? String}
            assetIds?.let{ assetIdsList.addAll(it) }
        }


        return assetIdsList
    }

    /**
     * Merge the assetList into the rawFront grouping by layout section
     */
    fun mergeAssets(assetList: RawAssetListWrapper) {
        // Shared cursor into assetList across all modules. It assumes assetList is in the same
        // order that extractAssetIds produced.
        var page = 0
        layoutModules?.forEach { layout ->

            // No more page assets to render
            if (page >= assetList.size()) {
                // Inside an inline forEach this returns from mergeAssets itself, so no later
                // module is visited once assetList is used up.
                return
            }

            val realContentList = mutableListOf<Map<String,Any?>>()
            val assets = layout["assetIds"] as? List<Map<String, Any?>>

            assets?.forEach { asset ->
                // We have all the assets we included
                if (page >= assetList.size()) {
                    // This only skips the current asset; the loop continues to the next module
                    // check.
                    return@forEach
                }

                val id = asset["id"] as? String
                id?.let {
                    // This means we got the page we want
                    if (id == assetList.get(page).get("id")) {
                        // keep the matching asset for this layout section
                        realContentList.add(assetList.get(page))
                    }
                    // Advances for every asset with a String id, matched or not, so ids stay
                    // aligned by position. Assets without an id do not consume a slot.
                    page++
                }
            }
            // Modules with no match get no "realContents" key, rather than an empty list.
            if (realContentList.size > 0) {
                layout["realContents"] = realContentList
            }
        }
    }
}
