/*
 * Resolves the three views of the email step, a description text, the email field and the continue
 * button, by id from the root given to bind.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanletia.R;

public class FragmentRapidDeploymentEnterEmailBinding extends PlainBinding {
    public final TextView tvDesc;
    public final EditText etEmail;
    public final Button btnContinue;

    /**
     * A field stays null when its id is missing from the inflated layout.
     */
    private FragmentRapidDeploymentEnterEmailBinding(View root) {
        super(root);
        tvDesc = root.findViewById(R.id.tv_desc);
        etEmail = root.findViewById(R.id.et_email);
        btnContinue = root.findViewById(R.id.btn_continue);
    }

    public static FragmentRapidDeploymentEnterEmailBinding bind(View view) {
        return new FragmentRapidDeploymentEnterEmailBinding(view);
    }
}
