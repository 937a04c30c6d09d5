/*
 * Fills the profile form from the locally stored user and, on submit, copies the trimmed values
 * into that same User object. It sends them with fixed company and platform values through
 * ProfileInfoPresenter behind a progress dialog. Only a successful update stores the user in the
 * local database and closes with RESULT_OK. A failure shows the error and leaves the screen open.
 */
package com.lanletia.profile;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.User;
import com.lanletia.presenter.ProfileInfoPresenter;

import java.util.HashMap;

/**
 * The stored user's name, email and phone. Saving sends them to the member record, stores them
 * locally and returns RESULT_OK.
 */
public class ProfileActivity extends AppCompatActivity {
    private EditText etFirstName, etLastName, etEmail, etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_form);
        setTitle(R.string.profile);
        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);

        // The submit listener captures this object, so save edits and stores the same instance
        // that was loaded.
        User user = AppController.getInstance().getDBAccess().getUser();
        etFirstName.setText(user.getFirstName());
        etLastName.setText(user.getLastName());
        etEmail.setText(user.getEmail());
        etPhone.setText(user.getPhone());
        findViewById(R.id.btn_submit).setOnClickListener(v -> save(user));
    }

    /**
     * Values are trimmed before they are set, so "  Ann " is both sent and stored as "Ann". The
     * in-memory user changes before the request, but the database receives it only after success.
     */
    private void save(User user) {
        user.setFirstName(etFirstName.getText().toString().trim());
        user.setLastName(etLastName.getText().toString().trim());
        user.setEmail(etEmail.getText().toString().trim());
        user.setPhone(etPhone.getText().toString().trim());

        HashMap<String, Object> params = new HashMap<>();
        params.put("first_name", user.getFirstName());
        params.put("last_name", user.getLastName());
        params.put("email", user.getEmail());
        params.put("phone", user.getPhone());
        // Fixed values sent with every update, together with the user's id.
        params.put("company_id", "sourceology");
        params.put("platform", "android");
        params.put("user_id", user.getUserID());

        Commons.showProgressDialog(this, getString(R.string.please_wait));
        new ProfileInfoPresenter(this).callUpdateProfilePresenter(params, new ProfileInfoPresenter.UpdateProfileInfoListener() {
            @Override
            public void onSuccessUpdateProfile() {
                Commons.hideProgressDialog();
                // Stored only after the server accepts the change, so a failed update leaves the
                // database as it was.
                AppController.getInstance().getDBAccess().storeUser(user);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailedUpdateProfile(String errorMsg) {
                Commons.hideProgressDialog();
                // The alert is skipped when the activity is finishing, since it would have no live
                // window to show in.
                if (!isFinishing())
                    Commons.displayMaterialAlertDialog(ProfileActivity.this, getString(R.string.error), errorMsg, true, () -> {
                    });
            }
        });
    }
}
