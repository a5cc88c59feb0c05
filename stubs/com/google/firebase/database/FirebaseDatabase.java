// Stand-in for Firebase Realtime Database's client, which no registry here serves. The database is a
// JSON tree in a file: stubs/database.json, or the file the system property hbqr.database names.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private boolean online = true;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public void goOnline() {
        online = true;
    }

    /** With no cache behind it, an offline stand-in delivers nothing. */
    public void goOffline() {
        online = false;
    }

    boolean isOnline() {
        return online;
    }

    /**
     * No path check here; Firebase throws on '.', '#', '$', '[' or ']' in a path.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    String databaseFile() {
        return System.getProperty("hbqr.database", "stubs/database.json");
    }
}
