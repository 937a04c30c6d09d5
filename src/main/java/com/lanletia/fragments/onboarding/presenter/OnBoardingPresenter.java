/*
 * Fetches the signed-in user's onboarding packets with Retrofit and reports one outcome to the
 * listener: success only for HTTP 200 with a body whose success flag is true, and a failure
 * message otherwise. With no network it fails at once and sends no request.
 */
package com.lanletia.fragments.onboarding.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's onboarding packets.
 */
public class OnBoardingPresenter {
    private final Context context;

    public OnBoardingPresenter(Context context) {
        this.context = context;
    }

    public interface GetOnBoardingListener {
        void onSuccessGetOnBoarding(OnBoardingResponse response);

        void onFailedGetOnBoarding(String errorMessage);
    }

    public void getOnBoarding(final GetOnBoardingListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetOnBoarding(context.getString(R.string.no_internet_connection));
            return;
        }
        // The company id comes from build config and the user id from the local database, so a
        // user must be stored before calling.
        String userId = AppController.getInstance().getDBAccess().getUser().userID;
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        request.getApi().getOnBoarding(BuildConfig.COMPANY_ID, userId).enqueue(new Callback<OnBoardingResponse>() {
            @Override
            public void onResponse(Call<OnBoardingResponse> call, Response<OnBoardingResponse> res) {
                if (res.code() == 200 && res.body() != null && res.body().getSuccess())
                    listener.onSuccessGetOnBoarding(res.body());
                else
                    listener.onFailedGetOnBoarding(request.failureMessage(res, null));
            }

            @Override
            public void onFailure(Call<OnBoardingResponse> call, Throwable t) {
                // Transport errors pass the throwable's message, which can be null.
                listener.onFailedGetOnBoarding(t.getMessage());
            }
        });
    }
}
