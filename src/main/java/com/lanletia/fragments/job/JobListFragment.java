/*
 * Shows a first page of up to 20 jobs as two-line text rows, under a toolbar and an optional help
 * hint chosen by the fragment arguments. onViewCreated keeps the root view, sets up the toolbar
 * and the hint, then calls loadJobs. loadJobs sends a search body through
 * JobListPaginationPresenter; its job callback passes the list to showJobs, and its failure
 * callback shows the error on the root. title, keywords, loadJobs and showJobs are protected and
 * not final, so a subclass can change the title, the search words or the row format.
 */
package com.lanletia.fragments.job;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.adapters.TextRows;
import com.lanletia.fragments.alerts_matches.presenter.JobAlertResponse;
import com.lanletia.fragments.alerts_matches.presenter.JobListPaginationPresenter;
import com.lanletia.models.Job;
import com.lanletia.models.JobCountUnread;
import com.lanletia.models.JobSearchBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's jobs, first page. Opened from the dashboard ("is_from_dashboard") the bar leads
 * back, else it opens the drawer; opened from Help ("is_help") it shows the "help_type" hint.
 */
public class JobListFragment extends Fragment {
    /**
     * Kept from onViewCreated because the presenter callbacks draw into it after the request
     * returns.
     */
    protected View root;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_jobs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
        // Missing arguments act as an empty bundle, so both flags read false: the bar opens the
        // drawer and no hint shows.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        MaterialToolbar toolbar = view.findViewById(R.id.top_app_bar);
        toolbar.setTitle(title());
        if (args.getBoolean("is_from_dashboard")) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(v -> Navigation.findNavController(v).navigateUp());
        } else {
            // Goes through the static MainActivityV4.instance rather than the fragment's own
            // activity.
            toolbar.setNavigationOnClickListener(v -> MainActivityV4.instance.toggleDrawer());
        }
        if (args.getBoolean("is_help")) {
            TextView tvHelp = view.findViewById(R.id.tv_help);
            tvHelp.setVisibility(View.VISIBLE);
            tvHelp.setText(helpText(args.getString("help_type")));
        }
        loadJobs();
    }

    protected int title() {
        return R.string.job_list;
    }

    protected String keywords() {
        return "";
    }

    /**
     * Any other value, including null when "help_type" is missing, falls back to the apply-job
     * hint.
     */
    private String helpText(String helpType) {
        if ("add_keyword".equals(helpType))
            return getString(R.string.help_add_keyword_hint);
        if ("refer_job".equals(helpType))
            return getString(R.string.help_refer_job_hint);
        return getString(R.string.help_apply_job_hint);
    }

    protected void loadJobs() {
        JobSearchBody body = new JobSearchBody();
        body.setCompanyId("sourceology");
        body.setKeywords(keywords());
        body.setPage(1);
        body.setPerPage(20);
        // Reads the user from the local database, so a signed-in user must be stored before
        // loading.
        body.setUserId(AppController.getInstance().getDBAccess().getUser().getUserID());
        body.setLocationState("");

        JobListPaginationPresenter presenter = new JobListPaginationPresenter(requireContext());
        presenter.setOnGetJobAlertListener(new JobListPaginationPresenter.OnGetJobAlertsListener() {
            @Override
            public void onSuccessGetJobAlerts(JobAlertResponse response) {
            }

            @Override
            public void onFailedGetJobAlerts(String errorMessage) {
                // The reply may arrive after the fragment has left its activity, so the result is
                // dropped unless it is still added.
                if (isAdded())
                    TextRows.showError(root, errorMessage);
            }

            @Override
            public void onSuccessGetJobs(List<Job> jobs, JobAlertResponse response, JobCountUnread jobCountUnread) {
                if (isAdded())
                    showJobs(jobs);
            }
        });
        presenter.callJobList(null, body, false);
    }

    /**
     * Each job becomes "title\ncity, state", e.g. "Welder\nAustin, TX".
     */
    protected void showJobs(List<Job> jobs) {
        List<String> rows = new ArrayList<>();
        for (Job job : jobs)
            rows.add(job.getTitle() + "\n" + job.getCity() + ", " + job.getState());
        TextRows.show(root, rows);
    }
}
