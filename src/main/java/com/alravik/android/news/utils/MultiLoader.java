/*
 * Coordinates parallel parts under the object's own lock. Subclasses add parts, then load starts
 * them, each with a fresh Callback stamped with the current generation. Callbacks funnel into
 * partDone, which counts pending down and calls finish at zero. finish posts the result to the
 * main thread, where it is dropped if the loader was canceled or reloaded in the meantime. The
 * generation number lets a reload ignore answers from an earlier round.
 */
package com.alravik.android.news.utils;

import android.os.Handler;
import android.os.Looper;

import com.alravik.android.content.CancelableRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Runs several independent loads at once and reports once, on the main thread, when all of them
 * are done: onResponse if every part succeeded, onError with the first failure otherwise, or with a
 * TimeoutException when a timeout is set and passes first (the parts still running are canceled).
 * A canceled loader reports nothing.
 */
public class MultiLoader {

    public interface MultiLoaderListener {
        void onResponse(MultiLoader loader);

        void onError(MultiLoader loader, Exception e);
    }

    /**
     * One load of the set. start begins it and returns its request (or null when it finished at
     * once); the part tells its callback once, from any thread.
     */
    public interface Part {
        CancelableRequest start(PartCallback callback);
    }

    public interface PartCallback {
        void onSuccess();

        void onFailure(Exception e);
    }

    /**
     * Main-looper handler, so the timeout and every result run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Part> parts = new ArrayList<>();
    private final List<CancelableRequest> requests = new ArrayList<>();
    private long timeoutMillis;
    private MultiLoaderListener listener;
    private int pending;
    private int generation;
    private Exception failure;
    private boolean inProgress;
    private boolean complete;
    private boolean canceled;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            synchronized (MultiLoader.this) {
                // The round had already finished or been canceled before this ran.
                if (!inProgress) {
                    return;
                }
                // Requests are canceled before finish, which clears the list.
                cancelRequests();
                finish(new TimeoutException("Not loaded within " + timeoutMillis + " ms"));
            }
        }
    };

    protected void addPart(Part part) {
        parts.add(part);
    }

    /**
     * @param timeoutMillis time allowed for all parts; zero or less waits for them however long
     */
    protected void setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized void load(MultiLoaderListener listener) {
        // Stops any earlier round first; its late callbacks are then rejected by generation.
        cancel();
        generation++;
        this.listener = listener;
        pending = parts.size();
        failure = null;
        complete = false;
        canceled = false;
        inProgress = true;
        requests.clear();
        // Posted before the parts start, so their start time counts against the timeout.
        if (timeoutMillis > 0) {
            handler.postDelayed(timeout, timeoutMillis);
        }
        if (pending == 0) {
            // With no parts, success is reported right away, still through the main-thread post.
            finish(null);
            return;
        }
        for (Part part : parts) {
            CancelableRequest request = part.start(new Callback());
            // A part may answer inside start. The lock is reentrant, so partDone runs at once. If
            // that was the last part, inProgress is already false and the request is not kept.
            if (request != null && inProgress) {
                requests.add(request);
            }
        }
    }

    /**
     * Stops the parts still running; no result is reported after this, even one already due.
     */
    public synchronized void cancel() {
        // Set even when idle, so a result already posted is dropped by isCurrent.
        canceled = true;
        if (inProgress) {
            inProgress = false;
            handler.removeCallbacks(timeout);
            cancelRequests();
        }
    }

    public synchronized boolean isInProgress() {
        return inProgress;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    private void cancelRequests() {
        for (CancelableRequest request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    private synchronized void partDone(Callback callback, Exception e) {
        // Drops answers after a finish or cancel, a second answer from the same part, and answers
        // from an earlier round.
        if (!inProgress || callback.done || callback.generation != generation) {
            return;
        }
        callback.done = true;
        // Only the first failure is kept, and later parts still count down: if A fails with e1, B
        // with e2 and C succeeds, onError gets e1 after C answers.
        if (e != null && failure == null) {
            failure = e;
        }
        if (--pending == 0) {
            finish(failure);
        }
    }

    // called holding the lock
    private void finish(final Exception error) {
        inProgress = false;
        complete = true;
        handler.removeCallbacks(timeout);
        requests.clear();
        // The listener and generation are captured under the lock for the check in the posted
        // runnable.
        final MultiLoaderListener target = listener;
        final int finished = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target == null || !isCurrent(finished)) {
                    return;
                }
                if (error == null) {
                    target.onResponse(MultiLoader.this);
                } else {
                    target.onError(MultiLoader.this, error);
                }
            }
        });
    }

    private synchronized boolean isCurrent(int finished) {
        return !canceled && finished == generation;
    }

    private class Callback implements PartCallback {
        private final int generation = MultiLoader.this.generation;
        private boolean done;

        @Override
        public void onSuccess() {
            partDone(this, null);
        }

        @Override
        public void onFailure(Exception e) {
            // A null exception is replaced, since partDone treats null as success.
            partDone(this, e != null ? e : new Exception("Load failed"));
        }
    }
}
