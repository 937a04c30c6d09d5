/*
 * Fetches the member token and the company's settings from the server through RetrofitRequest, and
 * reports each result to a listener interface, one per kind of call. Each public call follows the
 * same path. First a network check fails fast with the no-connection text. Then an enqueued
 * request is sent. Then the result counts as success only for HTTP 200 with a body, plus the
 * body's success flag where it has one. Failures pass on request.failureMessage, or the
 * Throwable's message when the call itself fails. Values that later screens read are written to
 * PreferenceHelper: the member token, the Application Status flag and the refer-a-friend settings.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanletia.AppController;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.AboutMenu;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.TwilioNumber;
import com.lanletia.models.UserResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member token and the company's settings: app version, app settings, About menu, message
 * and apply/refer configuration, Twilio number.
 */
public class AppSettingsPresenter {
    /**
     * context is the AppController instance, not the caller's screen. getSettings is the only
     * method that takes its own context argument, and it uses that instead.
     */
    private final Context context;
    private final PreferenceHelper pref;

    /**
     * Takes no arguments and resolves both fields here, so AppController.getInstance() must
     * already return the instance when the presenter is created.
     */
    public AppSettingsPresenter() {
        context = AppController.getInstance();
        pref = PreferenceHelper.getInstance(context);
    }

    /**
     * Shared by getToken and checkIfAccountDeleted. In checkIfAccountDeleted, onSuccessGetToken
     * means the member still exists, not that a token was received.
     */
    public interface GetTokenListener {
        void onSuccessGetToken();

        void onFailedGetToken(String msg);
    }

    /**
     * isLatestVersion, message and playStoreUrl are passed on exactly as they appear in the
     * ForceUpdateResponse body.
     */
    public interface AppVersionCheckerListener {
        void onSuccessGettingVersion(boolean isLatestVersion, String message, String playStoreUrl);

        void onFailedGettingVersion(String errorMessage);
    }

    public interface OnGetAppSettingsListener {
        void onSuccessGetAppSettings(AppSettingsResponse result);

        void onFailedGetAppSettings(String message);
    }

    /**
     * On success the list is passed on as received and may be null.
     */
    public interface AboutMenuListener {
        void onSuccessGetAboutMenu(List<AboutMenu> aboutMenu);

        void onFailedGetAboutMenu(String message);
    }

    /**
     * onSuccessGetMessageConfig carries no data, because the body of the message configuration
     * call is only checked for presence.
     */
    public interface MessageConfigListener {
        void onSuccessGetMessageConfig();

        void onFailedGetMessageConfig(String error);
    }

    /**
     * On success the number is passed on as sent and may be null.
     */
    public interface TwilioNumberListener {
        void onSuccessGetTwilioNumber(String twilioNumber);

        void onFailedGetTwilioNumber(String errorMessage);
    }

    /**
     * Success only signals that the refer-a-friend preferences have been saved. Callers read the
     * values back from PreferenceHelper.
     */
    public interface ApplyNowReferAFriendConfigListener {
        void onSuccessGetApplyNowReferAFriendConfig();

        void onFailedGetApplyNowReferAFriendConfig(String errorMessage);
    }

    /**
     * The failure text every method passes on when BasicUtils reports no network. It is resolved
     * from the field context, even inside getSettings.
     */
    private String noInternet() {
        return context.getString(R.string.no_internet_connection);
    }

    /**
     * Authorizes the member (a null userId means the stored user) or, with isRefresh, renews the
     * stored token, and stores the new token for the default client.
     */
    public void getToken(String userId, boolean isRefresh, final GetTokenListener listener) {
        // This check comes before any call is built, so when offline the listener hears at once
        // and nothing is enqueued.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetToken(noInternet());
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        Call<MemberAuthorizeResponse> call;
        // A refresh calls getFreshToken with no parameters. A first authorization posts user_id
        // and company_id instead.
        if (isRefresh) {
            call = request.getApi().getFreshToken();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // A null userId falls back to the id of the user stored in the local database.
            params.put("user_id", userId != null ? userId : AppController.getInstance().getDBAccess().getUser().userID);
            params.put("company_id", BuildConfig.COMPANY_ID);
            call = request.getApi().getToken(params);
        }
        call.enqueue(new Callback<MemberAuthorizeResponse>() {
            @Override
            public void onResponse(Call<MemberAuthorizeResponse> call, Response<MemberAuthorizeResponse> res) {
                MemberAuthorizeResponse body = res.body();
                // All four conditions must hold. For example, a 200 with success true but a null
                // token still counts as a failure, so a missing token is never saved.
                if (res.code() == 200 && body != null && body.getSuccess() && body.getToken() != null) {
                    // Saved before the listener runs, so code in onSuccessGetToken already finds
                    // the new token in preferences.
                    pref.save(RetrofitRequest.MEMBER_TOKEN, body.getToken());
                    listener.onSuccessGetToken();
                } else {
                    // failureMessage receives the response, plus the body's own message when a
                    // body exists, or null otherwise.
                    listener.onFailedGetToken(request.failureMessage(res, body != null ? body.getMessage() : null));
                }
            }

            @Override
            public void onFailure(Call<MemberAuthorizeResponse> call, Throwable t) {
                // Transport or conversion failures end here and pass on the exception's message,
                // which may be null.
                listener.onFailedGetToken(t.getMessage());
            }
        });
    }

