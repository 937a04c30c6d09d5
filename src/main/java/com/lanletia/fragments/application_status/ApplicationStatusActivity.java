/*
 * Loads the stored user's job applications once, on creation, and lists them as rows: the job
 * title, then the status and the applied date. The request sends the user's email and the saved
 * language. A failed status or an empty body shows a generic error, and a transport failure shows
 * the no-connection message.
 */
package com.lanletia.fragments.application_status;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.adapters.TextRows;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.User;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's job applications (first page) with the status of each.
 */
public class ApplicationStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.application_status);
        // A stored user must exist before this screen opens.
        User user = AppController.getInstance().getDBAccess().getUser();
        PreferenceHelper pref = PreferenceHelper.getInstance(this);
        // Falls back to "en" when no language was ever saved in LanguageSettingsActivity.
        String lang = pref.contains("language_key") ? pref.getString("language_key") : "en";
        // A missing email is sent as an empty string, not as null.
        String email = user.getEmail() != null ? user.getEmail() : "";
        // The arguments go in this order: the "sourceology" value, page "1", the email and the
        // language.
        RetrofitRequest.getInstance(this).getApi().getApplicationStatus("sourceology", "1", email, lang)
                .enqueue(new Callback<List<ApplicationStatusResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ApplicationStatusResponse>> call,
                                           @NonNull Response<List<ApplicationStatusResponse>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<String> rows = new ArrayList<>();
                            for (ApplicationStatusResponse application : response.body()) {
                                // Gson leaves a missing date_applied at 0, and new Date still
                                // formats that as a date instead of hiding it. The format follows
                                // the device's default locale.
                                rows.add(application.getJobTitle() + "\n" + application.getStatus() + " · "
                                        + DateFormat.getDateInstance().format(new Date(application.getDateApplied())));
                            }
                            TextRows.show(findViewById(android.R.id.content), rows);
                        } else {
                            TextRows.showError(findViewById(android.R.id.content), getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ApplicationStatusResponse>> call, @NonNull Throwable t) {
                        TextRows.showError(findViewById(android.R.id.content), getString(R.string.no_internet_connection));
                    }
                });
    }
}
