/*
 * Tests the startup presenters against the local backend: CreateUserPresenter, and
 * AppSettingsPresenter's token, version and deleted-account checks. Callbacks write a short string
 * into result, which checkVersion and each test wait on. The first test chains the steps in the
 * order they depend on each other: creating the member yields the stored user id, which is needed
 * to get a token, and then the version is checked.
 */
package com.lanletia.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanletia.AppController;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The presenters of the app start (SplashActivity): create or check the member, token, version.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupPresentersTest {
    @Rule
    public final Backend backend = new Backend();

    private String result;

    /**
     * Success becomes "ok" and failure becomes the message, so one string comparison covers either
     * outcome.
     */
    private AppSettingsPresenter.GetTokenListener tokenListener() {
        return new AppSettingsPresenter.GetTokenListener() {
            @Override
            public void onSuccessGetToken() {
                result = "ok";
            }

            @Override
            public void onFailedGetToken(String msg) {
                result = msg;
            }
        };
    }

    /**
     * Sets result to "latest" when the app is up to date, otherwise to the message, a space and
     * the store address. It blocks until a callback has run, so callers must clear result first.
     */
    private void checkVersion() {
        new AppSettingsPresenter().appVersionChecker(new AppSettingsPresenter.AppVersionCheckerListener() {
            @Override
            public void onSuccessGettingVersion(boolean isLatestVersion, String message, String playStoreUrl) {
                result = isLatestVersion ? "latest" : message + " " + playStoreUrl;
            }

            @Override
            public void onFailedGettingVersion(String errorMessage) {
                result = errorMessage;
            }
        });
        Await.until(() -> result != null);
    }

    @Test
    public void newDeviceCreatesTheMemberGetsATokenAndPassesTheVersionCheck() {
        // The constructor itself sends the create request; no further call is made.
        new CreateUserPresenter(RuntimeEnvironment.getApplication(), new CreateUserPresenter.OnCreateUserListener() {
            @Override
            public void onSuccessCreateUser() {
                result = "created";
            }

            @Override
            public void onFailedCreateUser(String msg) {
                result = msg;
            }
        });
        Await.until(() -> result != null);
        // The new member's id is generated during creation. It is read back from the local
        // database and then looked up in the server's users.
        String userId = AppController.getInstance().getDBAccess().getUser().userID;
        assertNotNull(backend.server.find("users", "user_id", userId));

        result = null;
        new AppSettingsPresenter().getToken(userId, false, tokenListener());
        Await.until(() -> result != null);
        assertEquals("ok", result);
        // Later requests depend on the token being stored under MEMBER_TOKEN.
        assertNotNull(AppController.getInstance().preferenceHelper.getString(RetrofitRequest.MEMBER_TOKEN));

        result = null;
        checkVersion();
        assertEquals("latest", result);
    }

    @Test
    public void outdatedVersionGetsTheStoreMessage() {
        // Raises the server's minimum version to 5.0, above the running app's version, so the
        // check reports an update.
        backend.server.db.getAsJsonObject("company").addProperty("min_version", "5.0");

        checkVersion();

        assertEquals("A new version of the app is available. Please update to continue. "
                + "https://play.google.com/store/apps/details?id=com.lanletia.sourceology", result);
    }

    @Test
    public void refusedTokenReportsTheReason() {
        // The server refuses a token to the seeded member m1003, and its reason text reaches
        // onFailedGetToken.
        new AppSettingsPresenter().getToken("m1003", false, tokenListener());
        Await.until(() -> result != null);

        assertEquals("This member may not sign in.", result);
    }

    @Test
    public void memberDeletedOnTheServerIsRemovedLocally() {
        backend.signIn("m1002");
        // Signs the member in on the device first, then removes it on the server, so the check
        // finds it missing.
        backend.server.db.getAsJsonArray("users").remove(backend.server.find("users", "user_id", "m1002"));

        new AppSettingsPresenter().checkIfAccountDeleted("m1002", tokenListener());
        Await.until(() -> result != null);

        assertEquals("This account no longer exists.", result);
        // The local user record is cleared, which leaves userID null.
        assertNull(AppController.getInstance().getDBAccess().getUser().userID);
    }
}
