/*
 * Picker screen built without a layout file. It reads the industry list from the launching intent,
 * shows the names in a plain ListView, and on a tap returns the chosen JobIndustry with RESULT_OK
 * and finishes. Leaving without a tap returns the default result with no data.
 */
package com.lanletia.fragments.rapid_deployment.profile.job_industry;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.JobIndustry;

import java.util.ArrayList;
import java.util.List;

/** Lists "job_industries"; the tapped one is returned as "job_industry". */
public class JobIndustryActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.job_industry);
        // The caller must supply this extra; a null list makes the name loop below throw.
        List<JobIndustry> industries = (List<JobIndustry>) getIntent().getSerializableExtra("job_industries");
        List<String> names = new ArrayList<>();
        for (JobIndustry industry : industries) names.add(industry.getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("job_industry", industries.get(position)));
            finish();
        });
        setContentView(list);
    }
}
