/*
 * Sends timekeeping requests through the shared RetrofitRequest API and reports every outcome to a
 * per-call listener; no method returns a result. Each public method first checks the network and,
 * when there is none, calls the listener's failure method at once with the no-connection text and
 * sends nothing. Otherwise the call is enqueued. A reply counts as success only with HTTP 200, a
 * non-null body and its success flag set, plus non-null data where the caller needs it. Any other
 * reply becomes text through request.failureMessage, built from the response and the body's
 * message. A transport error passes the Throwable's message, which can be null. syncTimeCards
 * chains two calls so that deletions go out only after insertions succeed.
 */
package com.lanletia.timesheet.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.BulkTimeKeepingNotePerDay;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.SuccessResponse;
import com.lanletia.models.TimeSheet;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Timekeeping on the backend: the member's time sheet account, its time sheets, their cards and
 * times, notes and submission.
 */
public class TimeSheetPresenter {
    /**
     * Used for the connectivity check and to resolve the no-connection string.
     */
    private final Context context;
    /**
     * Fetched once in the constructor; every request and every failure text goes through this one
     * client.
     */
    private final RetrofitRequest request;

    public TimeSheetPresenter(Context context) {
        this.context = context;
        this.request = RetrofitRequest.getInstance(context);
    }

    public interface OnGetTimeRecordListener {
        void onSuccessGetTimeRecord(TimeSheet timeSheet);

        void onFailedGetTimeRecord(String errorMessage);
    }

    public interface OnGetTimeSheetsListener {
        void onSuccessGetTimeSheets(List<GetTimeSheetData> sheetDataList);

        void onFailedGetTimeSheets(String errorMessage);
    }

    public interface OnAddTimeCardListener {
        void onSuccessAddTimeCard(String timeCardId);

        void onFailedAddTimeCard(String userMessage);
    }

    public interface OnDeleteTimeCardListener {
        void onSuccessDeletingTimeCard();

        void onFailedDeletingTimeCard(String userMessage);
    }

    public interface OnTimeSheetRequestListener {
        void onSuccess(String message);

        void onFailed(String message);
    }

    /**
     * Resolved from resources on each failure rather than cached, so it follows the context's
     * current configuration.
     */
    private String noInternet() {
        return context.getString(R.string.no_internet_connection);
    }

