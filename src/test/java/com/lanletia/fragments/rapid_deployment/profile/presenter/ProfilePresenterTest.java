package com.lanletia.fragments.rapid_deployment.profile.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

    private String result;

    @Test
    public void emailCodeIsRequestedForTheAccount() {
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
        assertNotNull(backend.server.lastOtp("u2001"));
    }
}
