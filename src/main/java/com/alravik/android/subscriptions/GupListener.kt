/*
 * Callbacks that carry a flow's outcome to the caller: keys after authentication, then the user
 * record, a cancel, or an error.
 */
package com.alravik.android.subscriptions

import com.alravik.android.content.gup.entities.GupUser

interface GupListener {
    fun onSuccess(user: GupUser, jsonUser: String)
    fun onAuthenticated(llSessionKey: String?, sessionKey: String?)
    fun onCancel()
    fun onError(failOpen: Boolean, isNetworkError: Boolean)
}
