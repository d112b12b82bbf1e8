/*
 * Keeps the list of followed live events and which one is on display, copying every add, update
 * and removal into a repository. Callers add events with onAdd and pass incoming score updates
 * through onUpdate. They step through the list with onNext and drop the shown event with onClose.
 * The Boolean results tell the caller whether the displayed scoreboard changed or the last event
 * was closed. index marks the event on display and is moved back to 0 whenever a shown event is
 * closed. A nested listener turns a downloaded image response into a share chooser.
 */
package com.alravik.android.news.scoreboard

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.news.utils.AnalyticsUtility

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.ResponseBody

class ScoreboardViewModel(private var context: Context): ScoreboardContract.ViewModel {
    var events = mutableListOf<LiveEvent>()
    /**
     * Position in events of the event on display; onNext wraps it around and onClose resets it.
     */
    private var index = 0
    private var repository : ScoreboardContract.Repository = RealmRepository()
    private val localticsEventFollowScore = "Follow Score"

    override fun currentEvent(): LiveEvent? = events[index]

    override fun onAdd(event: LiveEvent, context: Context): Boolean {
        // Events are matched on eventKey. An event already followed, or one the repository
        // refuses, leaves the list and index untouched and returns false.
        if (events.firstOrNull {it.event?.eventKey == event.event?.eventKey} == null) {
            if (repository.add(event)) {
                events.add(event)
                // Tracked after the append, so followCount includes the new event, e.g. 3 when it
                // becomes the third.
                trackStartEvent(event.league, context)
                index = events.size - 1
                return true
            }
        }
        return false
    }

    override fun onUpdate(liveEvent: LiveEvent): Boolean {
        liveEvent.event?.let { event ->
            val position = events.indexOfFirst { it.event?.eventKey == event.eventKey }
            if (position != -1) {
                events[position] = liveEvent
                repository.update(liveEvent)
                return index == position
            } else {
                // An event not in the list is appended only when the repository already holds its
                // key. It reports a change only if it is now the sole event, which then goes on
                // display.
                val keys = repository.getEventKeys()
                keys.firstOrNull { it == event.eventKey }?.let {
                    events.add(liveEvent)
                    if (events.size == 1) {
                        index = 0
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onNext(): Boolean {
        // Advances cyclically: with 3 events, index goes 0, 1, 2, then back to 0. A single event
        // or none returns false.
        if (events.size > 1) {
            index += 1
            if (index == events.size) {
                index = 0
            }
            return true
        }
        return false
    }

    override fun onClose(): Boolean {
        // Closing the only event empties the list and returns true. Closing one of several removes
        // the shown event, shows the first and returns false. An empty list returns false.
        when (events.size) {
            1 -> {
                repository.remove(events[0])
                events.clear()
                trackCloseEvent(context)
                return true
            }
            in 2..Int.MAX_VALUE -> {
                repository.remove(events[index])
                events.removeAt(index)
                index = 0
            }
        }
        return false
    }

    /**
     * Removes every entry from the repository but leaves events in memory.
     */
    override fun onDestroy() {
        for(e: LiveEvent in events){
            repository.remove(e)
        }
    }

    override fun onTaskRemoved(): Boolean {
        return events.isEmpty()
    }

    override fun onStartCommand(): Int {
        return if (this.hasActiveEvents()) Service.START_NOT_STICKY else Service.START_STICKY
    }


    // An event stays active until its game status becomes "post-event"
    override fun hasActiveEvents(): Boolean {
        // An empty list counts as inactive, while an entry whose event is null counts as active
        // because null never equals "post-event".
        if (events.isEmpty()){
            return false
        }else{
            return events.any{it.event?.gameStatus != "post-event"}
        }
    }

    private fun trackCloseEvent(context: Context) {
        val properties = LinkedHashMap<String, String>()
        properties["status"] = "end"
        // Runs after onClose clears the list, so events.size is 0 and followCount reports 1, the
        // count before closing.
        properties["followCount"] = (events.size + 1).toString()
        AnalyticsUtility.trackGenericEvent(localticsEventFollowScore, properties, false, context)
    }

    private fun trackStartEvent(league: String?, context: Context) {
        val properties = LinkedHashMap<String, String>()
        properties["status"] = "start"
        properties["followCount"] = events.size.toString()
        // When the league is unknown the key is left out rather than sent empty.
        if (league != null) {
            properties["league"] = league
        }
        AnalyticsUtility.trackGenericEvent(localticsEventFollowScore, properties, false, context)
    }

    class ShareEventContentRetrievalListener(val context: Context) : ContentRetrievalListener<ResponseBody> {
        /**
         * Text sent with the image; it must be set before the response arrives.
         */
        var message: String = ""

        override fun onResponse(response: ResponseBody) {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/*"
            // bmpUri is null when the image could not be saved, and it is still put as the stream
            // extra.
            val bmpUri = downloadImage(response)
            share.putExtra(Intent.EXTRA_STREAM, bmpUri)
            share.putExtra(Intent.EXTRA_TEXT, message)
            context.startActivity(Intent.createChooser(share, "Share Image"))
        }

        override fun onError(e: Exception) {
            e.printStackTrace()
        }

        private fun downloadImage(body: ResponseBody): Uri? {
            var bmpUri: Uri? = null
            try {
                // Each share writes a new timestamped file in the app's external pictures
                // directory.
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "share_image_" + System.currentTimeMillis().toString() + ".png")
                var bis: InputStream? = null
                var bos: FileOutputStream? = null
                try {
                    bis = body.byteStream()
                    bos = FileOutputStream(file)
                    // Copies the body one byte at a time until read returns -1 at the end of the
                    // stream.
                    var read = bis.read()
                    while (read != -1) {
                        bos.write(read)
                        read = bis.read()
                    }
                    // Decodes the file just written and, when it decodes, compresses it again in
                    // place of the raw bytes.
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
                    if (bitmap != null) {
                        bos.close()
                        bos = FileOutputStream(file)
                        // PNG is lossless, so the quality value 90 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos)
                    }
                } catch (ignored: IOException) {
                    // A failed copy or re-encode returns null, and finally still closes both
                    // streams.
                    return null
                } finally {
                    bis?.close()
                    bos?.close()
                }
                bmpUri = Uri.fromFile(file)
            } catch (ignored: IOException) {
            }
            return bmpUri
        }
    }
}
