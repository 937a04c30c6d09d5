// Stand-in for Cloud Firestore's FieldValue: arrayUnion, applied by the store when written.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FieldValue {
    abstract Object applyTo(Object old);

    /** Adds each element not already present; a missing or non-array field becomes the array. */
    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue() {
            @Override
            Object applyTo(Object old) {
                List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
                for (Object element : (List<?>) FirebaseFirestore.copy(Arrays.asList(elements))) {
                    if (!list.contains(element)) list.add(element);
                }
                return list;
            }
        };
    }
}
