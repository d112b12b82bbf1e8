/*
 * Keeps a WebSocket open to the live scores endpoint and parses each message into a LiveEvent,
 * which is handed to the view model on the main thread. start opens the socket and begins a
 * repeating request for scores. stop closes the socket and cancels that repetition. refresh either
 * restarts a stopped socket or asks the open one for scores. currentState records whether start or
 * stop ran last, and the message and failure handlers combine it with hasActiveEvents to decide
 * whether to restart, stop or report a lost connection.
 */
package com.alravik.android.news.scoreboard

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler

import com.alravik.android.content.Parser
import com.alravik.android.news.utils.UrlProducer

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

/**
 * Class used for managing and running a web socket that receives live scores
 */
class WebSocketScoreProvider(tracker: ScoreboardContract.ViewModel, private val context: Context, private var view : ScoreboardContract.View): ScoreboardContract.ScoreProvider {

    private var websocket: WebSocket? = null

    enum class State { ACTIVE,STOPPED }
    var viewModel: ScoreboardContract.ViewModel = tracker
    private var currentState = State.STOPPED
    private var connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Bound to the looper of the thread that builds this provider; it drives the repeating score
     * request.
     */
    private var mHandler = Handler()

    override fun onDestroy() {
        stop()
    }

    fun start() {
        currentState = State.ACTIVE
        // Reads and writes time out after 60 seconds, and a ping every 20 seconds keeps an idle
        // socket open.
        val client = OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        // The Origin header repeats the scores URL.
        val request = Request.Builder()
                .url(UrlProducer.produceLiveScoresUrl(context))
                .addHeader("Origin", UrlProducer.produceLiveScoresUrl(context))
                .addHeader("Connection", "keep-alive")
                .build()

        val listener = object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                // Any exception from parsing or posting is swallowed, so a malformed message is
                // dropped.
                try {
                    // Parsing runs on the socket thread, and only the resulting update is posted
                    // to the main looper, where the view model and view are used.
                    val liveEvent = Parser.getObjectMapper().readValue(text, LiveEvent::class.java)
                    val looper = context.applicationContext.getMainLooper()
                    val handler = Handler(looper)
                    handler.post {
                        // Only an update to the shown event redraws the view and re-checks the
                        // connection. For example, a shown event turning post-event with no other
                        // active event stops the socket.
                        if (viewModel.onUpdate(liveEvent)) {
                            view.onUpdate()
                            when {
                                (viewModel.hasActiveEvents() && currentState == State.STOPPED) -> start()
                                (!viewModel.hasActiveEvents() && currentState == State.ACTIVE) -> stop()
                                else -> return@post
                            }
                        }
                    }
                } catch (e: Exception) {

                }
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                // Binary frames are decoded as UTF-8 and handled like text frames.
                onMessage(webSocket, bytes.utf8())
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                val looper = context.applicationContext.getMainLooper()
                val handler = Handler(looper)
                handler.post {
                    // Failures are ignored when no followed event is active. Otherwise a connected
                    // network triggers a reconnect, and no network clears the events and stops.
                    if(viewModel.hasActiveEvents()) {
                        val activeNetwork = connectivityManager.activeNetworkInfo
                        // Setting STOPPED first makes refresh take its restart path, which closes
                        // the old socket and opens a new one.
                        when {
                            (activeNetwork != null && activeNetwork.isConnected) -> { currentState = State.STOPPED; refresh() }
                            else -> {
                                view.showInfo("Network Connection Lost")
                                view.removeEvents()
                                stop()
                            }
                        }
                    }
                }
            }
        }
        websocket = client.newWebSocket(request, listener)
        // Runs the task at once, so scores are requested immediately and then every 2 minutes
        // until stop.
        mHandlerTask.run()
        client.dispatcher().executorService().shutdown()
    }

    override fun stop() {
        // 1000 is the normal-closure code. With no socket, stop still cancels the task and sets
        // STOPPED.
        websocket?.close(1000, "stop")
        mHandler.removeCallbacks(mHandlerTask)
        currentState = State.STOPPED
    }

    override fun refresh() {
        // Only a STOPPED provider reconnects; an ACTIVE one just asks the open socket for scores.
        when{
            (currentState == State.STOPPED)->{
                stop()
                start()
            }
            else -> websocket?.send("please send the scores")
        }
    }

    //Helper task which requests the scores every 2 min while the socket runs
    private val mHandlerTask: Runnable = object : Runnable {
        override fun run() {
            // The next run is scheduled before sending, so the cycle continues even while
            // websocket is null, and only removeCallbacks in stop ends it.
            mHandler.postDelayed(this, 2*60*1000)
            websocket?.send("please send the scores")
        }
    }
}
