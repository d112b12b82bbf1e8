package com.alravik.android.content.news.articles.impl.contentapi

import org.json.JSONArray
import org.json.JSONObject

private const val CONTENT_TYPES = "types"
private const val DECAY_SCALE = "decayScale"
private const val TAG_IDS = "tag_ids"
private const val SITE_CODES = "site_codes"
private const val TIME_AGO = "time_ago"
private const val IDS = "ids"
private const val QUERY = "query"
private const val SITE_CODE = "site_code"
private const val NO_OLDER_THAN = "no_older_than"
private const val NO_OLDER_THAN_CAMELCASE = "noOlderThan"
private const val CURSOR = "cursor"
private const val FRONT_NAMES = "frontNames"
private const val NO_CONTENT_SOURCE_CODES = "not_content_source_codes"
private const val EXCLUDED_ASSETIDS = "excludedAssetIds"
private const val SIZE = "size"
private const val EXCLUDED_ASSETS = "excluded_assets"
private const val CONTENT_PROTECTION_STATE = "contentProtectionState"

public class SearchParameters @JvmOverloads constructor(
        /**  content type string */
        public var contentType: String? = null,
        /**  content type strings */
        public var contentTypes: List<String>? = null,
        /**  tag id string */
        public var tagId: String? = null,
        /**  tag id strings */
        public var tagIds: List<String>? = null,
        /**  size of the returned list of assets*/
        public var size: Int? = null,
        /**  site code string */
        public var siteCode: String? = null,
        /**  site code strings */
        public var siteCodes: List<String>? = null,
        /**  Optional list of content protection state attributes */
        public var contentProtectionState: List<String>? = null,
        /**  time ago interval*/
        public var timeAgo: String? = null,
        /** decay scale */
        public var decayScale: String? = null,
        /** no older than */
        public var noOlderThan: String? = null,
        /** no older than, sent under the camelCase key */
        public var noOlderThanCamel: String? = null,
        /** query string */
        public var query: String? = null,
        /** list of content codes to exclude */
        public var notContentSourceCodes: List<String>? = null,
        /** list of asset ids to return */
        public var ids: List<String>? = null,
        /** cursor indicating the next list of assets*/
        public var cursor: String? = null,
        /** list of front names to return */
        public var frontNames: List<String>? = null,
        /** list of ContentAPI fronts asset to exclude from the result set */
        public var excludedAssetIds: List<String>? = null,
        /** list of assets that should be excluded from the returned list */
        public var excludedAssets: Collection<String>? = null) {

    /**
     * Prefixes a backslash to each quote not already preceded by one. For example, a"b becomes
     * a\"b, while a\"b is left unchanged.
     */
    private fun escapeQuotes(string: String): String {
        if(!string.contains("\"")) {
            return string
        }
        val len = string.length

        val buffer = StringBuilder()
        var prevChar: Char? = null
        for (index in 0 until len) {
            val char = string[index]
            if (prevChar == null && char == '"') {
                buffer.append("\\\"")
            } else {
                buffer.append(char)
            }
            // Only an unescaped backslash directly before a quote counts as escaping it. A second
            // backslash or any other character resets the state.
            prevChar = if(char == '\\' && prevChar == null) char else null
        }
        return buffer.toString()
    }

    /**
     * This mutates the object: a singular contentType or tagId is copied into the list field when
     * that list is null, so later calls see the list. The singular siteCode is sent under its own
     * key and is not merged.
     */
    public fun toEscapedString(): String {
        val json = JSONObject()
        contentType?.let {  if (contentTypes == null) contentTypes = listOf(it) }
        contentTypes?.let { json.put(CONTENT_TYPES, JSONArray(it)) }
        tagId?.let {  if (tagIds == null) tagIds = listOf(it) }
        tagIds?.let { json.put(TAG_IDS, JSONArray(it)) }
        siteCode?.let { json.put(SITE_CODE, it) }
        siteCodes?.let { json.put(SITE_CODES, JSONArray(it))}
        contentProtectionState?.let { json.put(CONTENT_PROTECTION_STATE, JSONArray(it))}
        frontNames?.let { json.put(FRONT_NAMES, JSONArray(it)) }
        excludedAssetIds?.let { json.put(EXCLUDED_ASSETIDS, JSONArray(it)) }
        excludedAssets?.let { json.put(EXCLUDED_ASSETS, JSONArray(it)) }
        size?.let { json.put(SIZE, it) }
        timeAgo?.let { json.put(TIME_AGO, it) }
        decayScale?.let { json.put(DECAY_SCALE, it) }
        ids?.let { json.put(IDS, JSONArray(it)) }
        // The query is escaped here and the whole JSON is escaped again below. The quotes the
        // first pass protected keep their backslash through the JSON serializer's own escaping.
        query?.let { json.put(QUERY, this.escapeQuotes(it)) }
        noOlderThan?.let { json.put(NO_OLDER_THAN, it) }
        noOlderThanCamel?.let { json.put(NO_OLDER_THAN_CAMELCASE, it) }
        notContentSourceCodes?.let { json.put(NO_CONTENT_SOURCE_CODES, JSONArray(it)) }
        cursor?.let { json.put(CURSOR, it) }

        // Escapes the JSON's structural quotes so the result can be embedded inside a quoted
        // string. For example, {"size":5} becomes {\"size\":5}.
        return escapeQuotes(json.toString())
    }
}
