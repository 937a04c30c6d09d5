/*
 * Fetches the career resources for the "sourceology" argument once, when the screen is created,
 * and lists each one as a text row. A successful body gives rows of the title, then the
 * description and the link on their own lines when present. An error status or an empty body shows
 * a generic error, and a transport failure shows the no-connection message.
 */
package com.lanletia.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.R;
import com.lanletia.adapters.TextRows;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.Career;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The company's career resources: title, description and link of each.
 */
public class CareerResourcesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.career_resources);
        // On Android, Retrofit runs the request off the main thread and delivers the callbacks on
        // it, so the callbacks can touch views directly.
        RetrofitRequest.getInstance(this).getApi().getCareerResources("sourceology").enqueue(new Callback<List<Career>>() {
            @Override
            public void onResponse(@NonNull Call<List<Career>> call, @NonNull Response<List<Career>> response) {
                // Both a non-2xx status and a null body fall to the generic error branch.
                if (response.isSuccessful() && response.body() != null) {
                    List<String> rows = new ArrayList<>();
                    for (Career career : response.body()) {
                        // The title starts every row. For example, a career with a title and a
                        // link but no description gives two lines: the title, then the link.
                        StringBuilder row = new StringBuilder(career.getTitle());
                        if (career.getDescription() != null)
                            row.append('\n').append(career.getDescription());
                        if (career.getUrl() != null)
                            row.append('\n').append(career.getUrl());
                        rows.add(row.toString());
                    }
                    // An empty list from the server still reaches show, just with no rows.
                    TextRows.show(findViewById(android.R.id.content), rows);
                } else {
                    TextRows.showError(findViewById(android.R.id.content), getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Career>> call, @NonNull Throwable t) {
                // Any transport failure is reported as lost connectivity, whatever its real cause.
                TextRows.showError(findViewById(android.R.id.content), getString(R.string.no_internet_connection));
            }
        });
    }
}
