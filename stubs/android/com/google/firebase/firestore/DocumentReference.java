// Stand-in for Cloud Firestore's DocumentReference over the in-memory store of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(db, collection + "/" + id + "/" + path);
    }

    /** Replaces the given top-level fields; fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> fields) {
        return write(fields, false);
    }

    public Task<Void> update(String field, Object value) {
        return write(Collections.singletonMap(field, value), false);
    }

    /** Merges the fields into the document, nested maps included, creating it when missing. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return write(data, true);
    }

    private Task<Void> write(Map<String, Object> fields, boolean merge) {
        try {
            db.write(collection, id, fields, merge);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
