/*
 * Extends the shared job list with a keyword editor. Adding a non-blank keyword stores it in the
 * local database, clears the field, refreshes the keyword text and reloads the jobs. Stored
 * keywords are joined with commas and handed to the parent's search through keywords(), and
 * loading is skipped when there are none.
 */
package com.lanletia.fragments.alerts_matches;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.adapters.TextRows;
import com.lanletia.fragments.job.JobListFragment;

import java.util.ArrayList;

/**
 * The job alert keywords, a field to add one, and the jobs that match them.
 */
public class JobAlertFragment extends JobListFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The click listener is wired before super.onViewCreated runs, and showKeywords is called
        // only after it.
        view.findViewById(R.id.ll_add_keyword).setVisibility(View.VISIBLE);
        EditText etKeyword = view.findViewById(R.id.et_keyword);
        view.findViewById(R.id.btn_add_keyword).setOnClickListener(v -> {
            String keyword = etKeyword.getText().toString().trim();
            // Input of only whitespace trims to empty and is ignored. A repeated keyword is still
            // passed to storeAlerts.
            if (!keyword.isEmpty()) {
                AppController.getInstance().getDBAccess().storeAlerts(keyword);
                etKeyword.setText("");
                showKeywords();
                loadJobs();
            }
        });
        super.onViewCreated(view, savedInstanceState);
        showKeywords();
    }

    private void showKeywords() {
        ((TextView) root.findViewById(R.id.tv_keywords)).setText(keywords());
    }

    @Override
    protected int title() {
        return R.string.alerts;
    }

    /**
     * With no keyword there is nothing to match.
     */
    @Override
    protected void loadJobs() {
        // Shows an empty list instead of searching. For example, with no stored alerts keywords()
        // returns "" and no request is sent.
        if (keywords().isEmpty())
            TextRows.show(root, new ArrayList<>());
        else
            super.loadJobs();
    }

    @Override
    protected String keywords() {
        // For example, stored alerts nurse and driver give "nurse,driver", in the order getAlerts
        // returns them. With none, TextUtils.join gives an empty string.
        return TextUtils.join(",", AppController.getInstance().getDBAccess().getAlerts());
    }
}
