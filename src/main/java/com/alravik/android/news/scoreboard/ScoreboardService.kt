package com.alravik.android.news.scoreboard

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.widget.Toast
import com.alravik.android.content.news.nativescores.entities.NativeEvent
import com.alravik.android.content.news.nativescores.impl.NativeEventImpl
import java.io.Serializable

/**
 * Foreground service that manages the scoreboard notification and coordinates
 * between the score provider (WebSocket), ViewModel, and View layers.
 */
class ScoreboardService : Service() {

    /** Handles real-time score updates via WebSocket connection.*/
    lateinit var scoreProvider: ScoreboardContract.ScoreProvider
    /** Builds and manages the notification UI for the scoreboard. */
    lateinit var view: ScoreboardContract.View
    /** Contains business logic for scoreboard state and event management. */
    lateinit var viewModel: ScoreboardContract.ViewModel

    /** Initializes the ViewModel, View, and ScoreProvider layers. */
    override fun onCreate() {
        super.onCreate()
        viewModel = ScoreboardViewModel(this)
        view = ScoreboardView(this, viewModel)
        scoreProvider = WebSocketScoreProvider(viewModel, this, view)
    }

    /** Handles incoming intents for close, refresh, next, and add actions. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                CLOSE_ACTION -> {

                    // onClose decides whether the whole service shuts down or only the current
                    // event is dropped and the notification redrawn.
                    if (viewModel.onClose()) {
                        // close what needs closing
                        scoreProvider.stop()
                        // Removes the foreground notification before stopSelf so it does not
                        // linger after the service stops.
                        stopForeground(true)
                        stopSelf()
                    } else {
                        view.onUpdate()
                    }
                }
                REFRESH_ACTION -> {
                    scoreProvider.refresh()
                }
                NEXT_ACTION -> {
                    if (viewModel.onNext()) {
                        view.onUpdate()
                    }
                }
                ADD_ACTION -> {
                    // Intents without a league are ignored, so the event extra is never read for
                    // them.
                    val league = it.getStringExtra(LEAGUE_KEY)
                    if (league != null) {
                        // Casts to the concrete class; an event of another Serializable type
                        // throws ClassCastException here.
                        val nativeEvent = it.getSerializableExtra(EVENT_KEY) as NativeEventImpl
                        viewModel.onAdd(LiveEventImpl(nativeEvent, league), this)
                        view.onUpdate()
                        // Refreshes after the view update so the new event is fetched at once
                        // instead of waiting for the next scheduled update.
                        scoreProvider.refresh()
                    }
                }
            }
        }
        // The restart policy returned to the system comes from the ViewModel, so it can change
        // with the current event state.
        return viewModel.onStartCommand()
    }

    /** Called when the app is removed from the recent tasks list. */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Stops only when the ViewModel allows it; otherwise the scoreboard keeps running after
        // the task is swiped away.
        if (viewModel.onTaskRemoved()) {
            stopSelf()
        }
    }

    /** Cleans up resources on service destruction. */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
        // Order: the ViewModel is cleaned first, then the provider stops sending updates, then the
        // view tears down its notification.
        scoreProvider.onDestroy()
        view.onDestroy()
    }

    /** Not used since this service does not support binding. */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Action strings share one prefix, e.g. "com.alravik.android.news.action." + "ADD" for
     * ADD_ACTION.
     */
    companion object {
        /** Base package name used to namespace all service action constants. */
        private var packageName: String = "com.alravik.android.news.action."
        /** Action intent for refreshing the displayed scoreboard data. */
        val REFRESH_ACTION = packageName + "REFRESH"
        /** Action intent for closing the scoreboard. */
        val CLOSE_ACTION = packageName + "CLOSE"
        /** Action intent for cycling to the next scoreboard item. */
        val NEXT_ACTION = packageName + "NEXT"
        /** Action intent for adding a new live event to the scoreboard. */
        val ADD_ACTION = packageName + "ADD"

        /** Intent extra key for passing the native event data. */
        val EVENT_KEY = "event_key"
        /** Intent extra key for passing the league name string.*/
        val LEAGUE_KEY = "league_key"

        /** Whether the loading notification has already been shown. */
        var started: Boolean = false

        /**
         * Creates an [Intent] to start the scoreboard service with the given event and league.
         * Shows a toast and initial loading notification on first use.
         */
        @JvmStatic
        fun getIntent(context: Context, event: NativeEvent, leagueName: String): Intent {
            // The toast is shown on every call, while the loading notification appears only once
            // per process.
            Toast.makeText(context, "Scoreboard in Notifications Tray", Toast.LENGTH_LONG).show()
            if (!started) {
                ScoreboardView.loadingNotification(context)
                // The flag lives in the companion object and is never reset here, so it holds
                // until the process dies.
                started = true
            }
            val intent = Intent(context, ScoreboardService::class.java).apply {
                action = ADD_ACTION
                putExtra(EVENT_KEY, event as Serializable)
                // The league is lowercased, so "NFL" and "nfl" reach the service as the same
                // value.
                putExtra(LEAGUE_KEY, leagueName.lowercase())
            }
            return intent
        }
    }

}
