// Stand-in for Firebase Realtime Database's DataSnapshot (Google service, not served here): one
// node of the JSON tree that FirebaseDatabase reads.
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    /**
     * Only casts; Firebase converts values and maps them to classes.
     */
    public <T> T getValue(Class<T> valueType) {
        return value == null || value == JSONObject.NULL ? null : valueType.cast(value);
    }
}
