/*
 * Holds the views of the one-time-code step: a description, the code input, a card that serves as
 * the send control, and a resend row with its prompt and link text. Each is found by id once, when
 * bind is called.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.lanletia.R;

public class FragmentRapidDeploymentOtpBinding extends PlainBinding {
    public final TextView tvDesc, tvDidNotReceiveOtp, tvResend;
    public final EditText etOtp;
    /**
     * A card, not a Button, so the click listener must be set on the card itself.
     */
    public final MaterialCardView cardSendOtp;
    public final LinearLayout llResendOtp;

    private FragmentRapidDeploymentOtpBinding(View root) {
        super(root);
        tvDesc = root.findViewById(R.id.tv_desc);
        tvDidNotReceiveOtp = root.findViewById(R.id.tv_did_not_receive_otp);
        tvResend = root.findViewById(R.id.tv_resend);
        etOtp = root.findViewById(R.id.et_otp);
        cardSendOtp = root.findViewById(R.id.card_send_otp);
        llResendOtp = root.findViewById(R.id.ll_resend_otp);
    }

    public static FragmentRapidDeploymentOtpBinding bind(View view) {
        return new FragmentRapidDeploymentOtpBinding(view);
    }
}
