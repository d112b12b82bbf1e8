package com.alravik.android.subscriptions

import com.alravik.android.content.gup.entities.GupUser

/**
   SubscriptionGupListener handles responses from Gup and stores the
   results in the SubscriptionManager's subscription store.

   When the action type is REQUEST_USER, an error response is reported
   to the tracker as a failed sign-in.
 */

class SubscriptionGupListener(private val subscriptionManager: SubscriptionManager,
                              val tracker: SubscriptionTracker?,
                              val type: ActionType)
: GupListener {
    enum class ActionType {
        ACTIVATE_ACCESS,
        CREATE_ACCOUNT,
        LOGIN,
        REQUEST_USER
    }

    private val subscriptionStore = subscriptionManager.subscriptionStore

    // If we had no user before, or only an anonymous one, the access subscription
    // needs to be synced once the new user data has been saved
    override fun onSuccess(user: GupUser, jsonUser: String) {
        val userData = subscriptionStore.userData
        // A missing user counts the same as an anonymous one, so the access subscription is synced
        // in both cases.
        val shouldNotifyZephyr = userData?.isAnonymous ?: true

        // The check above reads the previous user, so it must run before this save replaces it.
        subscriptionStore.saveUserData(user, jsonUser)
        if (shouldNotifyZephyr)
            subscriptionManager.syncAccessSubscription()

        // If the user is a newly created Firefly user, we will want to inform
        // them that their account was successfully created
        if (user.isNewlyCreated) {
            // The guid is read back from the store after the save, so it belongs to the user just
            // saved; if it is null, no event is posted.
            subscriptionStore.userData?.guid?.let { userGuid ->
                Gup.postAccountCreatedEvent(userGuid)
            }
            tracker?.onAccountCreated(user.getFireflyUserIdString(),
                                      subscriptionManager.getApplicationContext())
        }


        // If the user has a Firefly user id, inform the tracker that the user has just logged in
        user.getFireflyUserIdString()?.let {
            // The id is fetched again rather than using the let value, so this runs only when the
            // id is non-null.
            tracker?.onSignInSuccess(user.getFireflyUserIdString(),
                                     subscriptionManager.getApplicationContext())
        }
    }

    override fun onAuthenticated(llSessionKey: String?, sessionKey: String?) {
        subscriptionStore.saveUserLoginData(llSessionKey, sessionKey)
    }

    override fun onError(failOpen: Boolean, isNetworkError: Boolean) {
        if (failOpen) {
            // Called on the class itself, not on the stored instance.
            SubscriptionStore.gupFailOpen()
        }

        // We got an error response, so forget the current user's login data
        // and let the subscription store update its access.
        subscriptionStore.deleteUserLoginData()
        // Runs after the login data is deleted, so access is recomputed without the old session.
        subscriptionStore.updateSubscriptionAccess()

        // If the user is trying to log in and there was an error, inform the
        // Tracker that the log-in process has failed
        if (type == ActionType.REQUEST_USER) {
            tracker?.onSignInFailed(subscriptionManager.getApplicationContext(), isNetworkError)
        }
    }

    override fun onCancel() {
        // No-op: we don't currently need to do anything here
    }
}
