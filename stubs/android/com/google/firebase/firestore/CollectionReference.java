// Stand-in for Cloud Firestore's CollectionReference: a path such as "a/b/conversations".
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path, id);
    }

    /** Stores the fields under a new random 20-character id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
        DocumentReference document = document(id.toString());
        try {
            // Unlike Firestore, add takes only a Map, and the task is already complete when
            // returned.
            db.write(path, document.getId(), data, true);
            return Tasks.forResult(document);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
