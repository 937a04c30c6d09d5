/*
 * Static helpers shared across screens: a network check, a status bar tint for Lollipop and later,
 * theme colours resolved through the application context, and two text helpers. The search flags
 * are public mutable statics, so a change made by any screen holds for every later search in the
 * process.
 */
package com.lanletia.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Patterns;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.lanletia.AppController;
import com.lanletia.R;

public class BasicUtils {

    /**
     * Which job fields a keyword search looks in: reference id, title, city, state, description.
     */
    public static boolean isID = true, isTitle = true, isCity = true, isState = true, isDesc = true;

    /**
     * True only when an active network exists and reports itself connected; a missing connectivity
     * service counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean checkIfLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * setStatusBarColor exists only from Lollipop on, so older devices keep the theme's bar
     * colour.
     */
    public static void systemBarLollipop(Activity activity) {
        if (checkIfLollipopOrLater()) {
            Window window = activity.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    public static int getToolbarColor() {
        return color(R.color.colorPrimary);
    }

    public static int getToolbarIconColor() {
        return color(R.color.general_white);
    }

    public static int getDrawerMenuBackgroundColor() {
        return color(R.color.general_white);
    }

    public static int getNavigationHeaderBackgroundColor() {
        return color(R.color.colorPrimary);
    }

    /**
     * Uses the application instance from AppController, so these colour getters need no Activity
     * context.
     */
    private static int color(int id) {
        return ContextCompat.getColor(AppController.getInstance(), id);
    }

    /**
     * "jane doe" gives "Jane doe".
     */
    public static String capitalFirstWord(String text) {
        if (text == null || text.isEmpty())
            return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
