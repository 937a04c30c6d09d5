/*
 * Binds the two views of the PIN step, the PIN field and the save button, found by id when bind is
 * called.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanletia.R;

public class FragmentRapidDeploymentPinBinding extends PlainBinding {
    public final EditText etPin;
    public final Button btnSavePin;

    /**
     * Lookups run once; a missing id leaves its field null.
     */
    private FragmentRapidDeploymentPinBinding(View root) {
        super(root);
        etPin = root.findViewById(R.id.et_pin);
        btnSavePin = root.findViewById(R.id.btn_save_pin);
    }

    public static FragmentRapidDeploymentPinBinding bind(View view) {
        return new FragmentRapidDeploymentPinBinding(view);
    }
}
