/*
 * Fetches the company record with its offices and saves the offices to the local database before
 * passing the company to the listener. A network check guards a single enqueued request, and each
 * outcome ends in a listener call.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.Company;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The company's offices; they are stored as the local contacts the app reads its office from.
 */
public class LocationPresenter {
    /**
     * The context is the app-wide AppController instance, so no caller's context is held.
     */
    private final Context context = AppController.getInstance();

    public interface LocationPresenterListener {
        void onSuccessGetLocation(Company company);

        void onFailedGetLocation(String errorMessage);
    }

    public void getLocation(final LocationPresenterListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetLocation(context.getString(R.string.no_internet_connection));
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        request.getApi().getLocations(BuildConfig.COMPANY_ID).enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> res) {
                LocationResponse body = res.body();
                // Success needs a 200 code, a body, a true success flag and company data.
                if (res.code() == 200 && body != null && body.getSuccess() && body.getData() != null) {
                    // With no location list the database is left as it is, but the call still
                    // counts as success.
                    if (body.getData().getLocations() != null)
                        AppController.getInstance().getDBAccess().storeContacts(body.getData().getLocations());
                    listener.onSuccessGetLocation(body.getData());
                } else {
                    listener.onFailedGetLocation(request.failureMessage(res, null));
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                // Transport failures report the Throwable's message, which may be null.
                listener.onFailedGetLocation(t.getMessage());
            }
        });
    }
}
