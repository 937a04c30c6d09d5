/*
 * Wraps a Retrofit client to read and save the signed-in user's on-demand profile and to load job
 * categories and job requirements, reporting each outcome through a listener interface declared
 * next to its method. The constructor sets a custom base URL on the client before any request here
 * is built. Each method enqueues its call asynchronously and maps the response to one success
 * callback with parsed data or one failure callback with a message string. When the server gives
 * no message, the message is the app's generic error text. createProfile, getJobCategoryList and
 * getJobRequirements first check connectivity and fail at once with a no-internet message, before
 * any call is made.
 */
package com.lanletia.fragments.ondemand.profile.presenter;

import android.content.Context;
import android.util.Log;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.OnDemandJobCategory;
import com.lanletia.models.OnDemandJobRequirement;
import com.lanletia.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePresenter {

    RetrofitRequest retrofitRequest;
    private static final String TAG = "ProfilePresenter";
    private Context context;

    /**
     * Uses the application instance as context, so the string lookups made later inside callbacks
     * do not depend on any screen. The base URL is set on the client from
     * RetrofitRequest.getInstance before any request in this class is built.
     */
    public ProfilePresenter() {
        context = AppController.getInstance();
        retrofitRequest = RetrofitRequest.getInstance(context);
        retrofitRequest.setCustomBaseUrl("https://jobs-service.example/");
    }

    public interface OnGetProfileListener{
        void onSuccessGetProfile(ProfileBody profile);
        void onFailedGetProfile(String msg);
    }

    /**
     * Unlike the other methods, this one does not check connectivity first. An HTTP code other
     * than 200, a null body or isSuccess false all give the same generic message. A transport
     * error passes on Throwable.getMessage(), which can be null.
     */
    public void getProfile(OnGetProfileListener listener){
        // Requires a stored user, since its email is read directly to build the request.
        User user = AppController.getInstance().getDBAccess().getUser();
        Log.d(TAG, "getProfile: email = " + user.email);
        Call<ProfileResponse> call = retrofitRequest.getApi().getProfile("sourceology", user.getEmail());
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if(response.code() == 200 && response.body() != null){
                    if(response.body().isSuccess()){
                        listener.onSuccessGetProfile(response.body().getProfile());
                    }else{
                        listener.onFailedGetProfile(context.getString(R.string.something_went_wrong));
                    }
                }else{
                    listener.onFailedGetProfile(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                listener.onFailedGetProfile(t.getMessage());
            }
        });
    }

    public interface OnCreateProfileListener{
        void onSuccessCreateProfile(String msg);
        void onFailedCreateProfile(String msg);
    }

    /**
     * Sends the profile through onDemandUpdateProfile with an empty first argument. The success
     * callback receives the server's message, or null when that message is null or empty, so
     * listeners must accept a null message.
     */
    public void createProfile(ProfileBody profile, OnCreateProfileListener listener){
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCreateProfile(context.getString(R.string.no_internet_connection));
            return;
        }

        Call<CreateProfileResponse> call = retrofitRequest.getApi().onDemandUpdateProfile("","sourceology", profile);
        call.enqueue(new Callback<CreateProfileResponse>() {
            @Override
            public void onResponse(Call<CreateProfileResponse> call, Response<CreateProfileResponse> response) {
                // Built before the branches so that the failure paths share one fallback text.
                String errorMsg = context.getString(R.string.something_went_wrong);
                if (response.code() == 200 && response.body() != null){
                    boolean isSuccess = response.body().getSuccess();
                    if(isSuccess){
                        if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                            String msg = response.body().getMessage();
                            listener.onSuccessCreateProfile(msg);
                        }else {
                            listener.onSuccessCreateProfile(null);
                        }
                    }else{
                        String msg = errorMsg;
                        // A non-empty server message wins over the generic text, so the user sees
                        // the server's reason for the rejection.
                        if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                            msg = response.body().getMessage();
                        }
                        listener.onFailedCreateProfile(msg);
                    }
                }else{
                    listener.onFailedCreateProfile(errorMsg);
                }
            }

            @Override
            public void onFailure(Call<CreateProfileResponse> call, Throwable t) {
                // Network or parsing failures arrive here instead of onResponse; the message may
                // be null.
                listener.onFailedCreateProfile(t.getMessage());
            }
        });

    }

    public interface OnGetJobCategoryListListener{
        void onSuccessGetJobCategory(List<OnDemandJobCategory> categories);
        void onFailedGetJobCategory(String msg);
    }

    /**
     * On success the listener receives only categories that have at least one subcategory, never
     * null.
     */
    public void getJobCategoryList(OnGetJobCategoryListListener listener){
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedGetJobCategory(context.getString(R.string.no_internet_connection));
        }else{
            Call<JobCategoryResponse> call = retrofitRequest.getApi().getOnDemandJobCategory("sourceology");
            call.enqueue(new Callback<JobCategoryResponse>() {
                @Override
                public void onResponse(Call<JobCategoryResponse> call, Response<JobCategoryResponse> response) {
                    String errorMsg = context.getString(R.string.something_went_wrong);
                    // isSuccessful already covers any 2xx code; the extra check narrows acceptance
                    // to exactly 200.
                    if (response.isSuccessful() && response.code() == 200 && response.body()!= null){
                        boolean isSuccess = response.body().getSuccess();
                        if(isSuccess){
                            List<OnDemandJobCategory> data = response.body().getData();
                            // A missing list is treated as empty, so the listener gets an empty
                            // list instead of null.
                            if(data == null) data = new ArrayList<>();
                            List<OnDemandJobCategory> filledData = new ArrayList<>();

                            // Example: if the server returns three categories and one has null
                            // subcategories and another an empty list, the listener receives only
                            // the remaining one.
                            for (OnDemandJobCategory category : data){
                                if(category.getSubCategories() != null && category.getSubCategories().size() > 0){
                                    filledData.add(category);
                                }
                            }

                            listener.onSuccessGetJobCategory(filledData);
                        }else{
                            String msg = errorMsg;
                            if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                msg = response.body().getMessage();
                            }
                            listener.onFailedGetJobCategory(msg);
                        }
                    }else{
                        listener.onFailedGetJobCategory(errorMsg);
                    }
                }

                @Override
                public void onFailure(Call<JobCategoryResponse> call, Throwable t) {
                    listener.onFailedGetJobCategory(t.getMessage());
                }
            });

        }
    }

    public interface OnGetJobRequirementsListener{
        void onSuccessGetJobRequirements(List<JobRequirement> requirements);
        void onFailedGetJobRequirements(String msg);
    }

    /**
     * Groups the server's requirements by type id into one JobRequirement per type, carrying the
     * type's name and its items.
     */
    public void getJobRequirements(OnGetJobRequirementsListener listener){
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedGetJobRequirements(context.getString(R.string.no_internet_connection));
        }else{
            Call<JobRequirementsResponse> call = retrofitRequest.getApi().getOnDemandJobRequirements();
            call.enqueue(new Callback<JobRequirementsResponse>() {
                @Override
                public void onResponse(Call<JobRequirementsResponse> call, Response<JobRequirementsResponse> response) {
                    String errorMsg = context.getString(R.string.something_went_wrong);
                    if (response.code() == 200 && response.body()!= null){
                        boolean isSuccess = response.body().getSuccess();
                        if(isSuccess){
                            List<OnDemandJobRequirement> data = response.body().getData();
                            // requirementList holds one JobRequirement per type id, built from the
                            // groups in requirementsByType.
                            List<JobRequirement> requirementList = new ArrayList<>();
                            // The first accepted item is added to this initial list; after that,
                            // each item gets either a fresh list or the existing list for its
                            // type.
                            List<OnDemandJobRequirement> requirements = new ArrayList<>();
                            HashMap<String, List<OnDemandJobRequirement>> requirementsByType = new HashMap<>();

                            if(data != null){
                                // group requirements by their type id, skipping those without a company
                                for (OnDemandJobRequirement requirement : data){
                                    String typeId = requirement.getType().getId();
                                    String companyId = requirement.getCompanyId();
                                    // Compares against the four-character text "null", not a null
                                    // reference, so only items whose company id reads as that text
                                    // are skipped.
                                    if (!companyId.equals("null")) {
                                        // Trace for items of types A, B, A: the map is empty, so
                                        // a1 goes into the initial list under A. Then B is absent,
                                        // so b2 gets a new list. Then A is present, so a3 is added
                                        // in place to A's list. The result is {A:[a1,a3], B:[b2]}.
                                        if(requirementsByType.size() != 0){
                                            requirements = new ArrayList<>();
                                            if(requirementsByType.containsKey(typeId)){
                                                requirements = requirementsByType.get(typeId);
                                            }
                                        }
                                        requirements.add(requirement);
                                        requirementsByType.put(typeId, requirements);
                                    }
                                }

                                // Order follows HashMap iteration, so types need not come back in
                                // server order. Each group has at least one item, because every
                                // put follows an add, so get(0) is safe for taking the type name.
                                for (String key : requirementsByType.keySet()) {
                                    String name = requirementsByType.get(key).get(0).getType().getName();
                                    requirementList.add(new JobRequirement(
                                            key,
                                            name,
                                            requirementsByType.get(key)
                                    ));
                                }
                            }
                            // When data is null this still reports success, with an empty list.
                            listener.onSuccessGetJobRequirements(requirementList);
                        }else{
                            String msg = errorMsg;
                            if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                msg = response.body().getMessage();
                            }
                            listener.onFailedGetJobRequirements(msg);
                        }
                    }else{
                        listener.onFailedGetJobRequirements(errorMsg);
                    }
                }

                @Override
                public void onFailure(Call<JobRequirementsResponse> call, Throwable t) {
                    listener.onFailedGetJobRequirements(t.getMessage());
                }
            });
        }
    }

    
}
