// Stand-in for Firebase Realtime Database's client: the JSON value found at a path, mapped with gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null && !value.isJsonNull();
    }

    public <T> T getValue(Class<T> valueType) {
        if (!exists()) {
            return null;
        }
        try {
            // Mapped by Gson, not by Firebase's mapper of public fields and setters.
            return new Gson().fromJson(value, valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Can't convert " + value + " to " + valueType.getName(), e);
        }
    }
}
