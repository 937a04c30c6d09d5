/*
 * Tests ShiftPresenter's calls for assigned shifts, job offers and accept or decline against the
 * local backend, with member m1001 signed in before each test. Listeners made by answer() and
 * assigned() store their callbacks into the shared shifts, result and status fields. Each test
 * waits on those fields with Await.until, then reads the callback values and the server's JSON db
 * directly. A test that makes a second call clears result first, because the wait condition is
 * result != null.
 */
package com.lanletia.fragments.rapid_deployment.shift_presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShiftPresenterTest {
    /**
     * This is the same preference key that Backend.signIn saves the shift token under; the expiry
     * test overwrites it.
     */
    private static final String TOKEN = "com.lanletia.sourceology_staff_up_app_rapid_deployment_token";

    @Rule
    public final Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();
    private List<Shift> shifts;
    private String result;
    /**
     * Written only on success, so it stays 0 after a failure.
     */
    private int status;

    @Before
    public void signIn() {
        // Stores m1001 on the device and issues fresh member and shift tokens, which every
        // presenter call below relies on.
        backend.signIn("m1001");
    }

    private ShiftPresenter.AcceptDeclineShiftListener answer() {
        return new ShiftPresenter.AcceptDeclineShiftListener() {
            @Override
            public void onSuccessAcceptDeclineShift(String message, int assignedShiftStatus) {
                result = message;
                status = assignedShiftStatus;
            }

            @Override
            public void onFailedAcceptDeclineShift(String errorMsg, String errorCode) {
                // Joins code and message as "code: message", the form the refused-offer test
                // compares against.
                result = errorCode + ": " + errorMsg;
            }
        };
    }

    private ShiftPresenter.AssignedShiftListener assigned() {
        return new ShiftPresenter.AssignedShiftListener() {
            @Override
            public void onSuccessGetAssignedShift(List<Shift> shiftList) {
                shifts = shiftList;
            }

            @Override
            public void onFailedGetAssignedShift(String message) {
                result = message;
            }
        };
    }

    /**
     * Builds a Shift with only _id and shiftID by parsing JSON. For example, shift("of-201",
     * "sh-105") parses {"_id":"of-201","shiftID":"sh-105"}.
     */
    private static Shift shift(String id, String shiftId) {
        return new Gson().fromJson("{\"_id\":\"" + id + "\",\"shiftID\":\"" + shiftId + "\"}", Shift.class);
    }

    /**
     * Scans the server's assignments array for m1001's row on the given shift and returns its
     * status, or null if there is no such row. It reads live server state, so it shows what
     * earlier calls changed.
     */
    private String assignment(String shiftId) {
        for (JsonElement e : backend.server.db.getAsJsonArray("assignments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("userID").getAsString().equals("m1001") && a.get("shiftID").getAsString().equals(shiftId))
                return a.get("status").getAsString();
        }
        return null;
    }

    @Test
    public void assignedShiftIsAcceptedAndDeclined() {
        new ShiftPresenter(context).getAssignedShift(assigned());
        Await.until(() -> shifts != null);
        assertEquals("sh-101", shifts.get(0).getId());

        // With false the shift is handled as an assignment. A null second argument gives
        // acceptance here, while the empty string below gives a decline, as the status checks
        // show.
        new ShiftPresenter(context).acceptDeclineShift(false, null, shifts.get(0), answer());
        Await.until(() -> result != null);
        assertEquals("accepted", assignment("sh-101"));

        // Cleared so that the next wait does not pass on the previous answer.
        result = null;
        new ShiftPresenter(context).acceptDeclineShift(false, "", shifts.get(0), answer());
        Await.until(() -> result != null);
        assertEquals("declined", assignment("sh-101"));
    }

    @Test
    public void jobOfferIsAcceptedAndDeclined() {
        // With true the call goes through offers. Accepting of-201 marks the offer accepted and
        // gives m1001 an accepted assignment on sh-105.
        new ShiftPresenter(context).acceptDeclineShift(true, null, shift("of-201", "sh-105"), answer());
        Await.until(() -> result != null);
        assertEquals(ShiftPresenter.ACCEPT_SHIFT, status);
        assertEquals("accepted", backend.server.find("offers", "_id", "of-201").get("status").getAsString());
        assertEquals("accepted", assignment("sh-105"));

        // Sets the offer back to pending on the server, so the decline below acts on an unanswered
        // offer.
        backend.server.find("offers", "_id", "of-201").addProperty("status", "pending");
        result = null;
        new ShiftPresenter(context).acceptDeclineShift(true, "Too far away", shift("of-201", "sh-105"), answer());
        Await.until(() -> result != null);
        assertEquals(ShiftPresenter.DECLINE_SHIFT, status);
        assertEquals("Too far away", backend.server.find("offers", "_id", "of-201").get("reason").getAsString());
    }

    @Test
    public void refusedOfferReportsTheServersMessageAndCode() {
        // The server refuses of-202, and the failure callback carries both its error code and its
        // message.
        new ShiftPresenter(context).acceptDeclineShift(true, null, shift("of-202", "sh-102"), answer());
        Await.until(() -> result != null);

        assertEquals("shift_filled: This shift is already filled.", result);
    }

    @Test
    public void expiredSessionRefreshesTheTokenAndRetriesOnce() {
        // An expired token under the shift key makes the first request fail. getAssignedShift must
        // then get a new token and send the request again.
        PreferenceHelper.getInstance(context).save(TOKEN, "shift-jane-expired");

        new ShiftPresenter(context).getAssignedShift(assigned());
        Await.until(() -> shifts != null || result != null);

        assertEquals(1, shifts.size());
        // Proves that the stored token was replaced, not only that the list arrived.
        assertNotEquals("shift-jane-expired", PreferenceHelper.getInstance(context).getString(TOKEN));
    }

    @Test
    public void unavailableServiceIsReportedForJobOffers() throws Exception {
        // A 503 HTML page must reach onFailedGetJobOffer as the generic something_went_wrong
        // string.
        backend.gatewayAnswers(503, "<html><body>Service Unavailable</body></html>");
        new ShiftPresenter(context).getJobOffers(new ShiftPresenter.JobOfferListener() {
            @Override
            public void onSuccessGetJobOffer(List<Shift> shiftList) {
                shifts = shiftList;
            }

            @Override
            public void onFailedGetJobOffer(String message) {
                result = message;
            }
        });
        Await.until(() -> shifts != null || result != null);

        assertEquals(context.getString(R.string.something_went_wrong), result);
    }
}
