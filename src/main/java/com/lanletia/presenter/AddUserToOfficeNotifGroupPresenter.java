package com.lanletia.presenter;

import android.content.Context;
import android.util.Log;

import com.lanletia.AppController;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Puts the member into the notification group of its office, whose chat messages it then
 * receives. The result is only logged.
 */
public class AddUserToOfficeNotifGroupPresenter {
    private static final String TAG = "AddUserToOfficeNotif";
    private String userId;

    /**
     * Without a user id the stored user is added.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void addUserToNotificationOfficeGroup(Context context) {
        if (!BasicUtils.isNetworkAvailable(context))
            return;
        String id = userId != null ? userId : AppController.getInstance().getDBAccess().getUser().userID;
        RetrofitRequest.getInstance(context).getApi().addUserToOfficeNotificationGroup(id).enqueue(new Callback<GroupOfficeNotificationResponse>() {
            @Override
            public void onResponse(Call<GroupOfficeNotificationResponse> call, Response<GroupOfficeNotificationResponse> res) {
                Log.d(TAG, "office notification group: " + res.code());
            }

            @Override
            public void onFailure(Call<GroupOfficeNotificationResponse> call, Throwable t) {
                Log.d(TAG, "office notification group: " + t.getMessage());
            }
        });
    }
}
