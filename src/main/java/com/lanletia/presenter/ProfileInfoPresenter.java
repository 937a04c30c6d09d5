/*
 * Wraps three member requests: fetch the profile, update it, and count the jobs new since the last
 * refresh. The context and the RetrofitRequest are captured once in the constructor and used by
 * every call. Each method checks the network first and reports the no-internet text through its
 * own listener. Otherwise it enqueues one request whose callback ends in that listener's success
 * or failure method.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.applynow.UpdateMemberResponse;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.MemberItem;
import com.lanletia.models.NewJobCount;
import com.lanletia.models.UserResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member record on the backend: read it, update it, and count the jobs new since the last
 * job refresh.
 */
public class ProfileInfoPresenter {
    private final Context context;
    /**
     * Obtained once here, so all three methods send through the same request helper and its API.
     */
    private final RetrofitRequest request;

    public ProfileInfoPresenter(Context context) {
        this.context = context;
        this.request = RetrofitRequest.getInstance(context);
    }

    public interface OnGetProfileListener {
        void onSuccessGetProfile(MemberItem member);

        void onFailedGetProfile(String message);
    }

    public interface UpdateProfileInfoListener {
        void onSuccessUpdateProfile();

        void onFailedUpdateProfile(String errorMsg);
    }

    public interface NewJobCountListener {
        void onSuccessGetNewJobCount(int newJobCount);

        void onFailedGetJobCount(String message);
    }

    /**
     * Shared no-internet text for the three failure paths.
     */
    private String noInternet() {
        return context.getString(R.string.no_internet_connection);
    }

    public void getUserInfo(final OnGetProfileListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetProfile(noInternet());
            return;
        }
        // The member is the locally stored user; getUser() must return a user, since its id is
        // read directly.
        String userId = AppController.getInstance().getDBAccess().getUser().userID;
        request.getApi().getUserInfo(userId).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> res) {
                UserResponse body = res.body();
                // Success needs a 200 code, a body, a true success flag and member data. Otherwise
                // failureMessage gets the response together with the body's own message, when a
                // body arrived.
                if (res.code() == 200 && body != null && body.getSuccess() && body.getData() != null)
                    listener.onSuccessGetProfile(body.getData());
                else
                    listener.onFailedGetProfile(request.failureMessage(res, body != null ? body.getMessage() : null));
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                listener.onFailedGetProfile(t.getMessage());
            }
        });
    }

    /**
     * Sends the member's fields; the member is the params' "user_id", else the stored user.
     */
    public void callUpdateProfilePresenter(HashMap<String, Object> params, final UpdateProfileInfoListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedUpdateProfile(noInternet());
            return;
        }
        // A "user_id" entry sets the path id through toString, so an Integer 42 becomes "42". The
        // entry stays in params and is sent as well.
        Object userId = params.get("user_id");
        String id = userId != null ? userId.toString() : AppController.getInstance().getDBAccess().getUser().userID;
        request.getApi().updateMember(id, params).enqueue(new Callback<UpdateMemberResponse>() {
            @Override
            public void onResponse(Call<UpdateMemberResponse> call, Response<UpdateMemberResponse> res) {
                UpdateMemberResponse body = res.body();
                // Unlike the profile read, no data is needed here; the success flag alone decides,
                // and a failure passes the body's message the same way.
                if (res.code() == 200 && body != null && body.getSuccess())
                    listener.onSuccessUpdateProfile();
                else
                    listener.onFailedUpdateProfile(request.failureMessage(res, body != null ? body.getMessage() : null));
            }

            @Override
            public void onFailure(Call<UpdateMemberResponse> call, Throwable t) {
                listener.onFailedUpdateProfile(t.getMessage());
            }
        });
    }

    /**
     * Counts the jobs posted since the time stored under "com.lanletia.fragments.DATE_IN_MS" (the
     * last job refresh; 0 before the first).
     */
    public void getLatestJobCount(final NewJobCountListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetJobCount(noInternet());
            return;
        }
        // The time is sent as its decimal string, so 12345 goes out as "12345".
        long since = PreferenceHelper.getInstance(context).getLong("com.lanletia.fragments.DATE_IN_MS");
        request.getApi().newJobCounts(BuildConfig.COMPANY_ID, String.valueOf(since)).enqueue(new Callback<NewJobCount>() {
            @Override
            public void onResponse(Call<NewJobCount> call, Response<NewJobCount> res) {
                // Only a 200 code, a body and a true success flag lead to the count. Anything else
                // gives the helper's failure message.
                if (res.code() == 200 && res.body() != null && res.body().getSuccess())
                    listener.onSuccessGetNewJobCount(res.body().getCount());
                else
                    listener.onFailedGetJobCount(request.failureMessage(res, null));
            }

            @Override
            public void onFailure(Call<NewJobCount> call, Throwable t) {
                // Transport failures pass the Throwable's message, possibly null.
                listener.onFailedGetJobCount(t.getMessage());
            }
        });
    }
}
