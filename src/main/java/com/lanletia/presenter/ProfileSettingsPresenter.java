/*
 * Fetches the company's custom profile fields and passes the list, or a failure message, to the
 * listener. It uses the app-wide context, checks the network first and makes one enqueued request
 * per call.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.ProfileSettingsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The company's custom profile questions.
 */
public class ProfileSettingsPresenter {
    /**
     * App-wide instance used as the context, so no caller's context is kept.
     */
    private final Context context = AppController.getInstance();

    public interface OnGetProfileSettingsListener {
        void onSuccessGetProfileSettings(List<ProfileSettingsField> fieldList);

        void onFailedGetProfileSettings(String err);
    }

    public void getProfileSettings(final OnGetProfileSettingsListener listener) {
        // Without a network, failure is reported before any request is built.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetProfileSettings(context.getString(R.string.no_internet_connection));
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        request.getApi().getProfileSettings(BuildConfig.COMPANY_ID).enqueue(new Callback<ProfileSettingsResponse>() {
            @Override
            public void onResponse(Call<ProfileSettingsResponse> call, Response<ProfileSettingsResponse> res) {
                // The data is not checked, so with a true success flag the listener can receive a
                // null list.
                if (res.code() == 200 && res.body() != null && res.body().getSuccess())
                    listener.onSuccessGetProfileSettings(res.body().getData());
                else
                    listener.onFailedGetProfileSettings(request.failureMessage(res, null));
            }

            @Override
            public void onFailure(Call<ProfileSettingsResponse> call, Throwable t) {
                // Transport failures report the Throwable's message, which can be null.
                listener.onFailedGetProfileSettings(t.getMessage());
            }
        });
    }
}
