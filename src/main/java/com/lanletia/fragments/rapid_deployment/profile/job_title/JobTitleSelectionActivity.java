/*
 * Multi-select screen for job titles. It reads every title and the already chosen ones from the
 * intent, hides the chosen ones by job id, and shows the rest as checkable rows above a save
 * button. Save collects the checked rows in display order and returns them with RESULT_OK; leaving
 * any other way returns no data.
 */
package com.lanletia.fragments.rapid_deployment.profile.job_title;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the industry's "job_titles" that are not among "selected_jobs"; the checked ones are
 * returned as "job_titles".
 */
public class JobTitleSelectionActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.job_position);
        List<JobTitle> all = (List<JobTitle>) getIntent().getSerializableExtra("job_titles");
        List<JobTitle> selected = (List<JobTitle>) getIntent().getSerializableExtra("selected_jobs");
        // Matching is by job id alone, so a title is hidden when its id equals one in
        // selected_jobs; a missing selected_jobs extra hides nothing.
        List<String> selectedIds = new ArrayList<>();
        if (selected != null) {
            for (JobTitle title : selected) selectedIds.add(title.getJobId());
        }
        // titles and names are filled together and stay index-aligned, so a list position maps
        // straight back to its JobTitle.
        List<JobTitle> titles = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JobTitle title : all) {
            if (!selectedIds.contains(title.getJobId())) {
                titles.add(title);
                names.add(title.getTitle());
            }
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText(R.string.save);
        done.setOnClickListener(v -> {
            ArrayList<JobTitle> picked = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            // Walks titles by index, so every row is checked once. With rows A, B, C and only B
            // and C ticked, picked is [B, C]; with nothing ticked, an empty list is returned.
            for (int i = 0; i < titles.size(); i++) {
                if (checked.get(i)) picked.add(titles.get(i));
            }
            setResult(RESULT_OK, new Intent().putExtra("job_titles", (Serializable) picked));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }
}
