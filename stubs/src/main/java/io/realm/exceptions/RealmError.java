/* Stand-in for Realm (see ../Realm.java): an unrecoverable Realm failure. */
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String message) {
        super(message);
    }
}
