// Stand-in for Firebase Realtime Database's client: a value that doesn't map onto the asked class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
