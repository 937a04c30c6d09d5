/*
 * Shows the two supported languages as rows. On a tap it applies the chosen locale, stores its
 * code and closes the screen.
 */
package com.lanletia.fragments;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.R;
import com.lanletia.adapters.TextRows;
import com.lanletia.helpers.PreferenceHelper;
import com.yariksoffice.lingver.Lingver;

import java.util.Arrays;

/**
 * Sets the app language through Lingver and keeps it under "language_key".
 */
public class LanguageSettingsActivity extends AppCompatActivity {
    /**
     * Indexed by list position, so the order must match the rows passed to TextRows.show: position
     * 0 is English and 1 is Spanish.
     */
    private static final String[] LANGUAGES = {"en", "es"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.language);
        ListView listView = findViewById(R.id.list_view);
        TextRows.show(findViewById(android.R.id.content),
                Arrays.asList(getString(R.string.language_english), getString(R.string.language_spanish)));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Lingver.getInstance().setLocale(this, LANGUAGES[position]);
            // ApplicationStatusActivity reads this key back and sends the stored code as its
            // language argument.
            PreferenceHelper.getInstance(this).save("language_key", LANGUAGES[position]);
            finish();
        });
    }
}
