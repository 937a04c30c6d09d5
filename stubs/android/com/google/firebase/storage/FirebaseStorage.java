// Stand-in for Firebase Storage's FirebaseStorage: the bucket is a folder on this machine's disk,
// firebase-storage under the temporary directory.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File bucket = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(new File(bucket, path));
    }
}
