package com.alravik.android.news.scoreboard

import android.content.Context

/**
 * The parts of the live score notification: the stored events, the state of the followed games,
 * the notification and the source of score updates.
 */
interface ScoreboardContract {

    interface Repository {
        fun getEventKeys(): List<String>
        fun update(liveEvent: LiveEvent)
        fun add(event: LiveEvent): Boolean
        fun remove(liveEvent: LiveEvent)
    }

    interface ViewModel {
        fun currentEvent(): LiveEvent?
        fun onAdd(event: LiveEvent, context: Context): Boolean
        fun onUpdate(liveEvent: LiveEvent): Boolean
        fun onNext(): Boolean
        fun onClose(): Boolean
        fun onDestroy()
        fun onTaskRemoved(): Boolean
        fun onStartCommand(): Int
        fun hasActiveEvents(): Boolean
    }

    interface View {
        fun onUpdate()
        fun onDestroy()
        fun showInfo(info: String)
        fun removeEvents()
    }

    interface ScoreProvider {
        fun onDestroy()
        fun stop()
        fun refresh()
    }
}
