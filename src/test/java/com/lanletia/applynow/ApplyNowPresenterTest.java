/*
 * Tests ApplyNowPresenter's two ways of applying, without a resume and with a resume file, against
 * the Backend rule's server, using a recording view in place of the screen. Each test signs in as
 * m1001, starts an application and waits until the view holds a success marker or a failure
 * message. It then reads what the server stored for that job id through backend.server.find. The
 * view counts showLoading calls, so the count tells how many times a flow showed loading: once
 * normally, twice after an expired token, and never without a network.
 */
package com.lanletia.applynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.Job;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApplyNowPresenterTest {
    @Rule
    public final Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This View is the recording class nested below, not android.view.View.
     */
    private final View view = new View();

    @Before
    public void signIn() {
        backend.signIn("m1001");
    }

    private ApplyNowPresenter presenter() {
        // A new presenter for each call, all sharing the one recording view.
        return new ApplyNowPresenter(context, view);
    }

    private void applyNoResume(String jobId) {
        presenter().callApplyJobNoResume("m1001", "Jane", "Doe", "jane.doe@example.com",
                "recruiter@mailbox.example", "Recruiter", "+15125550101", "+15125550101", jobId, "Healthcare", new JSONObject());
        // Polls until the presenter has reported either a success or a failure to the view.
        Await.until(() -> view.result != null);
    }

    private JsonObject application(String jobId) {
        return backend.server.find("applications", "job_id", jobId);
    }

    @Test
    public void appliesWithoutResume() {
        applyNoResume("job-101");

        assertEquals("success", view.result);
        assertEquals("m1001", application("job-101").get("user_id").getAsString());
        assertEquals(1, view.loading);
    }

    private void applyWithResume(String jobId, JSONObject answers) throws Exception {
        // The file only needs to exist with some bytes; the stored resume name comes from the
        // resume_name preference, not from this temp file's name.
        File resume = File.createTempFile("resume", ".pdf");
        Files.write(resume.toPath(), "%PDF-1.4 resume".getBytes());
        PreferenceHelper pref = PreferenceHelper.getInstance(context);
        pref.save("resume_name", "jane_resume.pdf");
        pref.save("resume_file_type", "application/pdf");

        // The user is the one the database holds after signIn; the Job carries only an id and a
        // division.
        presenter().applyJobWithResume(null, AppController.getInstance().getDBAccess().getUser(),
                job(jobId), resume.getPath(), answers);
        Await.until(() -> view.result != null);
    }

    @Test
    public void appliesWithResume() throws Exception {
        applyWithResume("job-104", null);

        assertEquals("success", view.result);
        assertEquals("jane_resume.pdf", application("job-104").get("resume").getAsString());
    }

    @Test
    public void customProfileAnswersAreSentWithAndWithoutResume() throws Exception {
        JSONObject answers = new JSONObject().put("shirt_size", "M");
        presenter().callApplyJobNoResume("m1001", "Jane", "Doe", "jane.doe@example.com",
                "recruiter@mailbox.example", "Recruiter", "+15125550101", "+15125550101", "job-101", null, answers);
        Await.until(() -> view.result != null);
        // Cleared so that the wait in applyWithResume sees the second answer rather than the first
        // one, which is still set.
        view.result = null;
        applyWithResume("job-104", answers);

        // Both paths must store the answers as the same JSON object.
        assertEquals("{\"shirt_size\":\"M\"}", application("job-101").get("answers").toString());
        assertEquals("{\"shirt_size\":\"M\"}", application("job-104").get("answers").toString());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheApplicationSentAgain() {
        // Expiring tokens before the call makes the first request fail; the loading count of 2
        // below shows the flow ran a second time after the refresh.
        backend.server.expireTokens();

        applyNoResume("job-107");

        assertEquals("success", view.result);
        assertNotNull(application("job-107"));
        assertEquals(2, view.loading);
    }

    @Test
    public void refusalShowsTheServersReason() {
        applyNoResume("job-103");

        assertEquals("You have already applied for this job.", view.result);
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the presenter reports at once, so no wait is needed, and the
        // loading count stays 0; the answers are also passed as null here.
        shadowOf(manager).setActiveNetworkInfo(null);

        presenter().callApplyJobNoResume("m1001", "Jane", "Doe", "jane.doe@example.com", "r@mailbox.example",
                "R", "1", "1", "job-101", null, null);

        assertEquals(context.getString(R.string.no_internet_connection), view.result);
        assertEquals(0, view.loading);
    }

    private static Job job(String id) {
        // Gson fills only id and division; every other Job field keeps its default.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"division\":\"Healthcare\"}", Job.class);
    }

    private static class View implements ApplyNowPresenter.ApplyNowView {
        /**
         * Holds the last success marker or failure message; stays null until the presenter
         * answers.
         */
        String result;
        /**
         * Only ever increases, since removeLoading below does not change it.
         */
        int loading;

        @Override
        public void showLoading() {
            loading++;
        }

        @Override
        public void onSuccessApplyJob(ApplyJobResponse applyJobResponse) {
            result = "success";
        }

        @Override
        public void onFailedResponse(String msg) {
            result = msg;
        }

        @Override
        public void removeLoading() {
        }
    }
}
