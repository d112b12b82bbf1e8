package com.alravik.android.news.scoreboard

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.alravik.android.news.R

/**
 * The live score notification: the current game's teams, scores, status and update time, with
 * refresh, next and close actions sent back to [ScoreboardService]. The service runs in the
 * foreground with it.
 */
class ScoreboardView(private val service: Service, private val viewModel: ScoreboardContract.ViewModel) :
    ScoreboardContract.View {

    override fun onUpdate() {
        val event = viewModel.currentEvent() ?: return
        val game = event.event
        val title = "${game?.awayTeam?.abbr ?: ""} ${getScore(event, game?.awayTeam) ?: "-"}  " +
                "${game?.homeTeam?.abbr ?: ""} ${getScore(event, game?.homeTeam) ?: "-"}"
        val builder = builder(service)
            .setContentTitle(title)
            .setContentText("${game?.gameStatus ?: ""} · ${event.getUpdate()}")
            .addAction(0, "Refresh", action(ScoreboardService.REFRESH_ACTION))
            .addAction(0, "Next", action(ScoreboardService.NEXT_ACTION))
            .addAction(0, "Close", action(ScoreboardService.CLOSE_ACTION))
        service.startForeground(NOTIFICATION_ID, builder.build())
    }

    override fun onDestroy() {
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID)
    }

    override fun showInfo(info: String) {
        NotificationManagerCompat.from(service).notify(
            NOTIFICATION_ID,
            builder(service).setContentTitle(info)
                .addAction(0, "Refresh", action(ScoreboardService.REFRESH_ACTION))
                .addAction(0, "Close", action(ScoreboardService.CLOSE_ACTION)).build()
        )
    }

    /** Lets the system remove the notification with the service no longer in the foreground. */
    override fun removeEvents() {
        service.stopForeground(false)
    }

    private fun action(action: String): PendingIntent =
        PendingIntent.getService(
            service, action.hashCode(), Intent(service, ScoreboardService::class.java).setAction(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    companion object {
        private const val NOTIFICATION_ID = 7301
        private const val CHANNEL_ID = "scoreboard"

        private fun builder(context: Context): NotificationCompat.Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Live scores", NotificationManager.IMPORTANCE_LOW)
                )
            }
            return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setOnlyAlertOnce(true)
        }

        /** Shown while the first scores of a newly followed game are on their way. */
        @JvmStatic
        fun loadingNotification(context: Context) {
            NotificationManagerCompat.from(context).notify(
                NOTIFICATION_ID, builder(context).setContentTitle("Loading scores…").build()
            )
        }
    }
}
