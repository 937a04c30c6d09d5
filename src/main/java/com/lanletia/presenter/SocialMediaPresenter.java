/*
 * Loads the company's social media links and drives a view through its loading, result and error
 * callbacks. The loading indicator is shown only after the network check passes, so the
 * no-internet error arrives without it. Each callback hides the indicator before reporting a
 * result or an error.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.interfaces.SocialMediaView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialMediaPresenter {
    private final SocialMediaView view;
    /**
     * The app-wide AppController instance, used for the network check, strings and the request
     * helper.
     */
    private final Context context;

    public SocialMediaPresenter(SocialMediaView view) {
        this.view = view;
        this.context = AppController.getInstance();
    }

    /**
     * The view gets the company's links, or null data when the company has none.
     */
    public void getSocialMediaLinks() {
        if (!BasicUtils.isNetworkAvailable(context)) {
            view.onSocialMediaError(context.getString(R.string.no_internet_connection));
            return;
        }
        view.onShowSocialMediaLoading();
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        request.getApi().getSocialMediaLink(BuildConfig.COMPANY_ID).enqueue(new Callback<SocialMediaResponse>() {
            @Override
            public void onResponse(Call<SocialMediaResponse> call, Response<SocialMediaResponse> res) {
                view.onHideSocialMediaLoading();
                // A 200 code, a body and a true success flag pass the data on; anything else is
                // reported as an error.
                if (res.code() == 200 && res.body() != null && res.body().getSuccess())
                    view.onGetSocialMedia(res.body().getData());
                else
                    view.onSocialMediaError(request.failureMessage(res, null));
            }

            @Override
            public void onFailure(Call<SocialMediaResponse> call, Throwable t) {
                view.onHideSocialMediaLoading();
                view.onSocialMediaError(t.getMessage());
            }
        });
    }
}
