/*
 * Fetches the member's record and job match count and turns them into two numbers. Both go to the
 * listener on the main thread. The constructor starts the work. Because the two results are
 * combined, the listener hears nothing unless both requests succeed.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanletia.BuildConfig;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.User;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.Consts;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The drawer's counters: the member's alert keywords and its job matches, delivered together on
 * the main thread. A failure is only logged.
 */
public class MenuCountersPresenter {
    private static final String TAG = "MenuCountersPresenter";

    public interface OnGetMenuCountersListener {
        void onGetMenuCounters(int keywordCount, int matchesCount);
    }

    public MenuCountersPresenter(Context context, User user, final OnGetMenuCountersListener listener) {
        // No network or no user id means no request and no listener call.
        if (!BasicUtils.isNetworkAvailable(context) || user.userID == null)
            return;
        ApiEndpoint api = RetrofitRequest.getInstance(context).getApi();
        // Each address is DOMAIN plus "v2/", an endpoint constant and the user id.
        String base = BuildConfig.DOMAIN + "v2/";
        Handler main = new Handler(Looper.getMainLooper());
        // The pair is zipped into {keywordCount, matchCount}. The work runs on the io scheduler,
        // and the result is posted through a main-thread Handler. Either failure is only logged.
        Single.zip(api.getKeyWordCount(base + Consts._API_GET_USER_INFO + user.userID),
                        api.getMatchCount(base + Consts._API_JOB_MATCHES + user.userID),
                        (member, matches) -> new int[]{keywordCount(member.getData() != null ? member.getData().getKeywords() : null), matches.getCount()})
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post))
                .subscribe(counts -> listener.onGetMenuCounters(counts[0], counts[1]),
                        error -> Log.d(TAG, "counters: " + error.getMessage()));
    }

    /**
     * "nurse,driver" counts 2.
     */
    private static int keywordCount(String keywords) {
        // Example: "nurse, ,driver," splits into "nurse", " " and "driver" (the trailing empty
        // piece is dropped). The blank one is skipped, giving 2. Null or "" gives 0.
        int count = 0;
        if (keywords != null) {
            for (String keyword : keywords.split(","))
                if (!keyword.trim().isEmpty())
                    count++;
        }
        return count;
    }
}
