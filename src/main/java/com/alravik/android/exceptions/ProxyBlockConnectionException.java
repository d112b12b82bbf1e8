/*
 * Checked exception for a connection a proxy blocked, so it can be told apart from other network
 * failures.
 */
package com.alravik.android.exceptions;

/**
 * A proxy blocked the connection.
 */
public class ProxyBlockConnectionException extends Exception {
    public ProxyBlockConnectionException() {
        super();
    }

    public ProxyBlockConnectionException(String message) {
        super(message);
    }
}
