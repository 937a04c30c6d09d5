/*
 * Looks up the profile form's views by id once: personal text fields, an email input layout, a
 * chip per weekday and their chip group, buttons for start time, end time and job industry, avatar
 * and camera images, an industry progress bar, industry and position labels, two lists and two
 * views typed as plain View. Callers get it from bind and work on the public fields directly.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.lanletia.R;

public class FragmentRapidDeploymentProfileBinding extends PlainBinding {
    public final EditText etFirstName, etLastName, etEmail, etPhone, etGender;
    /**
     * Kept next to etEmail. The text comes from the EditText, while TextInputLayout is the
     * Material container that can show an error or helper line.
     */
    public final TextInputLayout inputEmail;
    /**
     * Seven chips, one per day, each held in its own field so no scan of chipDayGroup is needed to
     * reach one.
     */
    public final Chip chipMonday, chipTuesday, chipWednesday, chipThursday, chipFriday, chipSaturday, chipSunday;
    public final ChipGroup chipDayGroup;
    public final Button btnStartTime, btnEndTime, btnJobIndustry;
    public final ImageView ivAvatar, ivCamera;
    public final ProgressBar pbIndustry;
    public final TextView tvJobIndustry, tvJobPosition;
    /**
     * Neither list gets an adapter or layout manager here; the fragment must attach them.
     */
    public final RecyclerView rvOtherData, rvJobPosition;
    /**
     * Typed as View, so showing, hiding or clicking them needs no cast, but anything card-specific
     * does.
     */
    public final View cardJobPosition, cardVerificationMessage;

    private FragmentRapidDeploymentProfileBinding(View root) {
        super(root);
        etFirstName = root.findViewById(R.id.et_first_name);
        etLastName = root.findViewById(R.id.et_last_name);
        etEmail = root.findViewById(R.id.et_email);
        etPhone = root.findViewById(R.id.et_phone);
        etGender = root.findViewById(R.id.et_gender);
        inputEmail = root.findViewById(R.id.input_email);
        chipMonday = root.findViewById(R.id.chip_monday);
        chipTuesday = root.findViewById(R.id.chip_tuesday);
        chipWednesday = root.findViewById(R.id.chip_wednesday);
        chipThursday = root.findViewById(R.id.chip_thursday);
        chipFriday = root.findViewById(R.id.chip_friday);
        chipSaturday = root.findViewById(R.id.chip_saturday);
        chipSunday = root.findViewById(R.id.chip_sunday);
        chipDayGroup = root.findViewById(R.id.chip_day_group);
        btnStartTime = root.findViewById(R.id.btn_start_time);
        btnEndTime = root.findViewById(R.id.btn_end_time);
        btnJobIndustry = root.findViewById(R.id.btn_job_industry);
        ivAvatar = root.findViewById(R.id.iv_avatar);
        ivCamera = root.findViewById(R.id.iv_camera);
        pbIndustry = root.findViewById(R.id.pb_industry);
        tvJobIndustry = root.findViewById(R.id.tv_job_industry);
        tvJobPosition = root.findViewById(R.id.tv_job_position);
        rvOtherData = root.findViewById(R.id.rv_other_data);
        rvJobPosition = root.findViewById(R.id.rv_job_position);
        cardJobPosition = root.findViewById(R.id.card_job_position);
        cardVerificationMessage = root.findViewById(R.id.card_verification_message);
    }

    public static FragmentRapidDeploymentProfileBinding bind(View view) {
        return new FragmentRapidDeploymentProfileBinding(view);
    }
}
