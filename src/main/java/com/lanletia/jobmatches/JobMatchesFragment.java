/*
 * Fetches the user's job matches on an IO thread and posts the outcome to the main thread. There
 * it either hands the jobs to the JobListFragment base or shows an error row.
 */
package com.lanletia.jobmatches;

import android.os.Handler;
import android.os.Looper;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.adapters.TextRows;
import com.lanletia.fragments.job.JobListFragment;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.network.Consts;

import io.reactivex.schedulers.Schedulers;

/**
 * The jobs matched to the user.
 */
public class JobMatchesFragment extends JobListFragment {

    @Override
    protected int title() {
        return R.string.matches;
    }

    @Override
    protected void loadJobs() {
        // The path is "v2/", the job matches constant and the user ID joined with nothing between
        // them.
        String url = "v2/" + Consts._API_JOB_MATCHES + AppController.getInstance().getDBAccess().getUser().getUserID();
        Handler main = new Handler(Looper.getMainLooper());
        RetrofitRequest.getInstance(requireContext()).getApi().getJobMatchList(url)
                .subscribeOn(Schedulers.io())
                .subscribe((response, error) -> main.post(() -> {
                    // The fragment may have been removed while the call ran, and getString and
                    // root need it attached.
                    if (!isAdded())
                        return;
                    // A thrown error shows as no connection; a reply that is unsuccessful or has
                    // no data shows the generic error.
                    if (response != null && response.getSuccess() && response.getData() != null)
                        showJobs(response.getData());
                    else
                        TextRows.showError(root, getString(error != null ? R.string.no_internet_connection
                                : R.string.something_went_wrong));
                }));
    }
}
