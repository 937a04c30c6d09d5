/*
 * Lists three help topics and, on a tap, returns RESULT_OK with the tapped topic's key in
 * "help_type", then closes.
 */
package com.lanletia.fragments.help;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.R;
import com.lanletia.adapters.TextRows;

import java.util.Arrays;

/**
 * The help topics. Picking one returns RESULT_OK with its "help_type", and the main screen opens
 * the screen that topic explains.
 */
public class HelpActivity extends AppCompatActivity {
    /**
     * Same order as the three rows shown, so a tapped row's position indexes its key; reordering
     * one list means reordering the other.
     */
    private static final String[] HELP_TYPES = {"apply_job", "refer_job", "add_keyword"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.help);
        ListView listView = findViewById(R.id.list_view);
        TextRows.show(findViewById(android.R.id.content), Arrays.asList(getString(R.string.help_apply_job),
                getString(R.string.help_refer_job), getString(R.string.help_add_keyword)));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping position 1, for example, returns "refer_job".
            setResult(RESULT_OK, new Intent().putExtra("help_type", HELP_TYPES[position]));
            finish();
        });
    }
}
