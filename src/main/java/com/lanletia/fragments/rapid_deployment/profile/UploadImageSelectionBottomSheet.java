/*
 * Bottom sheet with two code-built text rows, camera then storage, each forwarding a tap to the
 * matching listener callback. A tap here does not call dismiss, so closing the sheet is left to
 * the listener or the user, as is opening the camera or picker.
 */
package com.lanletia.fragments.rapid_deployment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanletia.R;

/** Asks where the avatar comes from: the camera or the storage. */
public class UploadImageSelectionBottomSheet extends BottomSheetDialogFragment {

    public interface UploadImageSelectionListener {
        void onSelectCamera();

        void onSelectStorage();
    }

    private final UploadImageSelectionListener listener;

    public UploadImageSelectionBottomSheet(UploadImageSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(option(inflater, R.string.camera, v -> listener.onSelectCamera()));
        root.addView(option(inflater, R.string.storage, v -> listener.onSelectStorage()));
        return root;
    }

    /**
     * Builds one padded row with the given string resource and click handler; both options use it
     * so they share the same look.
     */
    private TextView option(LayoutInflater inflater, int text, View.OnClickListener onClick) {
        TextView option = new TextView(inflater.getContext());
        option.setText(text);
        option.setPadding(48, 32, 48, 32);
        option.setOnClickListener(onClick);
        return option;
    }
}