    /**
     * The member's time sheet account, found by the stored user's email; null when it has none.
     */
    public void getTimeSheetCompanyLocation(final OnGetTimeRecordListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetTimeRecord(noInternet());
            return;
        }
        String email = AppController.getInstance().getDBAccess().getUser().getEmail();
        // A null email is sent as an empty string, so the query never carries null; the company id
        // comes from the build configuration.
        request.getApi().getCompanyLocation(BuildConfig.COMPANY_ID, email == null ? "" : email).enqueue(new Callback<TimeSheetTimeRecordResponse>() {
            @Override
            public void onResponse(Call<TimeSheetTimeRecordResponse> call, Response<TimeSheetTimeRecordResponse> res) {
                TimeSheetTimeRecordResponse body = res.body();
                // data is not checked here, so a successful reply whose data is null reaches
                // onSuccessGetTimeRecord as null. The listener must handle a null TimeSheet.
                if (res.code() == 200 && body != null && body.getSuccess())
                    listener.onSuccessGetTimeRecord(body.getData());
                else
                    listener.onFailedGetTimeRecord(request.failureMessage(res, body != null ? body.getMessage() : null));
            }

            @Override
            public void onFailure(Call<TimeSheetTimeRecordResponse> call, Throwable t) {
                // Network and parsing errors end up here; getMessage() can be null and is passed
                // on unchanged, as in every other onFailure of this class.
                listener.onFailedGetTimeRecord(t.getMessage());
            }
        });
    }

    public void getTimeSheets(TimeSheet timeSheet, final OnGetTimeSheetsListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetTimeSheets(noInternet());
            return;
        }
        // Only the account's id is sent. timeSheet must be non-null once the network is available,
        // because its id is read before enqueueing.
        request.getApi().getTimeSheets(timeSheet.getId()).enqueue(new Callback<GetTimeSheetResponse>() {
            @Override
            public void onResponse(Call<GetTimeSheetResponse> call, Response<GetTimeSheetResponse> res) {
                GetTimeSheetResponse body = res.body();
                // Unlike the account lookup, null data counts as failure here, so
                // onSuccessGetTimeSheets never receives null; an empty list still succeeds.
                if (res.code() == 200 && body != null && body.getSuccess() && body.getData() != null)
                    listener.onSuccessGetTimeSheets(body.getData());
                else
                    listener.onFailedGetTimeSheets(request.failureMessage(res, body != null ? body.getMessage() : null));
            }

            @Override
            public void onFailure(Call<GetTimeSheetResponse> call, Throwable t) {
                listener.onFailedGetTimeSheets(t.getMessage());
            }
        });
    }

    /**
     * Adds an empty card for the day of dateInMillis and reports its id.
     */
    public void addTimeCardPresenter(String timesheetId, long dateInMillis, final OnAddTimeCardListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedAddTimeCard(noInternet());
            return;
        }
        // The body is a string map, so the date travels as the decimal text of its epoch
        // milliseconds, e.g. 86400000 becomes "86400000".
        HashMap<String, String> params = new HashMap<>();
        params.put("timesheet_id", timesheetId);
        params.put("date", String.valueOf(dateInMillis));
        request.getApi().addTimeCard(params).enqueue(new Callback<AddTimeCardResponse>() {
            @Override
            public void onResponse(Call<AddTimeCardResponse> call, Response<AddTimeCardResponse> res) {
                AddTimeCardResponse body = res.body();
                // Only the new card's id is passed on; the rest of the returned TimeCard is
                // dropped.
                if (res.code() == 200 && body != null && body.getSuccess() && body.getData() != null)
                    listener.onSuccessAddTimeCard(body.getData().getId());
                else
                    listener.onFailedAddTimeCard(request.failureMessage(res, body != null ? body.getMessage() : null));
            }

            @Override
            public void onFailure(Call<AddTimeCardResponse> call, Throwable t) {
                listener.onFailedAddTimeCard(t.getMessage());
            }
        });
    }

    public void deleteTimeCardPresenter(String timeCardId, final OnDeleteTimeCardListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedDeletingTimeCard(noInternet());
            return;
        }
        request.getApi().deleteTimeCard(timeCardId).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                // res.body() is read up to three times; Retrofit's Response returns the same
                // parsed object each time, so the check and the message agree.
                if (res.code() == 200 && res.body() != null && res.body().isSuccess())
                    listener.onSuccessDeletingTimeCard();
                else
                    listener.onFailedDeletingTimeCard(request.failureMessage(res, res.body() != null ? res.body().getMessage() : null));
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                listener.onFailedDeletingTimeCard(t.getMessage());
            }
        });
    }

    /**
     * Sends the times entered offline, then the times removed offline; either list may be empty.
     */
    public void syncTimeCards(List<BodyUpdateTimeCard> entered, final List<BodyUpdateTimeCard> removed,
                              final OnTimeSheetRequestListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailed(noInternet());
            return;
        }
        // The deletion call is made only from this callback, after the insertions succeed; if the
        // first step fails, removed is never sent.
        request.getApi().syncInsertUpdateTimeCards(new SyncTimeCardsBody(entered)).enqueue(new Callback<UpdateTimeCardResponse>() {
            @Override
            public void onResponse(Call<UpdateTimeCardResponse> call, Response<UpdateTimeCardResponse> res) {
                UpdateTimeCardResponse body = res.body();
                // Returning right after reporting means the listener hears exactly one outcome per
                // sync. Every path, including the network check and both onFailure methods, calls
                // onSuccess or onFailed once.
                if (res.code() != 200 || body == null || !body.getSuccess()) {
                    listener.onFailed(request.failureMessage(res, body != null ? body.getMessage() : null));
                    return;
                }
                // The inner res and body parameters shadow the outer ones, so everything below
                // reads the second reply.
                request.getApi().syncDeletedTimeCards(new SyncDeletedTimeCardsBody(removed)).enqueue(new Callback<UpdateTimeCardResponse>() {
                    @Override
                    public void onResponse(Call<UpdateTimeCardResponse> call, Response<UpdateTimeCardResponse> res) {
                        UpdateTimeCardResponse body = res.body();
                        // On success the message shown is the second reply's; the first reply's
                        // message is never passed on.
                        if (res.code() == 200 && body != null && body.getSuccess())
                            listener.onSuccess(body.getMessage());
                        else
                            listener.onFailed(request.failureMessage(res, body != null ? body.getMessage() : null));
                    }

                    @Override
                    public void onFailure(Call<UpdateTimeCardResponse> call, Throwable t) {
                        listener.onFailed(t.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(Call<UpdateTimeCardResponse> call, Throwable t) {
                listener.onFailed(t.getMessage());
            }
        });
    }

    /**
     * Saves the notes of a bulk timekeeping sheet, one per card.
     */
    public void writeBulkTimeKeepingNotes(List<BulkTimeKeepingNotePerDay> notes, final OnTimeSheetRequestListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailed(noInternet());
            return;
        }
        // All notes go under a single "notes" key, so one request carries the whole list instead
        // of one request per card.
        HashMap<String, List<BulkTimeKeepingNotePerDay>> params = new HashMap<>();
        params.put("notes", notes);
        // Shares noteCallback with writeComment, because both replies are a SuccessResponse and
        // are judged the same way.
        request.getApi().writeCommentForBulkTimeKeeping(params).enqueue(noteCallback(listener));
    }

    /**
     * Saves the note of one card.
     */
    public void writeComment(String timeCardId, String comment, final OnTimeSheetRequestListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailed(noInternet());
            return;
        }
        // The card id and the note text go as a two-key string map.
        HashMap<String, String> params = new HashMap<>();
        params.put("timecard_id", timeCardId);
        params.put("comment", comment);
        request.getApi().writeComment(params).enqueue(noteCallback(listener));
    }

    /**
     * Builds the callback both note calls use: success passes the body's message to onSuccess, and
     * any other reply or a transport error goes to onFailed.
     */
    private Callback<SuccessResponse> noteCallback(final OnTimeSheetRequestListener listener) {
        return new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                SuccessResponse body = res.body();
                if (res.code() == 200 && body != null && body.isSuccess())
                    listener.onSuccess(body.getMessage());
                else
                    listener.onFailed(request.failureMessage(res, body != null ? body.getMessage() : null));
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                listener.onFailed(t.getMessage());
            }
        };
    }

    /**
     * Submits the sheet ("submitted") or, for a manager, approves ("approved") or rejects
     * ("denied") it, with a comment and optionally a signature file.
     */
    public void submitTimeSheet(GetTimeSheetData sheet, String status, String comment, File userCert,
                                final OnTimeSheetRequestListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailed(noInternet());
            return;
        }
        // Each text field is its own text/plain multipart part. Several arguments below are
        // strings, so swapping two of them would still compile but send the wrong fields; their
        // order must match the API method's parameters.
        MediaType text = MediaType.parse("text/plain");
        // The signature part is optional: with no file, null is passed and Retrofit leaves the
        // part out. Otherwise the file is sent as image/png under the form name user_cert, using
        // its own file name.
        MultipartBody.Part cert = userCert == null ? null : MultipartBody.Part.createFormData("user_cert",
                userCert.getName(), RequestBody.create(userCert, MediaType.parse("image/png")));
        // A null comment is sent as an empty string, and a sheet without a location sends an empty
        // location id. The user id comes from the locally stored user rather than from the sheet.
        request.getApi().submitTimeSheet(
                RequestBody.create(comment == null ? "" : comment, text),
                RequestBody.create(sheet.getLocation() != null ? sheet.getLocation().getId() : "", text),
                RequestBody.create(AppController.getInstance().getDBAccess().getUser().userID, text),
                RequestBody.create(sheet.getId(), text),
                RequestBody.create(status, text),
                cert).enqueue(new Callback<TimeSheetSubmissionResponse>() {
            @Override
            public void onResponse(Call<TimeSheetSubmissionResponse> call, Response<TimeSheetSubmissionResponse> res) {
                TimeSheetSubmissionResponse body = res.body();
                if (res.code() == 200 && body != null && body.getSuccess())
                    listener.onSuccess(body.getMessage());
                else
                    listener.onFailed(request.failureMessage(res, body != null ? body.getMessage() : null));
            }

            @Override
            public void onFailure(Call<TimeSheetSubmissionResponse> call, Throwable t) {
                listener.onFailed(t.getMessage());
            }
        });
    }
}
