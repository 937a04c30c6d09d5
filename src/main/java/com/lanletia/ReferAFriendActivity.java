/*
 * Collects a friend's details from a shared person form and posts them in one API call, together
 * with the stored user's name, id and email. A progress dialog covers the request. A 2xx reply
 * shows a toast and closes the screen, while an error reply or a failed call shows an alert and
 * keeps the form open for another try.
 */
package com.lanletia;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.helpers.Commons;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.User;
import com.lanletia.presenter.ReferAFriendResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Refers a friend to the company: the friend's name, email and phone are sent by email through
 * v2/api/refer-now, with the user as the one who refers.
 */
public class ReferAFriendActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_form);
        setTitle(R.string.refer_a_friend);
        ((TextView) findViewById(R.id.tv_intro)).setText(R.string.refer_a_friend_intro);
        findViewById(R.id.btn_submit).setOnClickListener(v -> refer());
    }

    /**
     * Trimmed text of one form field; an untouched field gives an empty string.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void refer() {
        // The stored user may be empty, in which case its name, id and email are passed as null.
        User user = AppController.getInstance().getDBAccess().getUser();
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        RetrofitRequest.getInstance(this).getApi().referAFriendEmail(user.getFirstName(), user.getLastName(),
                text(R.id.et_first_name), text(R.id.et_last_name), text(R.id.et_email), text(R.id.et_phone),
                "", "sourceology", user.getUserID(), user.getEmail(), 0).enqueue(new Callback<ReferAFriendResponse>() {
            @Override
            public void onResponse(@NonNull Call<ReferAFriendResponse> call, @NonNull Response<ReferAFriendResponse> response) {
                // Closed first on both outcomes so the dialog does not outlive the request.
                Commons.hideProgressDialog();
                // Only the HTTP status decides; the response body is not read.
                if (response.isSuccessful()) {
                    Toast.makeText(ReferAFriendActivity.this, R.string.referral_sent, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    showError(getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ReferAFriendResponse> call, @NonNull Throwable t) {
                Commons.hideProgressDialog();
                // Any transport failure is reported as a lost connection.
                showError(getString(R.string.no_internet_connection));
            }
        });
    }

    private void showError(String message) {
        // Skipped once the activity is finishing, for example after the user left while the
        // request ran.
        if (!isFinishing())
            Commons.displayMaterialAlertDialog(this, getString(R.string.error), message, true, () -> {
            });
    }
}
