/*
 * Bottom sheet that builds its own vertical list of three text rows (male, female, other) in code.
 * It colours the row that matches the current choice, and on a tap hands that row's localized text
 * to the listener and closes.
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

/** Offers the genders; the picked one goes to the listener. */
public class GenderBottomSheet extends BottomSheetDialogFragment {

    public interface OnSelectGenderListener {
        void onSelectGender(String gender);
    }

    private final String selected;
    private final OnSelectGenderListener listener;

    /**
     * selected is compared case-insensitively with each option's text, so "MALE" still marks the
     * male row; a null selection marks none.
     */
    public GenderBottomSheet(String selected, OnSelectGenderListener listener) {
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        for (int id : new int[]{R.string.male, R.string.female, R.string.other}) {
            TextView option = new TextView(inflater.getContext());
            option.setText(id);
            option.setPadding(48, 32, 48, 32);
            if (getString(id).equalsIgnoreCase(selected)) option.setTextColor(getResources().getColor(R.color.colorPrimary));
            option.setOnClickListener(v -> {
                // The listener receives the localized string, not the resource id, so the value it
                // gets depends on the device language.
                listener.onSelectGender(getString(id));
                dismiss();
            });
            root.addView(option);
        }
        return root;
    }
}
