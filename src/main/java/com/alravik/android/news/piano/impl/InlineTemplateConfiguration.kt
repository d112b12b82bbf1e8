/*
 * Builds an inline template setting from a loosely typed map, such as parsed JSON, and picks the
 * position for the device type: tablets read tabletPosition and all other devices read
 * phonePosition.
 */
package com.alravik.android.news.piano.impl

import com.alravik.android.news.piano.entities.InlineTemplateConfig

class InlineTemplateConfiguration(override val tabletPosition: Int, override val phonePosition: Int,
                                  override val enabled: Boolean,
                                  override val blockerTemplateId: String): InlineTemplateConfig {

    override fun getPosition(isTablet: Boolean): Int = if (isTablet) tabletPosition else phonePosition

    companion object {
        /**
         * A null input gives a disabled config at positions 0 with an empty blocker id. A map
         * without position entries gives -1 instead, so {positions: {tablet: 3}} yields tablet 3
         * and phone -1. Only a Boolean true enables it.
         */
        fun fromConfig(temp: Any?): InlineTemplateConfig = if (temp == null) InlineTemplateConfiguration(0, 0, false, "") else {
            temp as MutableMap<String, Any?>
            val positions = temp["positions"] as? Map<String, Any?> ?: emptyMap()
            val tablet = (positions["tablet"] as? Int) ?: -1
            val phone = (positions["phone"] as? Int) ?: -1
            val enabled = temp["enabled"] == true
            val blockerTemplateId = (temp["blocker_templateId"] as? String) ?: ""
            InlineTemplateConfiguration(tablet, phone, enabled, blockerTemplateId)
        }
    }
}
