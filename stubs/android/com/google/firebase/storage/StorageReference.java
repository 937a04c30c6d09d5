// Stand-in for Firebase Storage's StorageReference: one object of the bucket folder, whose
// download URL is a file: URL that Picasso loads.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File object;

    StorageReference(File object) {
        this.object = object;
    }

    /** Copies the local file into the bucket. */
    public Task<Void> putFile(Uri file) {
        try {
            object.getParentFile().mkdirs();
            Files.copy(new File(file.getPath()).toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!object.isFile()) return Tasks.forException(new FileNotFoundException("No object at " + object));
        return Tasks.forResult(Uri.fromFile(object));
    }
}
