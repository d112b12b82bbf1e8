package com.alravik.android.news.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alravik.android.notificationrecap.repository.NotificationsRepository
import com.urbanairship.push.PushManager
import com.urbanairship.push.PushMessage

/**
 * The app's push receiver (MyApplication.getIntentReceiver): every push Urban Airship receives is
 * kept for the notification recap.
 */
class PushIntentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != PushManager.ACTION_PUSH_RECEIVED) return
        val pushBundle = intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE_BUNDLE) ?: return
        NotificationsRepository.save(context, PushMessage(pushBundle))
    }
}
