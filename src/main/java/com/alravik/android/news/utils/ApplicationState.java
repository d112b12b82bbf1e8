/*
 * Eagerly created, process-wide singleton holding one cold-start flag, true from construction
 * until something clears it. The getter and setter lock the instance, so a change made on one
 * thread is seen on others.
 */
package com.alravik.android.news.utils;

/**
 * State of this run of the app: a cold start lasts until the first front has been handled.
 */
public class ApplicationState {

    private static final ApplicationState INSTANCE = new ApplicationState();

    private boolean isColdStart = true;

    private ApplicationState() {
    }

    public static ApplicationState getInstance() {
        return INSTANCE;
    }

    public synchronized boolean getIsColdStart() {
        return isColdStart;
    }

    public synchronized void setIsColdStart(boolean isColdStart) {
        this.isColdStart = isColdStart;
    }
}
