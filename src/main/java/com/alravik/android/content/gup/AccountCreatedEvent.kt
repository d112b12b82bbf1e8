/*
 * Event carrying the account-created id and the given user GUID.
 */
package com.alravik.android.content.gup

class AccountCreatedEvent(userGuid: String) : BaseEvent(AccountCreatedEventId, userGuid)
