// Stand-in for Cloud Firestore's QueryDocumentSnapshot: a copy of one document's fields.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean contains(String field) {
        return data.containsKey(field);
    }

    /**
     * Takes field as one key, not as Firestore's dotted path into nested maps.
     */
    public Object get(String field) {
        return data.get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) data.get(field);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
