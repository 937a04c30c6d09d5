package com.lanletia.adapters;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a screen made from layout activity_list (or one holding its ids) with one text row each.
 */
public class TextRows {

    public static void show(View root, List<String> rows) {
        root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        root.findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = root.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(root.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * An empty screen that says why.
     */
    public static void showError(View root, String message) {
        show(root, new ArrayList<>());
        ((TextView) root.findViewById(R.id.tv_empty)).setText(message);
    }
}
