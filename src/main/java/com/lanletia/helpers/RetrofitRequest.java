package com.lanletia.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.network.ApiEndpoint;

import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the backend client. Each getInstance call returns a client of its own, so a presenter
 * that points it at another base URL or token changes no other presenter's calls. The default
 * client goes to BuildConfig.DOMAIN with the member token that getToken stored.
 *
 * The system property "backend.url" (e.g. "http://127.0.0.1:8080") sends every request, whatever
 * its host, to that address; unset, the app's own addresses stand.
 */
public class RetrofitRequest {
    public static final String MEMBER_TOKEN = "com.lanletia.helpers.MEMBER_TOKEN.sourceology";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Context context;
    private ApiEndpoint api;

    private RetrofitRequest(Context context) {
        this.context = context;
        build(BuildConfig.DOMAIN, PreferenceHelper.getInstance(context).getString(MEMBER_TOKEN));
    }

    public static RetrofitRequest getInstance(Context context) {
        return new RetrofitRequest(context.getApplicationContext());
    }

    public ApiEndpoint getApi() {
        return api;
    }

    /**
     * The client goes to baseUrl without a token.
     */
    public void setCustomBaseUrl(String baseUrl) {
        build(baseUrl, null);
    }

    /**
     * The client goes to baseUrl and sends the token as "Authorization: Bearer token".
     */
    public void setRetrofitBuilderWithToken(String baseUrl, String token) {
        build(baseUrl, token);
    }

    private void build(String baseUrl, final String token) {
        OkHttpClient.Builder client = HTTP.newBuilder();
        if (token != null) {
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + token).build()));
        }
        String backend = System.getProperty("backend.url");
        if (backend != null && !backend.isEmpty()) {
            final HttpUrl target = HttpUrl.get(backend);
            client.addInterceptor(chain -> {
                HttpUrl url = chain.request().url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            });
        }
        // On a JVM Retrofit does not detect Android and would call back on OkHttp's threads.
        Handler main = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiEndpoint.class);
    }

    /**
     * Reads an error body such as {"error": "session_expired", "message": "..."}. "error" is never
     * null; without a readable message, "message" is the generic error text.
     */
    public HashMap<String, String> getErrorMsg(ResponseBody errorBody) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error", "");
        map.put("message", context.getString(R.string.something_went_wrong));
        try {
            JsonObject json = JsonParser.parseString(errorBody.string()).getAsJsonObject();
            if (json.has("error") && !json.get("error").isJsonNull())
                map.put("error", json.get("error").getAsString());
            if (json.has("message") && !json.get("message").isJsonNull())
                map.put("message", json.get("message").getAsString());
        } catch (Exception e) {
            // not a JSON error body: the defaults stand
        }
        return map;
    }

    /**
     * The text to show for a failed call: the server's message of a refused 200 reply or of an
     * error body, else the generic error text.
     */
    public String failureMessage(Response<?> response, String message) {
        if (!response.isSuccessful())
            return getErrorMsg(response.errorBody()).get("message");
        return message != null && !message.isEmpty() ? message : context.getString(R.string.something_went_wrong);
    }
}
