/*
 * Builds the contact list from offices already stored in the local database, with no network call,
 * so the screen shows only what was saved earlier. Each office becomes one text row that starts
 * with its name.
 */
package com.lanletia.fragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.adapters.TextRows;
import com.lanletia.models.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's offices as stored from the location call: name, address, phone, email, website.
 */
public class ContactsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.contact_us);
        List<String> rows = new ArrayList<>();
        for (Contact office : AppController.getInstance().getDBAccess().getContacts()) {
            StringBuilder row = new StringBuilder(office.getName());
            for (String line : new String[]{office.getAddress(), office.getPhone(), office.getEmail(), office.getWebsite()}) {
                // Null and empty values are both skipped. For example, an office with only a phone
                // gives two lines: the name, then the phone.
                if (line != null && !line.isEmpty())
                    row.append('\n').append(line);
            }
            rows.add(row.toString());
        }
        TextRows.show(findViewById(android.R.id.content), rows);
    }
}
