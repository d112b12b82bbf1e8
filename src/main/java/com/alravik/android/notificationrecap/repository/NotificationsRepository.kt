/*
 * Keeps recent push messages in the default SharedPreferences as a string set of their JSON forms.
 * save rebuilds the set from getAll plus the new message. getAll parses each stored string and
 * writes the set back when any entry fails to parse.
 */
package com.alravik.android.notificationrecap.repository

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.urbanairship.json.JsonValue
import com.urbanairship.push.PushMessage

class NotificationsRepository {
    companion object {
        /**
         * With 9 earlier messages plus the new one, the set holds at most 10 entries.
         */
        private const val savedMax = 9
        private const val pushMessages = "PUSH_MESSAGE_SET"
        @JvmStatic
        fun save(context: Context, payload: PushMessage) {
            Log.d("PushIntentReceiver", "Saving ${payload.alert}")
            // getAll's order comes from a set, so which 9 survive follows iteration order, not
            // arrival time.
            val lastFive = getAll(context).take(savedMax)
            val prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            // Identical JSON strings collapse into a single entry.
            val messages = lastFive.map { it.toJsonValue().toString() }.toMutableSet()
            messages.add(payload.toJsonValue().toString())
            prefsEditor.putStringSet(pushMessages, messages)
            prefsEditor.apply()
        }

        fun getAll(context: Context): List<PushMessage> {
            val recentPushMessages = mutableListOf<PushMessage>()
            // The returned set is only read; a corrected copy is built separately.
            val existingSet = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(pushMessages, setOf())
            existingSet?.let { persisted ->
                val correctedSet = mutableSetOf<String>()
                persisted.forEach { msgString ->
                    try {
                        val parsed = PushMessage.fromJsonValue(JsonValue.parseString(msgString))
                        correctedSet.add(msgString)
                        recentPushMessages.add(parsed)
                    } catch (e: Exception) {
                        // unparsable entries are left out of correctedSet and dropped when it is saved
                    }
                }
                // The set is written back only when an entry was dropped, so a clean read changes
                // nothing.
                if (correctedSet.size != persisted.size) {
                    val prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                    prefsEditor.putStringSet(pushMessages, correctedSet)
                    prefsEditor.apply()
                }
            }

            return recentPushMessages
        }
    }
}
