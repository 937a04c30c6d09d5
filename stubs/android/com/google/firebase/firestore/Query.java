// Stand-in for Cloud Firestore's Query, evaluated over the in-memory documents of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    interface Filter {
        boolean matches(Map<String, Object> data);
    }

    final FirebaseFirestore db;
    final String path;
    private final List<Filter> filters = new ArrayList<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private long limit = -1;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.filters.addAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        return query;
    }

    /**
     * An empty list matches no document here, while Firestore throws IllegalArgumentException for
     * an empty array-contains-any list.
     */
    public Query whereArrayContainsAny(String field, List<?> values) {
        List<?> wanted = (List<?>) FirebaseFirestore.copy(values);
        Query query = copy();
        query.filters.add(data -> data.get(field) instanceof List && !Collections.disjoint((List<?>) data.get(field), wanted));
        return query;
    }

    public Query whereLessThan(String field, Object value) {
        Object bound = FirebaseFirestore.copy(value);
        Query query = copy();
        query.filters.add(data -> comparable(data.get(field), bound) && compare(data.get(field), bound) < 0);
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /**
     * A limit of zero gives no documents and a negative one gives all of them, while Firestore
     * throws IllegalArgumentException for any limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /**
     * The task is already complete when returned, while Firestore's get completes later, after
     * reading from the server or cache.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = db.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        return Tasks.forResult(new QuerySnapshot(documents, changes));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this, listener);
    }

    boolean matches(Map<String, Object> data) {
        if (orderField != null && !data.containsKey(orderField)) return false;
        for (Filter filter : filters) {
            if (!filter.matches(data)) return false;
        }
        return true;
    }

    /** Ordered by the orderBy field, then by document id, and cut to the limit. */
    List<QueryDocumentSnapshot> sortAndLimit(List<QueryDocumentSnapshot> documents) {
        Collections.sort(documents, (a, b) -> {
            int order = orderField == null ? 0 : compare(a.get(orderField), b.get(orderField));
            if (direction == Direction.DESCENDING) order = -order;
            return order != 0 ? order : a.getId().compareTo(b.getId());
        });
        return limit >= 0 && documents.size() > limit ? new ArrayList<>(documents.subList(0, (int) limit)) : documents;
    }

    private static boolean comparable(Object a, Object b) {
        return (a instanceof Number && b instanceof Number) || (a instanceof String && b instanceof String)
                || (a instanceof Boolean && b instanceof Boolean);
    }

    /** Values of different kinds order by kind: null, booleans, numbers, strings, others. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (!comparable(a, b)) return Integer.compare(rank(a), rank(b));
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
