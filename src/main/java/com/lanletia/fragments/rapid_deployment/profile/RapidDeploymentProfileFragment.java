/*
 * Runs the profile form that both registers a new worker and edits an existing profile; which of
 * the two depends on whether the arguments hold an "is_edit" key. The host activity's save button
 * calls saveProfileListener. In edit mode that listener first uploads a newly chosen avatar, then
 * runs save(). save() checks the fields and custom answers, looks the email up if it changed,
 * builds a Profile in initiateUpdatingProfile and sends it through registerUser. When the send
 * succeeds, registerUser moves Firebase topic subscriptions from the old user, industry and job
 * positions to the new ones. initNextPage then opens the OTP screen or stores the profile locally.
 * Shared fields carry state between the asynchronous callbacks: customFieldsBody holds custom
 * answers by slug, selectedJobTitles backs the position list and keeps a placeholder row, and
 * imageFilePath names the local picture to upload.
 */
package com.lanletia.fragments.rapid_deployment.profile;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Picasso;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.databinding.FragmentRapidDeploymentProfileBinding;
import com.lanletia.firebase.DashboardNotificationController;
import com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Availability;
import com.lanletia.fragments.rapid_deployment.model.JobIndustry;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.dao.ProfileViewModel;
import com.lanletia.fragments.rapid_deployment.profile.job_industry.JobIndustryActivity;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitleSelectionActivity;
import com.lanletia.fragments.rapid_deployment.profile.job_title.ProfileJobPositionAdapter;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.FirebaseImageUploadUtil;
import com.lanletia.helpers.ImageUtils;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.User;
import com.lanletia.presenter.AddUserToOfficeNotifGroupPresenter;
import com.lanletia.presenter.ProfileSettingsPresenter;
import com.lanletia.profile.CustomQuestionAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks that begin with isAdded() return early once the fragment is detached, so a late server
 * or upload reply does not touch views that are gone.
 */
public class RapidDeploymentProfileFragment extends Fragment {
    private static final String TAG = "RapidDeploymentProfile";
    /**
     * Data-binding object for the layout; its fields (etFirstName, chipMonday, rvJobPosition and
     * so on) are the form views used throughout.
     */
    private FragmentRapidDeploymentProfileBinding b;
    private Context context;
    private NavController navController;
    private Bundle args;
    /**
     * True only when the arguments contain "is_edit"; decides between filling the form from an
     * existing profile and registering, and between navigating on to OTP and storing the result
     * locally.
     */
    private boolean isEditMode = false;
    private Profile profile;
    private JobIndustry selectedJobIndustry;
    /**
     * Same list instance the job position adapter renders, so it is changed in place and not
     * reassigned; a JobTitle with a null job id is the "add position" row, and a null title is
     * skipped when the profile is built.
     */
    private List<JobTitle> selectedJobTitles;
    /**
     * Day codes "mon" to "sun"; filled from the stored availability in edit mode and rebuilt from
     * the checked chips on every save.
     */
    private List<String> selectedDays;
    private CountryCodePicker ccp;
    private PreferenceHelper preferenceHelper;
    private PhoneNumberUtil phoneNumberUtil;
    private String gender;
    private List<JobIndustry> jobIndustryList;
    /**
     * Set by initJobPositionPicker when the selected industry has at least one job title; when
     * false, save skips the position check and sends an empty position list.
     */
    private boolean hasJobPositions = false;
    /**
     * Non-null ("true") when the account found by an email lookup is pending; initNextPage then
     * marks the saved profile pending and resets it to null.
     */
    private String isPendingAccount = null;
    private FirebaseMessaging firebaseMessaging;
    /**
     * Industry id of the incoming profile, captured before any change; registerUser unsubscribes
     * from its topic, and when it is null registerUser skips the topic moves and goes straight to
     * initNextPage.
     */
    private String previousIndustryId;
    /**
     * User id of the incoming profile; when the email turns out to belong to another account, its
     * "-android" topic is dropped before subscribing to the other account's topic.
     */
    private String prevUserId;
    CustomQuestionAdapter customQuestionAdapter;
    /**
     * Answers to the custom questions, keyed by field slug; save checks required answers here and
     * initiateUpdatingProfile serializes the whole map as the users meta JSON.
     */
    private HashMap<String, String> customFieldsBody;
    /**
     * Custom question definitions from the server; the adapter shows these objects and their
     * answers are written straight into them.
     */
    private List<ProfileSettingsField> listOfSettingsField;
    /**
     * Error text from a failed question load; while non-null, save stops and shows it.
     */
    private String customQuestionsError;

    private ProfileViewModel profileViewModel;
    /**
     * Local path of the picture to upload or register; set by the gallery copy or the camera
     * output file.
     */
    private String imageFilePath;
    /**
     * Display name of the picked document, read by getImageFileName; getImageFilePath uses it to
     * name the cache copy, so it must be set first.
     */
    private String imageFileName;
    /**
     * Remote path of the avatar sent with the profile: the existing avatar in edit mode, replaced
     * by the uploaded path after a successful upload.
     */
    private String avatarImageDownloadPath;
    UploadImageSelectionBottomSheet uploadImageSelectionBottomSheet;
    /**
     * "file:" path of the camera output file; non-null from a capture launch that created a file
     * until its result arrives, and the result handler uses it to tell a camera result apart from
     * none.
     */
    private String mCameraPhotoPath;
    /**
     * imageFilePath as it was before a capture, restored when the capture is cancelled.
     */
    private String imageFilePathBeforeCapture;

    private ProfileJobPositionAdapter profileJobPositionAdapter;
    /**
     * Job positions of the incoming profile, whose topics registerUser unsubscribes before
     * subscribing to the new ones.
     */
    private List<JobTitle> previousJobTitles;
    /**
     * Completion counters for the topic unsubscribe and subscribe loops; each listener adds one,
     * and the step after the loop runs when a counter reaches its list size.
     */
    int prevJobTitleCount = 0;
    int subscribePositionCount = 0;


