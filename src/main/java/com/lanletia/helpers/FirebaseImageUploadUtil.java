/*
 * Chains the Storage upload and the download URL lookup into one Task, so a failure in either step
 * goes to onFailedUpload and only a finished upload with a resolved URL goes to onSuccessUpload.
 */
package com.lanletia.helpers;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Uploads a profile image to Firebase Storage and answers its download URL.
 */
public class FirebaseImageUploadUtil {

    public interface UploadListener {
        void onSuccessUpload(String downloadPath);

        void onFailedUpload(String message);
    }

    /** Listeners are called on the main thread. */
    public static void uploadImageToFirebase(Context context, String filePath, UploadListener listener) {
        File image = new File(filePath);
        // The object name is the current time in milliseconds, an underscore and the file name,
        // e.g. "123_photo.jpg", so uploading the same file twice makes two objects.
        StorageReference reference = FirebaseStorage.getInstance()
                .getReference("profile_images/" + System.currentTimeMillis() + "_" + image.getName());
        // onSuccessTask starts getDownloadUrl only after putFile succeeds; the failure message
        // passed on is the exception's getMessage, which may be null.
        reference.putFile(Uri.fromFile(image))
                .onSuccessTask(uploaded -> reference.getDownloadUrl())
                .addOnSuccessListener(uri -> listener.onSuccessUpload(uri.toString()))
                .addOnFailureListener(e -> listener.onFailedUpload(e.getMessage()));
    }
}
