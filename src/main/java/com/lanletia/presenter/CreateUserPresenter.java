/*
 * Registers the device as a new member on the backend and keeps it as the local user. The
 * constructor does all the work. After a network check it builds a form of company id, platform
 * and, when one is saved, the push token, then enqueues createUser. The callback maps the reply's
 * "data" object to a User, stores it in the database and saves its id in preferences before
 * telling the listener.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lanletia.AppController;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.User;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates the device's member on the backend and stores it as the local user.
 */
public class CreateUserPresenter {

    public interface OnCreateUserListener {
        void onSuccessCreateUser();

        /**
         * The message can be null, since a Throwable's getMessage may return null.
         */
        void onFailedCreateUser(String msg);
    }

    public CreateUserPresenter(final Context context, final OnCreateUserListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCreateUser(context.getString(R.string.no_internet_connection));
            return;
        }
        final PreferenceHelper pref = PreferenceHelper.getInstance(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", BuildConfig.COMPANY_ID);
        params.put("platform", "android");
        // A token that was never saved leaves "firebase_token" out of the form entirely.
        String firebaseToken = pref.getString("com.lanletia.helpers.FIREBASE_TOKEN.sourceology");
        if (firebaseToken != null)
            params.put("firebase_token", firebaseToken);

        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        request.getApi().createUser(params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> res) {
                if (res.code() == 200 && res.body() != null) {
                    // The body is typed as Object, so it is turned back into a JSON tree to reach
                    // its "data" member.
                    JsonElement data = new Gson().toJsonTree(res.body()).getAsJsonObject().get("data");
                    User user = data != null && data.isJsonObject() ? new Gson().fromJson(data, User.class) : null;
                    // A user without an id counts as failure and falls through to the failure
                    // message below.
                    if (user != null && user.userID != null && !user.userID.isEmpty()) {
                        AppController.getInstance().getDBAccess().storeUser(user);
                        pref.save("com.lanletia.helpers.USER_ID.sourceology", user.userID);
                        listener.onSuccessCreateUser();
                        return;
                    }
                }
                listener.onFailedCreateUser(request.failureMessage(res, null));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                listener.onFailedCreateUser(t.getMessage());
            }
        });
    }
}