    /**
     * Epoch milliseconds of the last picked start and end times; only used to format the button
     * text.
     */
    private long startTime;
    private long endTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates through DataBindingUtil so b exposes the layout's views; the root is returned
        // as the fragment view.
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_rapid_deployment_profile, container, false);
        // Context of the inflated view, used for dialogs, presenters and file access in the
        // callbacks below.
        context = b.getRoot().getContext();
        return b.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be present; the calls below read them without a null check.
        args = getArguments();
        profileViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        preferenceHelper = PreferenceHelper.getInstance(context);
        // The profile may be absent, as when the screen is reached from login with only an email.
        profile = (Profile) args.getSerializable("profile");
        if (profile != null) {
            prevUserId = profile.getUserId();
        }
        jobIndustryList = new ArrayList<>();
        // One messaging instance is kept for the unsubscribe and subscribe chains in registerUser.
        firebaseMessaging = FirebaseMessaging.getInstance();
        initCountryCodePicker();
        // Monday to Friday are checked by default; initEditProfile clears these and checks the
        // stored days instead.
        b.chipMonday.setChecked(true);
        b.chipTuesday.setChecked(true);
        b.chipWednesday.setChecked(true);
        b.chipThursday.setChecked(true);
        b.chipFriday.setChecked(true);

        // Only the presence of the key matters, not its value.
        isEditMode = args.containsKey("is_edit");
        Log.d(TAG, "IS EDIT MODE: " + isEditMode);

        // Snapshot of the old industry and positions, taken before the user can change them, so
        // registerUser can unsubscribe from their topics.
        if (profile != null && profile.getIndustry() != null) {
            previousIndustryId = profile.getIndustry();
            previousJobTitles = profile.getJobPositions();
        }

        if (isEditMode) {
            initEditProfile();
        } else {
            if (profile != null) {  //Will initialize input data when using user input.
                String firstname = profile.getFirstname();
                String lastname = profile.getLastname();
                if (firstname != null) b.etFirstName.setText(BasicUtils.capitalFirstWord(firstname));
                if (lastname != null) b.etLastName.setText(BasicUtils.capitalFirstWord(lastname));
                // setFullNumber lets the picker split the stored number into its country code and
                // local part.
                if (profile.getPhone() != null) ccp.setFullNumber(profile.getPhone());
                // The email field is read-only while registering; it keeps the email given
                // earlier.
                b.inputEmail.setEnabled(false);
                if (profile.getEmail() != null) {
                    b.etEmail.setText(profile.getEmail());
                } else {
                    if (args.containsKey("input_email")) {
                        String inputEmail = args.getString("input_email");
                        b.etEmail.setText(inputEmail);
                    }
                }
            } else {  // Will initialize input email when arriving from login screen
                b.inputEmail.setEnabled(false);
                String inputEmail = args.getString("input_email");
                b.etEmail.setText(inputEmail);
            }
        }

        // The adapter and selectedJobTitles must exist before the industry load below returns,
        // because its success path clears and fills that list.
        initProfileJobPositionAdapter();
        // The host activity is reached through its static instance; its save button is what later
        // calls saveProfileListener.
        RapidDeploymentHostActivity.instance.showSaveBtn();

        // Looked up here because the view is attached; initNextPage uses it to move to the OTP
        // screen.
        navController = Navigation.findNavController(view);
        phoneNumberUtil = PhoneNumberUtil.getInstance();

        // Set focus to first name field
        b.etFirstName.requestFocus();

        // Both buttons share one picker; the flag picks which time and which button are updated.
        b.btnStartTime.setOnClickListener(v -> showTimePicker(true));

        b.btnEndTime.setOnClickListener(v -> showTimePicker(false));

        // Focus opens the gender sheet; the sheet's callback clears focus, so focusing the field
        // again reopens it.
        b.etGender.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showGenderBottomSheet();
            }
        });

        // Passes the full industry list loaded by callIndustryPresenter; the result comes back
        // through jobIndustryLauncher.
        b.btnJobIndustry.setOnClickListener(v -> {
            Intent intent = new Intent(context, JobIndustryActivity.class);
            intent.putExtra("job_industries", (Serializable) jobIndustryList);
            jobIndustryLauncher.launch(intent);
        });

        // The sheet offers camera or gallery; both end by setting imageFilePath and the avatar
        // preview.
        b.ivCamera.setOnClickListener(v -> showBottomSheetCameraSelection());

        // Runs when the host's save button is pressed. A newly chosen image is uploaded here only
        // in edit mode, and save() runs after the upload succeeds; on failure the error is shown
        // and nothing is saved.
        RapidDeploymentHostActivity.instance.saveProfileListener = () -> {
            // On edit mode, upload the selected image first
            if (isEditMode && imageFilePath != null) {
                Commons.showProgressDialog(context, getString(R.string.please_wait));
                FirebaseImageUploadUtil.uploadImageToFirebase(context, imageFilePath, new FirebaseImageUploadUtil.UploadListener() {
                    @Override
                    public void onSuccessUpload(String imagePath) {
                        if (!isAdded()) return;
                        Commons.hideProgressDialog();
                        // The uploaded path replaces the old avatar in the profile that save()
                        // builds.
                        avatarImageDownloadPath = imagePath;
                        // After uploading image save profile
                        save();
                    }

                    @Override
                    public void onFailedUpload(String errMsg) {
                        if (!isAdded()) return;
                        Commons.hideProgressDialog();
                        showMsgDialog(errMsg);
                    }
                });
            } else {
                save();
            }
        };

        // Both loads are asynchronous and run side by side; their callbacks fill the custom
        // question list and the industry list.
        getCustomProfileQuestions();

        callIndustryPresenter();

        // With no stored phone number the picker starts on the US country code; a stored number
        // already set the country above.
        if (profile == null || profile.getPhone() == null || profile.getPhone().isEmpty()) {
            ccp.setCountryForNameCode("US");
        }

        // Clears the dashboard notification tied to opening the profile.
        DashboardNotificationController dashboardNotificationController = new DashboardNotificationController();
        dashboardNotificationController.initClearNotification("open_profile", null);

    }

    /**
     * Links the phone field to the picker so isValidFullNumber and getFormattedFullNumber in save
     * include the typed digits with the chosen country code.
     */
    private void initCountryCodePicker() {
        ccp = b.getRoot().findViewById(R.id.ccp);

        EditText editText = b.getRoot().findViewById(R.id.et_phone);
        // After this call the picker reads and formats the number typed in et_phone.
        ccp.registerCarrierNumberEditText(editText);

        ccp.setOnCountryChangeListener(() -> {
            Log.d(TAG, "Updated to: " + ccp.getSelectedCountryNameCode());
        });
    }

    /**
     * Loads the job industries. With exactly one industry it is chosen automatically and the
     * chooser stays hidden; with more the chooser is shown; with none the industry views are
     * hidden.
     */
    private void callIndustryPresenter() {
        ProfilePresenter profilePresenter = new ProfilePresenter(context);
        profilePresenter.getJobIndustry(new ProfilePresenter.OnGetJobIndustryListener() {

            @Override
            public void onSuccessGetJobIndustry(List<JobIndustry> industryList) {
                if (!isAdded()) return;
                b.pbIndustry.setVisibility(View.GONE);
                Log.d(TAG, "initializing job positions");
                // Example: a list of one industry skips the chooser and goes straight to the
                // position picker; a list of three shows the chooser button.
                if (industryList.size() > 0) {
                    if (industryList.size() == 1) {
                        selectedJobIndustry = industryList.get(0);
                        // Resets the position list to just the placeholder row, so the user starts
                        // adding positions for the chosen industry.
                        selectedJobTitles.clear();
                        selectedJobTitles.add(new JobTitle()); // add temp job title for adding job title action
                        profileJobPositionAdapter.notifyDataSetChanged();
                        initJobPositionPicker();
                    } else {
                        b.tvJobIndustry.setVisibility(View.VISIBLE);
                        b.btnJobIndustry.setVisibility(View.VISIBLE);
                    }
                    // Kept for the chooser button, which passes this list to JobIndustryActivity.
                    jobIndustryList.addAll(industryList);
                } else {
                    b.tvJobIndustry.setVisibility(View.GONE);
                    b.btnJobIndustry.setVisibility(View.GONE);
                }

                // In edit mode the stored industry is matched by id. With a single industry both
                // branches run: the placeholder is added first, then initSelectedJobPositions adds
                // the stored positions and moves the placeholder to the end.
                if (isEditMode) {
                    Log.d(TAG, "Displaying Job position in editMode");
                    for (JobIndustry item : industryList) {
                        if (item.getId().equals(profile.getIndustry())) {
                            selectedJobIndustry = item;
                            b.btnJobIndustry.setText(selectedJobIndustry.getName());
                            initJobPositionPicker();
                            if (profile.getJobPositions() != null && profile.getJobPositions().size() > 0) {
                                // Restores the stored positions; for example [placeholder] plus
                                // [A, B] becomes [A, B, placeholder].
                                initSelectedJobPositions(profile.getJobPositions(), true);
                            }
                            break;
                        }
                    }
                }


            }

            @Override
            public void onFailedGetJobIndustry(String err) {
                if (!isAdded()) return;
                b.pbIndustry.setVisibility(View.GONE);
                Commons.displayMaterialAlertDialog(b.getRoot().getContext(), "", "Job Industry: " + err, true, () -> {
                });
            }

        });
    }

    /**
     * Loads the custom profile questions and fills their answers: from the passed profile's users
     * meta when registering, or from the ViewModel's stored answers in edit mode; the adapter is
     * built after the answers are set.
     */
    private void getCustomProfileQuestions() {
        // Fresh containers on every load, so answers from an earlier load do not stay.
        customFieldsBody = new HashMap<>();
        listOfSettingsField = new ArrayList<>();
        ProfileSettingsPresenter profileSettingsPresenter = new ProfileSettingsPresenter();
        profileSettingsPresenter.getProfileSettings(new ProfileSettingsPresenter.OnGetProfileSettingsListener() {
            @Override
            public void onSuccessGetProfileSettings(List<ProfileSettingsField> fieldList) {
                if (!isAdded()) return;
                // With no questions the list stays empty, the question view is not shown, and save
                // has no custom checks.
                if (fieldList != null && fieldList.size() > 0) {
                    b.rvOtherData.setVisibility(View.VISIBLE);
                    listOfSettingsField.addAll(fieldList);
                    if (!isEditMode) {
                        try {
                            if (profile != null && profile.getUsersMetaJSON() != null) {
                                // prepopulate answers already stored in the profile's users meta
                                for (ProfileSettingsField item : listOfSettingsField) {
                                    // Example: users meta {"license":"B"} with a field whose slug
                                    // is "license" sets that field's answer to "B" and puts
                                    // "license" -> "B" in the body.
                                    JSONObject jsonObject = profile.getUsersMetaJSON();
                                    if (jsonObject.has(item.getSlug())) {
                                        item.setAnswer(jsonObject.get(item.getSlug()).toString());
                                        customFieldsBody.put(item.getSlug(), item.getAnswer());
                                    }
                                }
                            }
                            initCustomProfileQuestionAdapter();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            initCustomProfileQuestionAdapter();
                        }
                    } else {
                        // Edit mode takes answers from the ViewModel, which also builds the
                        // adapter.
                        setProfileCustomFieldAnswer();
                    }
                }
            }

            @Override
            public void onFailedGetProfileSettings(String err) {
                if (!isAdded()) return;
                // Without the questions, save could neither check them nor keep their answers.
                customQuestionsError = err;
                showMsgDialog(err);
            }
        });
    }

    /**
     * Each adapter callback writes its answer into customFieldsBody under the field's slug, so the
     * map holds the latest answer per question.
     */
    private void initCustomProfileQuestionAdapter() {
        customQuestionAdapter = new CustomQuestionAdapter(listOfSettingsField, new CustomQuestionAdapter.OnCustomQuestionAdapterListener() {
            @Override
            public void onRadioAction(ProfileSettingsField field, int pos, boolean isYes) {
                // Radio questions are stored as the text "Yes" or "No".
                String answer = isYes ? "Yes" : "No";
                customFieldsBody.put(field.getSlug(), answer);
            }

            @Override
            public void inputFieldAction(ProfileSettingsField field, int pos, String editTextInput) {
                Log.d(TAG, "inputFieldAction: " + editTextInput);
                customFieldsBody.put(field.getSlug(), editTextInput);
            }

            @Override
            public void listAction(ProfileSettingsField field, int pos, String listValue) {
                // Handle selection action
                Log.d(TAG, "listAction value: " + listValue);
                customFieldsBody.put(field.getSlug(), listValue);
            }

            // Date questions open a picker; the chosen date is written by showDatePickerDialog.
            @Override
            public void onShowCalendar(ProfileSettingsField field, int pos, String listValue) {
                // Show date picker calendar
                showDatePickerDialog(field, pos);
            }
        });
        // The question list uses a vertical LinearLayoutManager.
        b.rvOtherData.setLayoutManager(new LinearLayoutManager(context));
        b.rvOtherData.setAdapter(customQuestionAdapter);
    }

    /**
     * Shows a Material date picker titled with the question name; on confirm the date is stored in
     * both the body map and the field, and that row is redrawn.
     */
    private void showDatePickerDialog(ProfileSettingsField field, int pos) {
        MaterialDatePicker materialDatePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(field.getName())
                .build();
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                // The picker returns UTC epoch milliseconds, which Commons.millisToDate turns into
                // the stored text.
                String date = Commons.millisToDate(selection);
                customFieldsBody.put(field.getSlug(), date);
                listOfSettingsField.get(pos).setAnswer(date);
                // for the input edittext to lose focus
                listOfSettingsField.get(pos).setRemoveFocus(true);
                customQuestionAdapter.notifyItemChanged(pos);
            }
        });
        materialDatePicker.addOnDismissListener(dialogInterface -> {
        });
        // Shown through the child fragment manager so it belongs to this fragment.
        materialDatePicker.show(getChildFragmentManager(), "date_picker");
    }

    /**
     * The sheet is kept in a field so its own callbacks can dismiss it before starting the camera
     * or gallery flow.
     */
    private void showBottomSheetCameraSelection() {
        uploadImageSelectionBottomSheet = new UploadImageSelectionBottomSheet(new UploadImageSelectionBottomSheet.UploadImageSelectionListener() {
            @Override
            public void onSelectCamera() {
                uploadImageSelectionBottomSheet.dismiss();
                checkCameraPermission();
            }

            @Override
            public void onSelectStorage() {
                // Runtime permission checks apply from API 23; with read access granted the picker
                // opens now, otherwise imagePickerPermissionLauncher opens it once the user grants
                // access.
                uploadImageSelectionBottomSheet.dismiss();
                // Check API level of the device
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Check if the app has permission to read external storage
                    if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Permission is already granted, proceed with your image picker logic
                        initImagePicker();
                    } else {
                        // Permission is not granted, request it
                        imagePickerPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            }
        });
        uploadImageSelectionBottomSheet.show(getChildFragmentManager(), "upload_image_selection_bottom_sheet");
    }

    /**
     * Camera access is always checked; write storage access is checked only below Android 10 (API
     * 29). Camera is requested first, and its result handler asks for storage next if still
     * needed.
     */
    private void checkCameraPermission() {
        boolean needsStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        boolean needsCameraPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "needsStoragePermission: " + needsStoragePermission);
        Log.d(TAG, "needsCameraPermission: " + needsCameraPermission);
        // Example: API 28 with camera granted but storage denied skips to the storage request; API
        // 30 with camera granted captures at once.
        if (!needsCameraPermission && !needsStoragePermission) {
            dispatchTakePictureIntent();
        } else {
            if (needsCameraPermission) {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            } else {
                writeStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Starts the camera with an output file from the app's Pictures folder, shared through
     * FileProvider, and keeps the earlier image path so a cancelled capture can restore it.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            Log.d(TAG, "dispatchTakePictureIntent: ");
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException e) {
                Log.d(TAG, "dispatchTakePictureIntent: createImage() = " + e.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority comes from the content_provider string, which has to match the
                // FileProvider declared for the app; a content URI is needed because the camera
                // app writes into this app's storage.
                Uri photoURI = FileProvider.getUriForFile(context,
                        getString(R.string.content_provider),
                        photoFile);
                // Set only once a file exists; the result handler checks it to tell a real capture
                // apart.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                // Saves the current selection before imageFilePath is pointed at the new, still
                // empty file.
                imageFilePathBeforeCapture = imageFilePath;
                imageFilePath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
            // Launches even when no file was made; mCameraPhotoPath then stays null and the result
            // handler leaves the selection unchanged.
            capturedImageResultLauncher.launch(takePictureIntent);
        } else {
            Commons.displayMaterialAlertDialog(context, "", "dispatchTakePictureIntent: null resolve activity", true, () -> {
            });
        }
    }

    /**
     * Creates an empty temp file named "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_", to which
     * createTempFile adds a unique part and ".jpg", in the app-specific external Pictures folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to image documents that can be
     * opened as a stream.
     */
    private void initImagePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        imagePickerLauncher.launch(intent);
    }

    /**
     * Copies the picked document into the cache folder and returns the copy's path, or null when
     * opening or copying fails; registration also hands the path to the host activity.
     */
    private String getImageFilePath(Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r", null);
            FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            // getName keeps just the last part of the display name, so the copy always lands
            // directly in the cache folder; a second pick with the same name overwrites the
            // earlier copy.
            File tempFile = new File(context.getCacheDir(), new File(imageFileName).getName());
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            boolean copied = copyStream(fileInputStream, outputStream);
            outputStream.close();
            parcelFileDescriptor.close();
            if (!copied) return null; // the error is shown, and a partial copy is not used
            String tempFilePath = tempFile.getAbsolutePath();
            Log.d(TAG, "Real Path: " + tempFilePath);

            if (!isEditMode) {
                // Registration reads the picture from the host activity later; edit mode uploads
                // it itself before saving.
                RapidDeploymentHostActivity.instance.imageFilePathFromRegistration = tempFilePath;
            }

            return tempFilePath;
        } catch (IOException e) {
            e.printStackTrace();
            showMsgDialog(e.getMessage());
            return null;
        }
    }

    /**
     * Reads the display name of the picked document into imageFileName and logs its size; it
     * leaves imageFileName unchanged when the query returns no cursor or no row.
     */
    public void getImageFileName(Uri uri) {
        Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null, null);
        if (returnCursor != null) {
            try {
                if (returnCursor.moveToFirst()) {
                    imageFileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    Log.d(TAG, "Display Name: " + imageFileName);

                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    String size = "Unknown";
                    // Providers may leave SIZE null, so "Unknown" is logged in that case.
                    if (!returnCursor.isNull(sizeIndex)) {
                        size = returnCursor.getString(sizeIndex);
                    }
                    Log.d(TAG, "Size: " + size);
                }
            } finally {
                // The cursor is closed in finally, so a failed read does not leave it open.
                returnCursor.close();
            }
        }
    }

    /**
     * Copies in 4096-byte blocks until read returns -1, then flushes and closes the input stream;
     * the caller closes the output. On an I/O error it shows the message and returns false.
     */
    private boolean copyStream(InputStream inputStream, FileOutputStream outputStream) {
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            inputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            showMsgDialog(e.getMessage());
            return false;
        }
    }


    /**
     * Used after camera access is granted when the storage permission is still missing.
     */
    private void askWritePermission() {
        writeStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Fills the form from the stored profile: the pending banner, avatar, names, contact details,
     * gender and availability. It expects profile and its availability to be non-null.
     */
    private void initEditProfile() {
        if (profile.isPending()) {
            b.cardVerificationMessage.setVisibility(View.VISIBLE);
        }

        // The existing avatar path is kept, so saving without a new picture sends the current
        // avatar back.
        if (profile.getAvatar() != null && !profile.getAvatar().isEmpty()) {
            Picasso.get()
                    .load(profile.getAvatar())
                    .placeholder(R.drawable.ic_ondemand_avatar_placeholder)
                    .into(b.ivAvatar);
            avatarImageDownloadPath = profile.getAvatar();
        }

        b.etFirstName.setText(profile.getFirstname());
        b.etLastName.setText(profile.getLastname());
        b.etEmail.setText(profile.getEmail());
        ccp.setFullNumber(profile.getPhone());
        // The gender field is read through this variable, so it is set along with the visible
        // text.
        gender = profile.getGender();
        b.etGender.setText(profile.getGender());

        final Availability availability = profile.getAvailability();
        b.btnStartTime.setText(availability.getStartTime());
        b.btnEndTime.setText(availability.getEndTime());
        selectedDays = new ArrayList<>();
        selectedDays.addAll(availability.getDays());
        b.chipDayGroup.clearCheck(); // the stored days replace the form's Monday-to-Friday default
        for (String item : selectedDays) {
            // Codes outside "mon" to "sun" match no case and leave no chip checked.
            switch (item) {
                case "mon":
                    b.chipMonday.setChecked(true);
                    break;
                case "tue":
                    b.chipTuesday.setChecked(true);
                    break;
                case "wed":
                    b.chipWednesday.setChecked(true);
                    break;
                case "thu":
                    b.chipThursday.setChecked(true);
                    break;
                case "fri":
                    b.chipFriday.setChecked(true);
                    break;
                case "sat":
                    b.chipSaturday.setChecked(true);
                    break;
                case "sun":
                    b.chipSunday.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Reads the locally stored custom answers once and copies them into the server's question list
     * by slug, then builds the adapter even when nothing was stored.
     */
    private void setProfileCustomFieldAnswer() {
        LiveDataUtil.observeOnce(profileViewModel.getCustomFieldAnswers(), new Observer<List<ProfileSettingsField>>() {
            @Override
            public void onChanged(List<ProfileSettingsField> storedAnswers) {
                Log.d(TAG, "setProfileCustomFieldAnswer: ");
                if (storedAnswers != null && storedAnswers.size() > 0) {
                    // Example: a stored answer with slug "shirt_size" and answer "M" is copied
                    // onto the loaded question with the same slug; stored slugs with no matching
                    // question are ignored.
                    for (ProfileSettingsField staticItem : listOfSettingsField) {
                        for (ProfileSettingsField localItem : storedAnswers) {
                            if (staticItem.getSlug().equals(localItem.getSlug())) {
                                staticItem.setAnswer(localItem.getAnswer());
                                customFieldsBody.put(staticItem.getSlug(), staticItem.getAnswer());
                                break;
                            }
                        }
                    }
                }
                initCustomProfileQuestionAdapter();
            }
        });
    }

    /**
     * The sheet opens with the current choice; the picked value updates both the field and the
     * gender variable that save checks.
     */
    private void showGenderBottomSheet() {
        GenderBottomSheet bottomSheet = new GenderBottomSheet(gender, item -> {
            gender = item;
            b.etGender.setText(gender);
            b.etGender.clearFocus();
        });
        bottomSheet.show(getChildFragmentManager(), "gender_bottom_sheet");
    }

    /**
     * On a chosen industry the stored positions no longer apply, so the list is reset to the
     * placeholder row and the position picker is shown or hidden for the new industry.
     */
    private final ActivityResultLauncher<Intent> jobIndustryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    selectedJobIndustry = (JobIndustry) result.getData().getSerializableExtra("job_industry");
                    b.btnJobIndustry.setText(selectedJobIndustry.getName());
                    selectedJobTitles.clear(); // clear previous selected job position
                    selectedJobTitles.add(new JobTitle()); // add temp job title for adding job title action
                    profileJobPositionAdapter.notifyDataSetChanged(); // update the list
                    initJobPositionPicker();
                }
            });

    /**
     * Adds the job titles returned by JobTitleSelectionActivity to the position list.
     */
    private final ActivityResultLauncher<Intent> jobPositionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    initSelectedJobPositions((List<JobTitle>) result.getData().getSerializableExtra("job_titles"), false);
                }
            });

    /**
     * Adds the given positions and then makes sure exactly one placeholder row sits at the end of
     * the list; isFromProfile is not read here.
     */
    private void initSelectedJobPositions(List<JobTitle> jobPositions, boolean isFromProfile) {

        selectedJobTitles.addAll(jobPositions);

        boolean hasAddButton = false;
        // Stops at the first placeholder (null job id), takes it out and appends a new one, so the
        // add row ends up last.
        for (int i = 0; i < selectedJobTitles.size(); i++) {
            JobTitle item = selectedJobTitles.get(i);
            if (item.getJobId() == null) {
                hasAddButton = true;
                selectedJobTitles.remove(i); // remove the Add Button to add at the very end of list
                selectedJobTitles.add(selectedJobTitles.size(), new JobTitle()); // add temp job position as position to add
                break;
            }
        }
        Log.d(TAG, "hasAddButton: " + hasAddButton);

        // With no placeholder found, a new one is appended so the user can still add positions.
        if (!hasAddButton) { // if there are no Add Button position on list, add a new one.
            Log.d(TAG, "Adding add button");
            selectedJobTitles.add(selectedJobTitles.size(), new JobTitle()); // add temp job position as position to add
        }

        Log.d(TAG, "Displaying selected job titles: ");
        for (JobTitle item :
                selectedJobTitles) {
            if (item.getTitle() == null) {
                Log.d(TAG, "Add Button");
            } else {
                Log.d(TAG, item.getTitle());
            }
        }
        profileJobPositionAdapter.notifyDataSetChanged();
    }

    /**
     * Creates selectedJobTitles and the adapter that shows it. The adapter callback passes an
     * action: 1 opens job title selection with the industry's titles and the current list, any
     * other value removes the row at pos.
     */
    private void initProfileJobPositionAdapter() {
        selectedJobTitles = new ArrayList<>();
        profileJobPositionAdapter = new ProfileJobPositionAdapter((ArrayList<JobTitle>) selectedJobTitles, (item, pos, action) -> {
            // action 1 opens the job title selection, any other action removes the item
            if (action == 1) {
                Intent intent = new Intent(context, JobTitleSelectionActivity.class);
                // Needs selectedJobIndustry to be set; the add row appears once an industry has
                // been chosen or restored.
                intent.putExtra("job_titles", (Serializable) selectedJobIndustry.getJobTitleList());
                intent.putExtra("selected_jobs", (Serializable) selectedJobTitles);
                jobPositionLauncher.launch(intent);
            } else {
                selectedJobTitles.remove(pos);
                profileJobPositionAdapter.notifyItemRemoved(pos);
                // Rows after pos are rebound so their positions match the shortened list.
                profileJobPositionAdapter.notifyItemRangeChanged(pos, selectedJobTitles.size());
            }
        });
        b.rvJobPosition.setLayoutManager(new LinearLayoutManager(context));
        b.rvJobPosition.setAdapter(profileJobPositionAdapter);
    }

    /**
     * Shows the position section only when the selected industry has job titles; its result also
     * sets hasJobPositions, which save checks.
     */
    private void initJobPositionPicker() {
        hasJobPositions = selectedJobIndustry.getJobTitleList().size() > 0;
        if (hasJobPositions) {
            b.tvJobPosition.setVisibility(View.VISIBLE);
            b.cardJobPosition.setVisibility(View.VISIBLE);
        } else {
            b.tvJobPosition.setVisibility(View.GONE);
            b.cardJobPosition.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a 12-hour keyboard-mode time picker that starts at 12:10 and writes the chosen time,
     * formatted like "02:05 PM", to the start or end button.
     */
    private void showTimePicker(boolean isStartTime) {
        String title = isStartTime ? "Select Start Time" : "Select End Time";
        MaterialTimePicker picker =
                new MaterialTimePicker.Builder()
                        .setTimeFormat(TimeFormat.CLOCK_12H)
                        .setHour(12)
                        .setMinute(10)
                        .setTitleText(title)
                        .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                        .build();

        picker.show(getChildFragmentManager(), "time_picker");

        // The listener is added after show(); it runs on the later confirm click, so it still
        // fires.
        picker.addOnPositiveButtonClickListener(view -> {
            int mins = picker.getMinute();
            int hrs = picker.getHour();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            try {
                // Example: hour 14 and minute 5 give "14:5", which parses to 14:05 on the epoch
                // day in the default time zone and is shown as "02:05 PM".
                Date date = formatter.parse(hrs + ":" + mins);
                if (isStartTime) {
                    startTime = date.getTime();
                } else {
                    endTime = date.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The saved time text is what initiateUpdatingProfile sends as availability.
            String timeToDisplay = simpleTimeFormat.format(isStartTime ? startTime : endTime);

            if (isStartTime) {
                b.btnStartTime.setText(timeToDisplay);
            } else {
                b.btnEndTime.setText(timeToDisplay);
            }
        });
    }

    /**
     * Checks the form in a fixed order and stops at the first problem, marking the field or
     * showing a message. When everything passes it goes on to initiateUpdatingProfile, or to
     * checkEmail first when the email changed in edit mode.
     */
    private void save() {
        String firstName = b.etFirstName.getText().toString();
        String lastName = b.etLastName.getText().toString();
        String email = b.etEmail.getText().toString();
        String phone = b.etPhone.getText().toString();

        // Fields are checked top to bottom, so only the first empty or invalid one is flagged per
        // press.
        if (firstName.isEmpty()) {
            b.etFirstName.setError(getString(R.string.cannot_be_blank));
            b.etFirstName.requestFocus();
            return;
        }

        if (lastName.isEmpty()) {
            b.etLastName.setError(getString(R.string.cannot_be_blank));
            b.etLastName.requestFocus();
            return;
        }

        if (email.isEmpty()) {
            b.etEmail.setError(getString(R.string.cannot_be_blank));
            b.etEmail.requestFocus();
            return;
        } else {
            if (!BasicUtils.isValidEmail(email)) {
                b.etEmail.setError(getString(R.string.invalid_email));
                b.etEmail.requestFocus();
                return;
            }
        }

        if (phone.isEmpty()) {
            b.etPhone.setError(getString(R.string.cannot_be_blank));
            b.etPhone.requestFocus();
            return;
        } else {
            // The picker validates the typed digits together with the chosen country code.
            if (!ccp.isValidFullNumber()) {
                b.etPhone.setError(getString(R.string.invalid_phone_number));
                b.etPhone.requestFocus();
                return;
            }
        }

        // get full phone number to store on local db
        String fullPhoneNumber = ccp.getFormattedFullNumber();

        // Gender is only set from the sheet or the stored profile, so a null value means none was
        // chosen.
        if (gender == null) {
            b.etGender.setError(getString(R.string.cannot_be_blank));
            b.etGender.requestFocus();
            return;
        }

        // Questions that failed to load stop the save, which would send no answers.
        if (customQuestionsError != null) {
            showMsgDialog(customQuestionsError);
            return;
        }

        // Checks each custom question in order: a required one needs a non-empty answer, and a URL
        // answer, when given, must match Patterns.WEB_URL.
        for (int i = 0; i < listOfSettingsField.size(); i++) {
            ProfileSettingsField item = listOfSettingsField.get(i);
            // getRequired returns text; only the exact string "true" makes a question required.
            if (item.getRequired().equals("true")) {
                String fieldError = String.format(getString(R.string.is_required), item.getName());
                String customFieldAnswer = customFieldsBody.get(item.getSlug());
                if (customFieldAnswer == null || customFieldAnswer.isEmpty()) {
                    showMsgDialog(fieldError);
                    return;
                }
            }

            if (item.getType().equals("URL")) {
                String customFieldAnswer = customFieldsBody.get(item.getSlug());
                Log.d(TAG, "urlAnswer: " + customFieldAnswer);
                if (customFieldAnswer != null && !customFieldAnswer.isEmpty()) {
                    if (!Patterns.WEB_URL.matcher(customFieldAnswer).matches()) {
                        showMsgDialog(String.format(getString(R.string.invalid_url), customFieldAnswer));
                        return;
                    }
                }
            }
        }

        // With several industries none is chosen until the user picks one.
        if (selectedJobIndustry == null) {
            Toast.makeText(context, getString(R.string.select_job_industry), Toast.LENGTH_LONG).show();
            return;
        }

        // The list keeps one placeholder row, so a size of 1 means no real position was added;
        // both 0 and 1 stop the save when the industry has job titles.
        if (hasJobPositions) {
            if (selectedJobTitles.size() == 0) {
                Toast.makeText(context, getString(R.string.please_select_job_position), Toast.LENGTH_LONG).show();
                return;
            } else {
                if (selectedJobTitles.size() == 1) {
                    Toast.makeText(context, getString(R.string.please_select_job_position), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        /* Start of day availability */
        final List<Integer> chipIdList = b.chipDayGroup.getCheckedChipIds();
        // Rebuilt from the checked chips on each save, turning chip labels back into day codes.
        selectedDays = new ArrayList<>();
        for (int id : chipIdList) {
            Chip chip = b.chipDayGroup.findViewById(id);
            if (chip.isChecked()) {
                Log.d(TAG, "Selected Day: " + chip.getText().toString());
                String day = chip.getText().toString();
                // The labels "M", "T", "W", "TH", "F", "SA" and "SU" map to "mon" through "sun";
                // any other label adds nothing.
                switch (day) {
                    case "M":
                        selectedDays.add("mon");
                        break;
                    case "T":
                        selectedDays.add("tue");
                        break;
                    case "W":
                        selectedDays.add("wed");
                        break;
                    case "TH":
                        selectedDays.add("thu");
                        break;
                    case "F":
                        selectedDays.add("fri");
                        break;
                    case "SA":
                        selectedDays.add("sat");
                        break;
                    case "SU":
                        selectedDays.add("sun");
                        break;
                }
            }
        }
        /* End of day availability */

        if (isEditMode && profile.getEmail() != null) {
            // A changed email may belong to an existing account, which checkEmail looks up before
            // saving.
            if (!profile.getEmail().equals(email)) {
                Log.d(TAG, "User input new email check if email exists...");
                checkEmail(firstName, lastName, email, fullPhoneNumber);
            } else {
                initiateUpdatingProfile(null, firstName, lastName, email, fullPhoneNumber);
            }
        } else {
            initiateUpdatingProfile(null, firstName, lastName, email, fullPhoneNumber);
        }
    }

    /**
     * Builds the Profile to send from the form and shared state. The user id comes from the email
     * lookup if one matched, else from the stored id in edit mode, else stays empty for a new
     * registration.
     */
    private void initiateUpdatingProfile(String existingUserId, String firstName, String lastName, String email, String fullPhoneNumber) {

        Profile newProfile = new Profile();

        if (existingUserId != null) {
            Log.d(TAG, "updating profile using existingUserId..." + existingUserId);
            newProfile.setUserId(existingUserId);
        } else {
            if (isEditMode) {
                Log.d(TAG, "Just update the profile... ");
                // Edit mode reuses the user id saved in preferences.
                newProfile.setUserId(preferenceHelper.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id"));
            }
        }

        // Without an avatar path the field is left unset.
        if (avatarImageDownloadPath != null) {
            newProfile.setAvatar(avatarImageDownloadPath);
        }

        newProfile.setFirstname(firstName);
        newProfile.setLastname(lastName);
        // Locale.ROOT keeps the lower-casing independent of the device language, for example
        // "Female" becomes "female".
        newProfile.setGender(gender.toLowerCase(Locale.ROOT));
        newProfile.setEmail(email);

        newProfile.setPhone(fullPhoneNumber);

        newProfile.setIndustry(selectedJobIndustry.getId());
        // Placeholder rows have no title and are left out, so [A, B, placeholder] sends [A, B].
        if (hasJobPositions) {
            List<JobTitle> jobTitleList = new ArrayList<>();
            for (JobTitle item :
                    selectedJobTitles) {
                if (item.getTitle() == null) {
                    continue;
                }
                jobTitleList.add(item);
            }
            newProfile.setJobPositions(jobTitleList);
        } else {
            newProfile.setJobPositions(new ArrayList<>());
        }

        newProfile.setPlatform("android");
        newProfile.setCompanyId("sourceology");

        // The slug-to-answer map is sent as one JSON string, for example {"license":"B"}.
        newProfile.setUsersMeta(new JSONObject(customFieldsBody).toString());

        final Availability availability = new Availability();
        availability.setStartTime(b.btnStartTime.getText().toString());
        availability.setEndTime(b.btnEndTime.getText().toString());
        availability.setDays(selectedDays);

        // Sends the messaging token stored in preferences along with the profile.
        newProfile.setFirebaseToken(preferenceHelper.getString("com.lanletia.helpers.FIREBASE_TOKEN.sourceology"));
        newProfile.setAvailability(availability);


        // Location comes from the nearest office saved in preferences; its coordinates and id fill
        // the profile's latitude, longitude and location id.
        String officeId = preferenceHelper.getString("selected_nearest_office");
        Contact contact = AppController.getInstance().getDBAccess().getSelectedContact(officeId);

        newProfile.setLatitude(contact.getGeoLat());
        newProfile.setLongitude(contact.getGeoLong());
        newProfile.setLocationId(contact.getId());

        // existingUserId is passed on so registerUser knows whether to move the user topic.
        registerUser(existingUserId, newProfile);
    }

    /**
     * Sends the profile to register or update it under a progress dialog. On success it moves
     * topic subscriptions from the old user, industry and job positions to the new ones, then
     * calls initNextPage. On failure it shows the error.
     */
    private void registerUser(String existingUserId, Profile newProfile) {
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        ProfilePresenter profilePresenter = new ProfilePresenter(context);
        profilePresenter.registerUpdateUser(isEditMode, newProfile, new ProfilePresenter.OnRegisterUserListener() {
            @Override
            public void onSuccessRegistration(String id, String message) {
                if (!isAdded()) return;

                // Topics take the form id plus "-android"; industry id 12 gives "12-android".
                String latestIndustryTopic = newProfile.getIndustry() + "-android";
                // Unsubscribe on previous TOPIC
                if (existingUserId != null) {  //if user input new email address
                    // Reached when the changed email matched another account: the old user's topic
                    // is dropped before the matched account's topic is subscribed.
                    String mobileUserTopic = existingUserId + "-android";
                    if (prevUserId != null) {
                        String prevMobileUserTopic = prevUserId + "-android";
                        // Unsubscribe on Previous Mobile User Topic
                        firebaseMessaging.unsubscribeFromTopic(prevMobileUserTopic).addOnCompleteListener(task -> {
                            Log.d(TAG, "Successfully un-subscribed previous mobile topic " + prevMobileUserTopic);
                            // Subscribe on Current Mobile User Topic
                            subscribeToMobileUserPlatformTopic(mobileUserTopic);
                        });
                    } else {
                        // Subscribe on Current Mobile User Topic
                        subscribeToMobileUserPlatformTopic(mobileUserTopic);
                    }
                } else {
                    // A new registration gets its id from the server reply.
                    newProfile.setUserId(id);
                }


                // Unsubscribe on PREVIOUS INDUSTRY
                if (previousIndustryId != null) {
                    // The unsubscribe and the subscribe to the new industry are chained, so the
                    // new topic is added after the old one is handled.
                    String previousIndustryTopic = previousIndustryId + "-android";
                    firebaseMessaging.unsubscribeFromTopic(previousIndustryTopic).addOnCompleteListener(task -> {
                        Log.d(TAG, "Successfully un-subscribed to " + previousIndustryTopic);
                        // Subscribe on CURRENT INDUSTRY
                        subscribeToIndustryTopic(latestIndustryTopic);
                    });

                    // Counters are reset before the loops so an earlier save does not make them
                    // reach the target early.
                    prevJobTitleCount = 0;
                    subscribePositionCount = 0;

                    // Unsubscribes from every old position topic; completion listeners run whether
                    // the task succeeds or fails, and the last one to finish starts the new
                    // subscriptions.
                    if (previousJobTitles != null && previousJobTitles.size() > 0) {
                        for (JobTitle previousJobTitle : previousJobTitles) {
                            // Unsubscribe on PREVIOUS JOB POSITION
                            String previousJobTitleTopic = previousJobTitle.getJobId() + "-android";
                            firebaseMessaging.unsubscribeFromTopic(previousJobTitleTopic).addOnCompleteListener(task -> {
                                Log.d(TAG, "Successfully un-subscribed to job position " + previousJobTitle.getTitle() + ": " + previousJobTitleTopic);
                                prevJobTitleCount++;
                                int positionCount = previousJobTitles.size();
                                Log.d(TAG, "counter: " + prevJobTitleCount + " // previous position count: " + positionCount);
                                // Example: three previous positions; the third completion brings
                                // the counter to 3 and starts subscribeToJobPositionTopic.
                                if (prevJobTitleCount == previousJobTitles.size()) {
                                    // Subscribe on Current Job Positions
                                    Log.d(TAG, "done un-subscribing to job position topic, init subscribing to new position topic.");
                                    subscribeToJobPositionTopic(id, message, newProfile);
                                }
                            });
                        }
                    } else {
                        Log.d(TAG, "No job positions, subscribing to the latest job positions");
                        // Subscribe on Current Job Positions
                        subscribeToJobPositionTopic(id, message, newProfile);
                    }
                } else {
                    // Without a previous industry there are no topics to move here, so the flow
                    // moves on directly.
                    initNextPage(id, message, newProfile);
                }
            }

            @Override
            public void onFailedRegistration(String err) {
                if (!isAdded()) return;
                Commons.hideProgressDialog();
                Commons.displayMaterialAlertDialog(context, "", err, true, () -> {
                });
            }
        });
    }

    /**
     * Subscribes to the topic of each selected position and calls initNextPage once all the
     * subscribe tasks have completed; with no positions it calls initNextPage at once.
     */
    private void subscribeToJobPositionTopic(String id, String message, Profile newProfile) {
        if (newProfile.getJobPositions().size() > 0) {
            for (JobTitle currentJobTitle : newProfile.getJobPositions()) {
                String currentJobTitleTopic = currentJobTitle.getJobId() + "-android";
                FirebaseMessaging.getInstance().subscribeToTopic(currentJobTitleTopic).addOnCompleteListener(task -> {
                    subscribePositionCount++;
                    Log.d(TAG, "subscribePositionCount: " + subscribePositionCount + " // job position count: " + newProfile.getJobPositions().size());
                    Log.d(TAG, "Successfully subscribe to job position " + currentJobTitle.getTitle() + ": " + currentJobTitleTopic);
                    // Example: two positions; the second completion makes the counter 2 and opens
                    // the next step.
                    if (subscribePositionCount == newProfile.getJobPositions().size()) {
                        initNextPage(id, message, newProfile);
                    }
                });
            }
        } else {
            // skip and initNextPage
            initNextPage(id, message, newProfile);
        }
    }

    /**
     * In registration, hides the progress dialog and opens the OTP screen with the profile. In
     * edit mode, it stores the user locally, marks a pending account, and hands the profile to the
     * host activity, whose callback closes the progress dialog and shows the server message.
     */
    private void initNextPage(String id, String message, Profile newProfile) {

        if (!isEditMode) {
            Commons.hideProgressDialog();

            // Post Registration
            Bundle bundle = new Bundle();
            // The server id is also copied into the _userID field that the OTP screen receives.
            if (id != null) {
                newProfile.set_userID(id);
            }
            bundle.putSerializable("profile", newProfile);
            navController.navigate(R.id.action_profile_to_OTPFragment, bundle);
        } else {
            saveProfileToDbAccess(newProfile);
            // The pending flag from the email lookup is applied once and then cleared.
            if (isPendingAccount != null) {
                newProfile.setPending(true);
                isPendingAccount = null; // destroy
            }
            // The host stores the profile with its custom answers and industry name and id; its
            // callback runs when storing finishes.
            RapidDeploymentHostActivity.instance.storeLocalProfile(newProfile, customFieldsBody, selectedJobIndustry.getName(), selectedJobIndustry.getId(), () -> {
                Commons.hideProgressDialog();
                Commons.displayMaterialAlertDialog(context, "", message, true, () -> {
                    RapidDeploymentHostActivity.instance.profile = newProfile; // Changed Profile Data
                });
            });
        }
    }

    /**
     * Looks up the new email. A match leads to adopting that account through refreshToken and
     * getAccount; no match updates the current profile. The progress dialog stays open while the
     * match path continues.
     */
    private void checkEmail(String firstName, String lastName, String email, String phone) {
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        ProfilePresenter profilePresenter = new ProfilePresenter(context);
        profilePresenter.checkProfile(email, new ProfilePresenter.OnCheckProfileListener() {
            @Override
            public void onProfileExist(boolean isExist, boolean isProfileComplete, Profile profile, String message) {
                if (!isAdded()) return;
                // The profile passed here is the one found by the lookup, not the fragment's own
                // profile field.
                if (isExist) {
                    RapidDeploymentProfileFragment.this.refreshToken(profile.getUserId(), firstName, lastName, email, phone);
                } else {
                    // registerUser opens its own progress dialog, so this one is closed first.
                    Commons.hideProgressDialog();
                    initiateUpdatingProfile(null, firstName, lastName, email, phone);
                }
            }

            @Override
            public void onFailedCheckingProfile(String err) {
                if (!isAdded()) return;
                Commons.hideProgressDialog();
                showMsgDialog(err);
            }
        });
    }

    /**
     * Refreshes the session for the matched user id, then adds that user to the office
     * notification group, saves the id as the current user id in preferences, and loads the
     * account.
     */
    private void refreshToken(String userId, String firstName, String lastName, String email, String phone) {
        ShiftPresenter shiftPresenter = new ShiftPresenter(context);
        shiftPresenter.refreshToken(userId, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                // Integrate user to NotificationOffice
                AddUserToOfficeNotifGroupPresenter addUserToOfficeNotifGroupPresenter = new AddUserToOfficeNotifGroupPresenter();
                addUserToOfficeNotifGroupPresenter.setUserId(userId);
                addUserToOfficeNotifGroupPresenter.addUserToNotificationOfficeGroup(context);
                // Save userid on key
                PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id", userId);
                // The id is saved before getAccount, which goes on to initiateUpdatingProfile with
                // it.
                getAccount(userId, firstName, lastName, email, phone);
            }

            @Override
            public void onFailedRefreshToken(String err) {
                Commons.hideProgressDialog();
                showMsgDialog(err);
            }
        });
    }

    /**
     * Loads the account of the matched user to record whether it is pending, then saves the form
     * data under that user id.
     */
    private void getAccount(String userId, String firstName, String lastName, String email, String phone) {
        ProfilePresenter profilePresenter = new ProfilePresenter(context);
        profilePresenter.getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile account) {
                Log.d(TAG, "onProfileExist: email: " + account.getEmail() + " // isPending: " + account.isPending());
                // Notes in preferences that an existing account was taken over.
                preferenceHelper.save("retrieved_existing_account", true);

                // Pending
                isPendingAccount = account.isPending() ? "true" : null;
                // The verification banner follows the loaded account's pending state.
                b.cardVerificationMessage.setVisibility(account.isPending() ? View.VISIBLE : View.GONE);

                // Passing userId makes registerUser move the user topic to this account.
                RapidDeploymentProfileFragment.this.initiateUpdatingProfile(userId, firstName, lastName, email, phone);
            }

            @Override
            public void onFailedGetAccountInfo(String err) {
                if (!isAdded()) return;
                Commons.hideProgressDialog();
                showMsgDialog(err);
            }

            @Override
            public void onSessionExpired() {
            }
        });
    }

    /**
     * Adds the device to a user topic; the listener only logs when the task completes.
     */
    private void subscribeToMobileUserPlatformTopic(String mobileUserTopic) {
        firebaseMessaging.subscribeToTopic(mobileUserTopic).addOnCompleteListener(task -> {
            Log.d(TAG, "Successfully subscribed to mobile topic: " + mobileUserTopic);
        });
    }

    /**
     * Adds the device to the industry topic; the listener only logs when the task completes.
     */
    private void subscribeToIndustryTopic(String industryTopic) {
        firebaseMessaging.subscribeToTopic(industryTopic).addOnCompleteListener(task -> {
            Log.d(TAG, "Successfully subscribed to " + industryTopic);
        });
    }

    /**
     * Shows a message in an untitled dialog with an empty dismiss callback.
     */
    private void showMsgDialog(String msg) {
        Commons.displayMaterialAlertDialog(context, "", msg, true, () -> {
        });
    }

    /**
     * Replaces the locally stored user with the edited profile: clears the stored user, saves the
     * user id in preferences and stores a new User with the profile's id, names, email and phone.
     */
    private void saveProfileToDbAccess(Profile profile) {
        Log.d(TAG, "clearing v1 - v3 data: ");
        AppController.getInstance().getDBAccess().clearUser(); // clear the v1v3 data
        Log.d(TAG, "updating v1 - v3 data to onDemand profile...");
        preferenceHelper.save("com.lanletia.helpers.USER_ID.sourceology", profile.getUserId());
        // store the user data on local db
        User user = new User();
        user.setUserID(profile.getUserId());
        user.setFirstName(profile.getFirstname());
        user.setLastName(profile.getLastname());
        user.setEmail(profile.getEmail());
        user.setPhone(profile.getPhone());
        // replace existing v1 - v3 data with the onDemand data
        AppController.getInstance().getDBAccess().storeUser(user);
    }

    /**
     * Handles a gallery pick: decodes the image for the preview, reads its display name, then
     * copies it into the cache and keeps that copy's path.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The result code is not read; a missing Intent or data means nothing was picked.
                if (result != null && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    Log.d(TAG, "URI DATA: " + uri.getPath());

                    try {
                        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                        // The full-size bitmap is decoded from the document for the preview only;
                        // the upload uses the cache copy.
                        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                        parcelFileDescriptor.close();

                        b.ivAvatar.setImageBitmap(bitmap);

                        // The name must be read before the copy, because getImageFilePath names
                        // the cache file after it.
                        getImageFileName(uri);
                        imageFilePath = getImageFilePath(uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showMsgDialog(e.getMessage());
                    }
                }
            });

    /**
     * Opens the gallery once read access is granted, or shows a message when it is denied.
     */
    private final ActivityResultLauncher<String> imagePickerPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    initImagePicker();
                } else {
                    showMsgDialog("Please allow app access to continue.");
                }
            }
    );

    /**
     * After camera access is granted, asks for write storage access when still needed below
     * Android 10, otherwise starts the capture.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    boolean shouldAskWritePermission = (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);
                    if (shouldAskWritePermission) {
                        askWritePermission();
                    } else {
                        dispatchTakePictureIntent();
                    }
                } else {
                    showMsgDialog("Please allow app access to continue.");
                }
            }
    );

    private final ActivityResultLauncher<Intent> capturedImageResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.d(TAG, "mCameraPhotoPath = " + mCameraPhotoPath);
                // A non-null mCameraPhotoPath means an output file was created for the camera. A
                // taken photo is shrunk before it is shown and kept for registration. Picasso needs
                // the "file:" scheme for an absolute path. A cancelled capture leaves its empty file
                // unused and the image chosen before in place.
                if (result.getResultCode() == RESULT_OK && mCameraPhotoPath != null) {
                    imageFilePath = ImageUtils.decreaseImageSizeWithoutLosingQuality(imageFilePath);
                    RapidDeploymentHostActivity.instance.imageFilePathFromRegistration = imageFilePath;
                    Picasso.get().load("file:" + imageFilePath).into(b.ivAvatar);
                } else if (mCameraPhotoPath != null) {
                    imageFilePath = imageFilePathBeforeCapture;
                }
                // Cleared after every result so a later result without an output file is not taken
                // for a capture.
                mCameraPhotoPath = null;
            }
    );


    /**
     * The last step of the camera permission chain: with write access granted the capture starts.
     */
    private final ActivityResultLauncher<String> writeStoragePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    dispatchTakePictureIntent();
                } else {
                    showMsgDialog("Please allow app access to continue.");
                }
            });

}
