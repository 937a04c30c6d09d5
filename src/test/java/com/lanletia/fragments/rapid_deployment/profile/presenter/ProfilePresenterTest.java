/*
 * Tests ProfilePresenter against the local backend that the Backend rule starts for each test.
 * Each test passes a listener whose callbacks write into the shared result field. Await.until then
 * runs the main looper, where answers arrive, until a callback has fired.
 */
package com.lanletia.fragments.rapid_deployment.profile.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfilePresenterTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Null means no answer yet, so it is the wait condition. JUnit makes a new instance for each
     * test, so result starts null every time.
     */
    private String result;

    @Test
    public void emailCodeIsRequestedForTheAccount() {
        // Success text is kept as it is, while failures get a "failed: " prefix, so the assertion
        // also shows which callback ran.
        new ProfilePresenter(RuntimeEnvironment.getApplication()).requestEmailOTP("u2001", new ProfilePresenter.OnRequestEmailOTPListener() {
            @Override
            public void onFailedRequestOTP(String message) {
                result = "failed: " + message;
            }

            @Override
            public void onSuccessRequestOTP(String message) {
                result = message;
            }
        });
        Await.until(() -> result != null);

        assertEquals("We sent a verification code to alex.kim@example.com.", result);
        // Checks the server side as well: the backend must have recorded a code for that member.
        assertNotNull(backend.server.lastOtp("u2001"));
    }

    @Test
    public void gatewayPageForARegistrationIsReportedAsItsFailure() throws Exception {
        // Points backend.url at a gateway that answers every request with an HTML 502 page instead
        // of the usual reply.
        backend.gatewayAnswers(502, "<html><body><h1>502 Bad Gateway</h1></body></html>");
        // The flag and the empty Profile do not matter here, since the gateway gives the same
        // answer to any request.
        new ProfilePresenter(RuntimeEnvironment.getApplication()).registerUpdateUser(false, new Profile(), new ProfilePresenter.OnRegisterUserListener() {
            @Override
            public void onFailedRegistration(String message) {
                result = "failed: " + message;
            }

            @Override
            public void onSuccessRegistration(String userId, String message) {
                result = message;
            }
        });
        Await.until(() -> result != null);

        // The presenter reports the generic something_went_wrong string rather than the HTML body.
        assertEquals("failed: " + RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong), result);
    }
}
