// Stand-in for Firebase Realtime Database's client: a path into the JSON file of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The stand-in keeps no local cache: every read goes to the file. */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Reads the file now and hands the value at this path to the listener later, on the main
     * looper, unless it was removed before then.
     */
    public void addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        JsonElement value = null;
        DatabaseError error = null;
        try (Reader reader = Files.newBufferedReader(Paths.get(database.databaseFile()), StandardCharsets.UTF_8)) {
            value = JsonParser.parseReader(reader);
            for (String key : path.split("/")) {
                if (key.isEmpty()) {
                    continue;
                }
                value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
            }
        } catch (IOException | RuntimeException e) {
            error = new DatabaseError(e.toString());
        }
        final JsonElement found = value;
        final DatabaseError failure = error;
        // Delivers once, unlike Firebase, whose listener fires again on each later change.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A read skipped while offline is never retried after goOnline, unlike Firebase, whose
            // attached listener fires once reconnected.
            if (!listeners.contains(listener) || !database.isOnline()) {
                return;
            }
            if (failure != null) {
                listener.onCancelled(failure);
            } else {
                listener.onDataChange(new DataSnapshot(found));
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
