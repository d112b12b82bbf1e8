/*
 * Event carrying the subscribed-event id and the given user GUID.
 */
package com.alravik.android.content.gup

class SubscribedEvent(userGuid: String) : BaseEvent(SubscribedEventId, userGuid)
