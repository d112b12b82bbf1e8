/*
 * Base event pairing a fixed event id with an eventData map that holds only the user GUID under
 * the key userGuid.
 */
package com.alravik.android.content.gup

abstract class BaseEvent(val eventId: String,
                                   userGuid: String) {
    companion object {
        const val SubscribedEventId = "native_sub"
        const val AccountCreatedEventId = "native_reg"
    }

    val eventData = mapOf("userGuid" to userGuid)
}