    /**
     * Succeeds while the member still exists. A member deleted on the server is also removed
     * here, so the next start creates a new one.
     */
    public void checkIfAccountDeleted(String userId, final GetTokenListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetToken(noInternet());
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        // The user info call is used only to check whether the member exists. The MemberItem in
        // the body is never read.
        request.getApi().getUserInfo(userId).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> res) {
                if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessGetToken();
                    return;
                }
                // Only a 404 clears the stored user. Other failures, such as a 500 or an error
                // status without a body, leave the stored user in place.
                if (res.code() == 404)
                    AppController.getInstance().getDBAccess().clearUser();
                // The listener hears failure in both cases, and in the 404 case only after the
                // stored user has been cleared.
                listener.onFailedGetToken(request.failureMessage(res, res.body() != null ? res.body().getMessage() : null));
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                listener.onFailedGetToken(t.getMessage());
            }
        });
    }

    public void appVersionChecker(final AppVersionCheckerListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGettingVersion(noInternet());
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        // Sends the company id and the installed VERSION_NAME. The server decides whether that
        // version is current and returns the answer as isLatestVersion.
        request.getApi().appVersionChecker(BuildConfig.COMPANY_ID, BuildConfig.VERSION_NAME).enqueue(new Callback<ForceUpdateResponse>() {
            @Override
            public void onResponse(Call<ForceUpdateResponse> call, Response<ForceUpdateResponse> res) {
                ForceUpdateResponse body = res.body();
                // A 200 whose body reports success false goes to the failure branch, with the
                // body's message when there is one.
                if (res.code() == 200 && body != null && body.getSuccess())
                    listener.onSuccessGettingVersion(body.isLatestVersion(), body.getMessage(), body.getPlayStoreUrl());
                else
                    listener.onFailedGettingVersion(request.failureMessage(res, body != null ? body.getMessage() : null));
            }

            @Override
            public void onFailure(Call<ForceUpdateResponse> call, Throwable t) {
                listener.onFailedGettingVersion(t.getMessage());
            }
        });
    }

    /**
     * Also stores whether the drawer shows Application Status ("is_show_application_status_menu").
     */
    public void getSettings(final Context context, final OnGetAppSettingsListener listener) {
        // The context parameter shadows the field here and is used for the network check, the
        // client and the preferences.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetAppSettings(noInternet());
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        request.getApi().getAppSettings(BuildConfig.COMPANY_ID).enqueue(new Callback<AppSettingsResponse>() {
            @Override
            public void onResponse(Call<AppSettingsResponse> call, Response<AppSettingsResponse> res) {
                AppSettingsResponse body = res.body();
                if (res.code() == 200 && body != null && body.getSuccess()) {
                    // Saved before the listener runs, so anything that reads the flag afterwards
                    // sees the new value. On failure the previously stored value is kept.
                    PreferenceHelper.getInstance(context).save("is_show_application_status_menu", body.isShowApplicationStatusMenu());
                    listener.onSuccessGetAppSettings(body);
                } else {
                    // Unlike getToken, this passes null instead of the body's own message, so
                    // failureMessage works from the response alone.
                    listener.onFailedGetAppSettings(request.failureMessage(res, null));
                }
            }

            @Override
            public void onFailure(Call<AppSettingsResponse> call, Throwable t) {
                listener.onFailedGetAppSettings(t.getMessage());
            }
        });
    }

    public void getAboutMenu(final AboutMenuListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetAboutMenu(noInternet());
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        // Asks for the menu in the language stored under language_key, so its entries follow the
        // app's chosen language.
        request.getApi().aboutMenu(BuildConfig.COMPANY_ID, pref.getString("language_key")).enqueue(new Callback<AboutMenuResponse>() {
            @Override
            public void onResponse(Call<AboutMenuResponse> call, Response<AboutMenuResponse> res) {
                if (res.code() == 200 && res.body() != null && res.body().getSuccess())
                    listener.onSuccessGetAboutMenu(res.body().getData());
                else
                    listener.onFailedGetAboutMenu(request.failureMessage(res, null));
            }

            @Override
            public void onFailure(Call<AboutMenuResponse> call, Throwable t) {
                listener.onFailedGetAboutMenu(t.getMessage());
            }
        });
    }

    public void getMessageConfig(final MessageConfigListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetMessageConfig(noInternet());
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        // The body is typed as Object and its content is never inspected, only tested for null.
        request.getApi().messageConfig(BuildConfig.COMPANY_ID, pref.getString("language_key")).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> res) {
                // No success flag is checked here, so any 200 with a body counts as success.
                if (res.code() == 200 && res.body() != null)
                    listener.onSuccessGetMessageConfig();
                else
                    listener.onFailedGetMessageConfig(request.failureMessage(res, null));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                listener.onFailedGetMessageConfig(t.getMessage());
            }
        });
    }

    public void getTwilioNumber(final TwilioNumberListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetTwilioNumber(noInternet());
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        request.getApi().getTwilioNumber(BuildConfig.COMPANY_ID).enqueue(new Callback<TwilioNumber>() {
            @Override
            public void onResponse(Call<TwilioNumber> call, Response<TwilioNumber> res) {
                // Both a non-200 code and a body reporting success false end in the failure
                // branch.
                if (res.code() == 200 && res.body() != null && res.body().getSuccess())
                    listener.onSuccessGetTwilioNumber(res.body().getTwilioNumber());
                else
                    listener.onFailedGetTwilioNumber(request.failureMessage(res, null));
            }

            @Override
            public void onFailure(Call<TwilioNumber> call, Throwable t) {
                listener.onFailedGetTwilioNumber(t.getMessage());
            }
        });
    }

    /**
     * Stores the refer-a-friend settings the dashboard reads: "allow_staffing_referral_url",
     * "staffing_referral_url" and the card's label "refer_us_menu" (the last two only when set).
     */
    public void getApplyNowReferAFriendConfig(final ApplyNowReferAFriendConfigListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetApplyNowReferAFriendConfig(noInternet());
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        // Uses the stored language_key like the About menu and message configuration calls, but
        // the body arrives untyped and is read by key below.
        request.getApi().getApplyNowReferAFriendConfig(BuildConfig.COMPANY_ID, pref.getString("language_key")).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> res) {
                // A failure here saves nothing, so the previously stored refer-a-friend settings
                // stay as they were.
                if (res.code() != 200 || res.body() == null) {
                    listener.onFailedGetApplyNowReferAFriendConfig(request.failureMessage(res, null));
                    return;
                }
                // Gson turns the untyped body back into a JSON tree so that its data member can be
                // looked up by name.
                JsonElement data = new Gson().toJsonTree(res.body()).getAsJsonObject().get("data");
                // A missing data member, or one that is not an object (an array, say), is reported
                // with the generic something-went-wrong text, and nothing is saved.
                if (data == null || !data.isJsonObject()) {
                    listener.onFailedGetApplyNowReferAFriendConfig(context.getString(R.string.something_went_wrong));
                    return;
                }
                JsonObject config = data.getAsJsonObject();
                // A missing key stores false. A present key is read with getAsBoolean, so both
                // true and "true" store true.
                pref.save("allow_staffing_referral_url", config.has("allow_staffing_referral_url")
                        && config.get("allow_staffing_referral_url").getAsBoolean());
                // These two texts are saved only when present and non-empty, so a blank value sent
                // by the server leaves the previous value in place.
                saveText(config, "staffing_referral_url");
                saveText(config, "refer_us_menu");
                // Reported only after all three values have been written.
                listener.onSuccessGetApplyNowReferAFriendConfig();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                listener.onFailedGetApplyNowReferAFriendConfig(t.getMessage());
            }
        });
    }

    /**
     * Saves config[key] as text only when the key exists, is not JSON null and is not empty. For
     * example, {"refer_us_menu": ""} leaves the stored label unchanged, while {"refer_us_menu":
     * "Refer"} replaces it with "Refer".
     */
    private void saveText(JsonObject config, String key) {
        if (config.has(key) && !config.get(key).isJsonNull() && !config.get(key).getAsString().isEmpty())
            pref.save(key, config.get(key).getAsString());
    }
}
