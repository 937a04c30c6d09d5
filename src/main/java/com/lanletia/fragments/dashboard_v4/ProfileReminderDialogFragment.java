package com.lanletia.fragments.dashboard_v4;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;

/**
 * Asks a user without a shifts profile to complete one; the answer says whether to open it now.
 */
public class ProfileReminderDialogFragment extends DialogFragment {

    public interface OnProfileReminderListener {
        void onProfileReminderAnswered(boolean isOpenProfile);
    }

    private OnProfileReminderListener listener;

    public void initListener(OnProfileReminderListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.complete_your_profile)
                .setMessage(R.string.profile_reminder_message)
                .setPositiveButton(R.string.open_profile, (dialog, which) -> answer(true))
                .setNegativeButton(R.string.later, (dialog, which) -> answer(false))
                .create();
    }

    private void answer(boolean isOpenProfile) {
        // A dialog restored by the fragment manager has no listener.
        if (listener != null)
            listener.onProfileReminderAnswered(isOpenProfile);
    }
}
