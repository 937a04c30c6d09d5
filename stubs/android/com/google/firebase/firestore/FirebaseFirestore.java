// Stand-in for Cloud Firestore's FirebaseFirestore: documents kept in memory in this process,
// written at once, with live queries refreshed on the main thread after every write.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Collection path -> document id -> fields. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<LiveQuery> liveQueries = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    @SuppressWarnings("unchecked")
    synchronized List<QueryDocumentSnapshot> run(Query query) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        Map<String, Map<String, Object>> documents = collections.get(query.path);
        if (documents != null) {
            for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
                HashMap<String, Object> data = (HashMap<String, Object>) copy(document.getValue());
                if (query.matches(data)) result.add(new QueryDocumentSnapshot(document.getKey(), data));
            }
        }
        return query.sortAndLimit(result);
    }

    /** Applies fields to one document; update needs it to exist, set with merge creates it. */
    void write(String collection, String id, Map<String, Object> fields, boolean merge)
            throws FirebaseFirestoreException {
        synchronized (this) {
            Map<String, Map<String, Object>> documents = collections.get(collection);
            if (documents == null) collections.put(collection, documents = new LinkedHashMap<>());
            Map<String, Object> document = documents.get(id);
            if (document == null) {
                if (!merge) throw new FirebaseFirestoreException("NOT_FOUND: no document to update: " + collection + "/" + id);
                documents.put(id, document = new HashMap<>());
            }
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                // A key such as "a.b" is stored under that literal name, while Firestore's update
                // reads the dots as a path into nested maps.
                put(document, field.getKey(), field.getValue(), merge);
            }
        }
        for (LiveQuery liveQuery : liveQueries) {
            if (liveQuery.query.path.equals(collection)) post(liveQuery::deliver);
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> document, String key, Object value, boolean deep) {
        Object old = document.get(key);
        if (value instanceof FieldValue) {
            value = ((FieldValue) value).applyTo(old);
        } else if (deep && value instanceof Map && old instanceof Map) {
            for (Map.Entry<?, ?> inner : ((Map<?, ?>) value).entrySet()) {
                put((Map<String, Object>) old, String.valueOf(inner.getKey()), inner.getValue(), true);
            }
            return;
        } else {
            value = copy(value);
        }
        document.put(key, value);
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        LiveQuery liveQuery = new LiveQuery(query, listener);
        liveQueries.add(liveQuery);
        post(liveQuery::deliver);
        return () -> {
            liveQueries.remove(liveQuery);
            liveQuery.removed = true;
        };
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Values as Firestore hands them back: HashMap, ArrayList, Long and Double. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(copy(item));
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }

    /** One snapshot listener: the first event holds every match as ADDED, later ones the changes. */
    private class LiveQuery {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        Map<String, QueryDocumentSnapshot> delivered;
        volatile boolean removed;

        LiveQuery(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        void deliver() {
            if (removed) return;
            List<QueryDocumentSnapshot> documents = run(query);
            Map<String, QueryDocumentSnapshot> now = new LinkedHashMap<>();
            // Kept apart from what the listener gets, so that its edits are not taken for changes.
            for (QueryDocumentSnapshot document : documents) {
                now.put(document.getId(), new QueryDocumentSnapshot(document.getId(),
                        (Map<String, Object>) copy(document.getData())));
            }
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, QueryDocumentSnapshot> before = delivered == null ? new HashMap<>() : delivered;
            for (QueryDocumentSnapshot old : before.values()) {
                if (!now.containsKey(old.getId())) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old));
            }
            for (QueryDocumentSnapshot document : documents) {
                QueryDocumentSnapshot old = before.get(document.getId());
                if (old == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                } else if (!old.getData().equals(document.getData())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                }
            }
            boolean first = delivered == null;
            delivered = now;
            // Snapshots carry no metadata such as pending writes or cache state, and the error
            // argument is always null here, so listeners never see a failure.
            if (first || !changes.isEmpty()) listener.onEvent(new QuerySnapshot(documents, changes), null);
        }
    }
}
