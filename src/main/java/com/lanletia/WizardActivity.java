/*
 * Requests the company's offices, then reads them back from the local database and lists them, one
 * row per office. Tapping a row stores that office's id and website in preferences, marks first
 * launch as done and replaces this screen with the main screen. A failed request shows an alert
 * that closes the screen.
 */
package com.lanletia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.adapters.TextRows;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Company;
import com.lanletia.models.Contact;
import com.lanletia.presenter.LocationPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * First launch: the user picks an office from the company's offices (LocationPresenter stores them
 * as contacts). The office and its website are kept for the rest of the app, the first-launch flag
 * is cleared so the next start skips this screen, and the main screen opens.
 */
public class WizardActivity extends AppCompatActivity {
    /**
     * Starts empty and is replaced on success; a tapped row's position indexes into this list,
     * which matches the rows built from it.
     */
    private List<Contact> offices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.choose_your_office);
        ListView listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> selectOffice(offices.get(position)));

        new LocationPresenter().getLocation(new LocationPresenter.LocationPresenterListener() {
            @Override
            public void onSuccessGetLocation(Company company) {
                // The reply can arrive after the user has left.
                if (isFinishing())
                    return;
                // Read back from the database in insertion order, not taken from the company
                // argument.
                offices = AppController.getInstance().getDBAccess().getContacts();
                List<String> rows = new ArrayList<>();
                for (Contact office : offices)
                    rows.add(office.getName() + (office.getAddress() != null ? "\n" + office.getAddress() : ""));
                TextRows.show(findViewById(android.R.id.content), rows);
            }

            @Override
            public void onFailedGetLocation(String errorMessage) {
                if (!isFinishing())
                    Commons.displayMaterialAlertDialog(WizardActivity.this, getString(R.string.error),
                            errorMessage, true, () -> finish());
            }
        });
    }

    private void selectOffice(Contact office) {
        PreferenceHelper pref = PreferenceHelper.getInstance(this);
        pref.save("selected_nearest_office", office.getId());
        pref.save("SELECTED_OFFICE_WEBSITE_URL", office.getWebsite());
        // The flag is stored as the string "false" under a key prefixed with "sourceology".
        pref.save("sourceology" + getString(R.string.prefs_key_first_launch), "false");
        startActivity(new Intent(this, MainActivityV4.class));
        // Finished so that Back does not return to the wizard.
        finish();
    }
}
