/*
 * Runs the start-up checks and then routes the user to the wizard, the PIN screen or the main
 * screen. onCreate reads the local user: with no ID it asks CreateUserPresenter to make one,
 * otherwise it asks AppSettingsPresenter whether the account was deleted. Either success leads to
 * a token request and then a version check, and each step starts the next from its success
 * callback. Every failure ends in an error dialog that closes the activity. Only a current version
 * reaches redirectToMain, which picks the destination after a one-second Timer delay.
 */
package com.lanletia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;
import com.lanletia.network.Consts;
import com.lanletia.presenter.AppSettingsPresenter;
import com.lanletia.presenter.CreateUserPresenter;
import com.yariksoffice.lingver.Lingver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends AppCompatActivity {

    /**
     * The raw preference string. Only "true" counts as a first launch, and a missing value (null)
     * is treated the same way.
     */
    private String isFirstLaunch;
    private static final String TAG = "SplashActivity";
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());

    TimerTask task;
    /**
     * Kept in a field so onDestroy can cancel the pending redirect.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        Consts.NEW_APP_LAUNCH = true;
        Log.d("splash_act", "LANGUAGE = " + Lingver.getInstance().getLanguage());
        // The key joins the literal prefix with a string resource, so whatever writes the flag
        // must build the same key.
        String firstLaunchKey = "sourceology" + getString(R.string.prefs_key_first_launch);
        isFirstLaunch = PreferenceHelper.getInstance(this).getString(firstLaunchKey);
        Log.d(TAG, "isFirstLaunch: " + isFirstLaunch);

        User user = AppController.getInstance().getDBAccess().getUser();

        // An empty ID counts as no user, the same as null.
        if (user.userID == null || user.userID.isEmpty()){ //check if user is empty, then call create user
            Log.d(TAG, "callCreateUserPresenter");
            callCreateUserPresenter();
        }else{
            Log.d(TAG, "checkIfAccountIsDeleted");
            checkIfAccountIsDeleted(user.userID);
        }

        // setStatusBarColor exists only from API 21, so earlier devices go through BasicUtils
        // instead.
        if (BasicUtils.checkIfLollipopOrLater()){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.general_white));
        }else{
            BasicUtils.systemBarLollipop(this);
        }
    }

    private void callCreateUserPresenter(){
        new CreateUserPresenter(this, new CreateUserPresenter.OnCreateUserListener() {
            @Override
            public void onSuccessCreateUser() {
                // The user is read again from the database because the create callback reports
                // success without passing the new ID.
                User user = AppController.getInstance().getDBAccess().getUser();
                callGetTokenPresenter(user.userID);
            }

            @Override
            public void onFailedCreateUser(String msg) {
                showMsgDialog(msg);
            }
        });
    }

    private void checkIfAccountIsDeleted(String user_id){
        // Despite the listener's name, success here only means the account check passed; the token
        // is fetched next.
        new AppSettingsPresenter().checkIfAccountDeleted(user_id, new AppSettingsPresenter.GetTokenListener() {
            @Override
            public void onSuccessGetToken() {
                callGetTokenPresenter(user_id);
            }

            @Override
            public void onFailedGetToken(String msg) {
                showMsgDialog(msg);
            }
        });
    }

    private void callGetTokenPresenter(String user_id){
        new AppSettingsPresenter().getToken(user_id, false, new AppSettingsPresenter.GetTokenListener() {
            @Override
            public void onSuccessGetToken() {
                callVersionCheckerPresenter();
            }

            @Override
            public void onFailedGetToken(String msg) {
                showMsgDialog(msg);
            }
        });
    }


    private void callVersionCheckerPresenter(){
        new AppSettingsPresenter().appVersionChecker(new AppSettingsPresenter.AppVersionCheckerListener() {
            @Override
            public void onSuccessGettingVersion(boolean isLatestVersion, String message, String playStoreUrl) {
                // Only a current version proceeds. Otherwise the user sees the server's message
                // and is sent to the given URL.
                if(isLatestVersion){
                    redirectToMain();
                }else{
                    redirectToPlayStore(message, playStoreUrl);
                }
            }

            @Override
            public void onFailedGettingVersion(String errorMessage) {
                // An activity that is already finishing gets no error dialog from this callback;
                // the other failure paths show one regardless.
                if(isFinishing()){
                    return;
                }
                showMsgDialog(errorMessage);
            }
        });
    }

    private void showMsgDialog(String errorMsg){
        // Closing the dialog finishes the splash, so any failed step ends the launch with no retry
        // here.
        Commons.displayMaterialAlertDialog(this,"Error", errorMsg, true, () ->{
            finish();
        });
    }

    private void redirectToPlayStore(String message, String playStoreUrl){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // The dialog cannot be cancelled, so the only way out is OK, which finishes the activity
        // whether or not a URL was supplied.
        builder.setCancelable(false);
        builder.setTitle(" ");
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_alert_yellow);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // A null or empty URL skips the view intent, and the activity still finishes.
            if(playStoreUrl != null && !playStoreUrl.isEmpty()){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(playStoreUrl));
                startActivity(intent);
            }
            finish();
        });
        builder.show();
    }

    private void redirectToMain(){

        Log.d(TAG, "user id: " + PreferenceHelper.getInstance(this).getString("com.lanletia.helpers.USER_ID.sourceology"));

        // The TimerTask runs on the Timer's own thread after 1000 ms and reads isFirstLaunch as it
        // was loaded in onCreate.
        task = new TimerTask() {
            @Override
            public void run() {

                Intent i;
                // Routing works like this: null or "true" opens WizardActivity. Any other value
                // opens PinActivity when a PIN is stored, and MainActivityV4 when none is.
                if(isFirstLaunch != null) {
                    if (isFirstLaunch.equals("true")) {
                        Log.d(TAG, "isFirstLaunch is true opening wizard activity");
                        i = new Intent(SplashActivity.this, WizardActivity.class);
                        startActivity(i);
                    } else {
                        String pin = PreferenceHelper.getInstance(SplashActivity.this)
                                .getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_pin");
                        if (pin == null || pin.isEmpty()){
                            i = new Intent(SplashActivity.this, MainActivityV4.class);
                        }else{
                            i = new Intent(SplashActivity.this, PinActivity.class);
                        }
                        Bundle bundle = getIntent().getExtras();
                        // Extras are forwarded only when they carry a "notification_type" key,
                        // which lets PinActivity or MainActivityV4 receive the notification data.
                        // Wizard launches never get the extras.
                        if (bundle != null && bundle.containsKey("notification_type")) {
                            Log.d(TAG, "Notification Type: " + bundle.getString("notification_type"));
                            i.putExtras(bundle);
                        } else {
                            Log.d(TAG, "No notification type!");
                        }
                        startActivity(i);
                    }
                }else{
                    Log.d(TAG, "isFirstLaunch == null opening wizard activity");
                    i = new Intent(SplashActivity.this, WizardActivity.class);
                    startActivity(i);
                }
                // Runs on every branch, so the splash is removed once a destination has been
                // started.
                finish();
            }
        };
        timer = new Timer();
        timer.schedule(task, 1000);
    }

    /**
     * Ends the Timer's thread. A splash left before the second is up opens nothing; a task already
     * running still completes.
     */
    @Override
    protected void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported from onStart, so it runs again each time the splash becomes visible, not only
        // on creation.
        AppController.activityResumed();
    }
}
