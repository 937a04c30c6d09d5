/*
 * Runs the home dashboard: a row of shortcut cards with count badges, and a side-scrolling, paged
 * list of notification cards. The cards come from two sources. One is a Firestore snapshot
 * listener on conversations whose participants match the user's groups. The other is local cards
 * built from push notifications and from per-type counters kept in PreferenceHelper. inboxList is
 * the one list behind NotificationAdapter, and most paths that change it end in
 * clearLocalNotification, which prunes local cards and refreshes the empty state, count text and
 * page indicator. onViewCreated must run before onResume and the callbacks use inboxList, since it
 * builds that list and installs the listeners that onDestroyView later detaches.
 */
package com.lanletia.fragments.dashboard_v4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.ReferAFriendActivity;
import com.lanletia.chat.ChatActivity;
import com.lanletia.databinding.FragmentHomeDashboardBinding;
import com.lanletia.firebase.DashboardNotificationController;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.CareerResourcesActivity;
import com.lanletia.fragments.alerts_matches.presenter.JobAlertResponse;
import com.lanletia.fragments.alerts_matches.presenter.JobListPaginationPresenter;
import com.lanletia.fragments.application_status.ApplicationStatusActivity;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.fragments.onboarding.presenter.OnBoardingPresenter;
import com.lanletia.fragments.onboarding.presenter.OnBoardingResponse;
import com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.helpers.MyBounceInterpolator;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.Company;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.Inbox;
import com.lanletia.models.Job;
import com.lanletia.models.JobCountUnread;
import com.lanletia.models.JobSearchBody;
import com.lanletia.models.JobSearchIn;
import com.lanletia.models.MemberItem;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.User;
import com.lanletia.presenter.AddUserToOfficeNotifGroupPresenter;
import com.lanletia.presenter.AppSettingsPresenter;
import com.lanletia.presenter.LocationPresenter;
import com.lanletia.presenter.ProfileInfoPresenter;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reaches MainActivityV4 through its static instance for the drawer, the profile view model, the
 * app settings request and the listener slots, so every such call needs that activity to be
 * running.
 */
public class DashboardFragment extends Fragment {
    private static final String TAG = "DashboardFragment";

    /**
     * Data binding for fragment_home_dashboard, set in onCreateView; all view access below goes
     * through it.
     */
    private FragmentHomeDashboardBinding b;
    private PreferenceHelper preferenceHelper;
    /**
     * The root view's context, taken in onViewCreated and used for intents, presenters, dialogs
     * and dp conversion.
     */
    private Context context;
    /**
     * True means job list mode, false means on-demand shift mode. It starts true and is set by the
     * app settings callback. It decides what the on-demand card, the profile icon and an
     * open_profile card open.
     */
    private boolean isShowJobList = true, hasNotification = false;
    private User user;
    private int shortAnimationDuration;
    /**
     * Built in initNotificationAdapter. It holds Firestore message cards, local cards (message id
     * local_notification, at most one per type) and at most one job_offer card.
     */
    private List<Inbox> inboxList;
    /**
     * Participant values the conversation query matches: the profile's groups plus all and the
     * user's email, or only anonymous.
     */
    private List<String> listOfGroups;
    /**
     * The one active Firestore registration, replaced by each initNotificationListener call and
     * removed in onDestroyView.
     */
    ListenerRegistration messageListener;
    /**
     * Keys of two-way conversations already counted, written as first participant, underscore,
     * second participant. It is renewed on each initNotificationListener call, so a conversation
     * adds to messageCount at most once per listener.
     */
    HashMap<String, Boolean> twoWayMessageList;
    /**
     * Unread message badge total, built up across snapshots. Reset with each new view, on refresh
     * and on account reset.
     */
    int messageCount = 0;

    /**
     * Set by getTimeSheet; openTimeSheet and initTimeSheetCounter do nothing while it is null.
     */
    private TimeSheet timeSheet;

    /**
     * Kinds accepted by showNotificationMessage from the push listener and from
     * initLocalNotificationCounter. JOB_LIST_NOTIFICATION shares the default branch, so any number
     * not listed also yields a job list card.
     */
    public static final int ON_BOARDING_NOTIFICATION = 0, MESSAGE_NOTIFICATION = 1, ON_DEMAND_NOTIFICATION = 2,
            JOB_LIST_NOTIFICATION = 4, TIME_KEEPING_NOTIFICATION = 3, SHIFT_FILLED = 5, NEW_SHIFT = 6, JOB_OFFER = 7;
    private NavController navController;
    private NotificationAdapter notificationAdapter;
    private PushNotificationListener pushNotificationListener;
    /**
     * The press-again-to-exit snackbar. A second back press while it is still on screen closes the
     * activity.
     */
    private Snackbar exitToast;
    /**
     * The card view PagerSnapHelper last snapped to, read when scrolling settles.
     */
    View adapterCenterView;

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is started. The message card and message-type notification cards launch it.
     */
    private final ActivityResultLauncher<Intent> chatActivityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // The chat screen reports its unread total in total_unread_counts, with 0 as
                    // the default. A positive total replaces the accumulated count (3 sets the
                    // badge text to 3), and zero hides the badge.
                    int totalUnread = data.getIntExtra("total_unread_counts", 0);
                    Log.d(TAG, "total unread: " + totalUnread);
                    if (totalUnread > 0) {
                        messageCount = totalUnread;
                        b.tvMessageCount.setText(String.valueOf(messageCount));
                    } else {
                        b.tvMessageCount.setVisibility(View.INVISIBLE);
                    }
                }
            });
    /**
     * Two rows scrolling sideways: positions 0 and 1 fill the first column, 2 and 3 the second, so
     * each page is one column of two cards.
     */
    GridLayoutManager gridLayoutManager;
    NotificationIndicatorAdapter indicatorAdapter;
    PagerSnapHelper pagerSnapHelper;
    /**
     * Both are page numbers, found by dividing an item position by 2. The selected page is kept so
     * indicator rebuilds can reapply it.
     */
    int totalPageCount = 0;
    int indicatorSelectedPosition = 0;

    boolean hasNoStrictWorkWeek = false, hasTimeSheet = false, hasOnBoarding = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated unattached, as a fragment view must be; the fragment manager adds it to the
        // container.
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_home_dashboard, container, false);
        return b.getRoot();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used only by showJobList to move to the job list destination.
        navController = Navigation.findNavController(view);
        context = b.getRoot().getContext();
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Read from the local database. onResume and callOnBoardingPresenter read it again so
        // later work sees the current account.
        user = AppController.getInstance().getDBAccess().getUser();

        preferenceHelper = AppController.getInstance().preferenceHelper;

        b.toolbar.setBackgroundColor(BasicUtils.getToolbarColor());
        b.ivHamburger.setColorFilter(BasicUtils.getToolbarIconColor());

        b.ivHamburger.setOnClickListener(v -> MainActivityV4.instance.toggleDrawer());
        b.cardMessage.setOnClickListener(v ->
                chatActivityLauncher.launch(new Intent(context, ChatActivity.class)));

        b.tvWelcome.setText(getString(R.string._welcome) + "!");

        b.cardTimekeeping.setOnClickListener(v ->
                openTimeSheet());

        b.tvMoreJobs.setOnClickListener(v ->
                showJobList());

        // The external referral address is used only when allow_staffing_referral_url is true and
        // staffing_referral_url is stored. Otherwise ReferAFriendActivity opens.
        b.cardReferAFriend.setOnClickListener(v -> {
            boolean allowUrl = preferenceHelper.getBoolean("allow_staffing_referral_url");
            boolean hasUrl = preferenceHelper.contains("staffing_referral_url");
            if (allowUrl && hasUrl) {
                String url = preferenceHelper.getString("staffing_referral_url");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url.contains("http://") || url.contains("https://") ? url : "http://" + url));
                startActivity(i);
            } else {
                startActivity(new Intent(context, ReferAFriendActivity.class));
            }
        });

        // Job list mode jumps to the job list. Shift mode reads the profile LiveData once: a
        // non-null profile goes through getAccount(false), which loads the account before opening
        // RapidDeploymentHostActivity, and no profile opens that host with no extras.
        b.cardOndemand.setOnClickListener(v -> {
            if (isShowJobList) {
                showJobList();
            } else {
                LiveDataUtil.observeOnce(MainActivityV4.instance.profileViewModel.getUserProfile(), profile -> {
                    if (profile != null) {
                        getAccount(false);
                    } else
                        startActivity(new Intent(context, RapidDeploymentHostActivity.class));
                });
            }
        });
        // Push notifications arrive through this static listener. isAdded drops calls made while
        // the fragment is detached. Cleared in onDestroyView while it is still this view's.
        pushNotificationListener = type -> {
            Log.d(TAG, "notification listener type: " + type);
            if (isAdded())
                showNotificationMessage(type, true);
        };
        // A static slot, so only the dashboard view that set it last receives pushes.
        LanleTiaMessagingService.pushNotificationListener = pushNotificationListener;

        // An accepted offer also refreshes the timesheet counter as a job offer; every call reloads
        // job offers. Cleared in onDestroyView.
        MainActivityV4.instance.acceptOnDemandJobOfferListener = type -> {
            if (type == ShiftPresenter.ACCEPT_SHIFT)
                initTimeSheetCounter(true);
            getJobOffers();
        };

        // Uniform auto-sizing of text exists only from API 26, so older devices keep the fixed
        // size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.tvWelcome.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // isShown is true only while the snackbar is on screen, so a press after it has
                // gone shows it again instead of exiting.
                if (exitToast != null && exitToast.getView().isShown()) {
                    MainActivityV4.instance.finish();
                } else {
                    exitToast = Snackbar.make(b.getRoot(), R.string.press_again_to_exit,
                            Snackbar.LENGTH_SHORT);
                    TextView textView = exitToast.getView().findViewById(R.id.snackbar_text);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    exitToast.show();
                }
            }
        };
        // Tied to the view lifecycle owner, so the callback is dropped with this view and does not
        // pile up when the view is made again.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        // The callbacks of initNotifications use inboxList and notificationAdapter, which are
        // created by initNotificationAdapter. A view made again (back from another destination)
        // gets every conversation again, so the count starts over.
        messageCount = 0;
        initNotifications();
        initNotificationAdapter();
        // Uses the server-provided refer text when one is stored.
        b.tvReferAFriend.setText(getReferAFriendText());

        // Asks for app settings; the answer is handled by onGetAppSettingListener, assigned below.
        MainActivityV4.instance.callAppSettingPresenter();
        // Pull to refresh reloads settings and onboarding and rebuilds the cards from nothing.
        // Clearing messageCount and inboxList first stops the restarted listener's full first
        // snapshot from being counted on top of the old one. The spinner is stopped later by the
        // shift account, shift count or job list callbacks.
        b.swipeLayout.setOnRefreshListener(() -> {
            MainActivityV4.instance.callAppSettingPresenter();
            callOnBoardingPresenter();
            messageCount = 0;
            inboxList.clear();
            initNotifications();
        });

        MainActivityV4.instance.onGetAppSettingListener = new MainActivityV4.OnGetAppSettingListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccessGetAppSetting(AppSettingsResponse appSettingsResponse) {
                if (isAdded()) {
                    // The on-demand card shows whenever settings arrive, in either mode; only a
                    // failed request hides it.
                    b.cardOndemand.setVisibility(View.VISIBLE);
                    getTimeSheet();
                    Log.d(TAG, "show onDemand: " + appSettingsResponse.isShowOnDemand() + " // " +
                            "show job list: " + appSettingsResponse.isShowJobList());
                    // The more-jobs link shows only when the job list and on-demand are both
                    // enabled.
                    int showMoreVisibility = appSettingsResponse.isShowJobList() && appSettingsResponse.isShowOnDemand() ? View.VISIBLE : View.GONE;
                    b.tvMoreJobs.setVisibility(showMoreVisibility);

                    // Job list mode is chosen only when on-demand is off and the job list is on.
                    // The other three combinations, both off included, use shift mode and load the
                    // shift account.
                    if (!appSettingsResponse.isShowOnDemand() && appSettingsResponse.isShowJobList()) {
                        b.tvOndemandLabel.setText(getString(R.string.job_list));
                        isShowJobList = true;
                        callJobListPresenter();
                    } else {
                        b.tvOndemandLabel.setText(getString(R.string._shifts));
                        isShowJobList = false;
                        getOnDemandAccount();
                    }

                    // Stored under is_non_on_demand_client, true in job list mode, so other code
                    // can read the mode.
                    preferenceHelper.save("is_non_on_demand_client", isShowJobList);
                    b.ivProfile.setColorFilter(BasicUtils.getToolbarIconColor());
                    b.ivProfile.setOnClickListener(v -> {
                        if (isShowJobList)
                            MainActivityV4.instance.openProfilePage();
                        else {
                            openShiftProfilePage();
                        }
                    });

                    // The profile reminder only concerns shift mode.
                    if (!isShowJobList) {
                        initProfileReminderDialog();
                    }
                }
            }

            @Override
            public void onFailedGetAppSetting() {
                if (isAdded()) {
                    getTimeSheet();
                    b.cardOndemand.setVisibility(View.GONE);
                }
            }
        };
    }

    private void openCareerResources(View v) {
        startActivity(new Intent(context, CareerResourcesActivity.class));
    }

    /**
     * Plays the bounce animation once on the view.
     */
    private void playBounceAnimation(View v) {
        // The timing comes from R.anim.bounce and MyBounceInterpolator; the listener attached
        // below does nothing in any callback.
        final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 20);
        myAnim.setInterpolator(interpolator);
        v.startAnimation(myAnim);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initNotificationAdapter() {
        // A fresh list for each new view. The Firestore, push and job offer callbacks change this
        // same list object, so it must exist before they run.
        inboxList = new ArrayList<>();
        gridLayoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false);

        b.rvNotification.setLayoutManager(gridLayoutManager);
        // The callback gets the card, an action type and the adapter position. REMOVE dismisses
        // the card, and any other action opens the screen for the card's type.
        notificationAdapter = new NotificationAdapter(inboxList, true,
                (inbox, type, position) -> {
                    if (type == NotificationAdapter.REMOVE) {
                        // remove notification -- clear notification
                        inboxList.remove(position);
                        notificationAdapter.notifyItemRemoved(position);
                        // Notifying the range from the removed position on rebinds the cards that
                        // moved up, so they are bound with their new positions.
                        notificationAdapter.notifyItemRangeChanged(position, inboxList.size());
                        String inboxCountStr = b.tvNotificationCount.getText().toString();
                        Log.d(TAG, "inbox count string: " + inboxCountStr);
                        // The visible count text is the source: text 3 becomes 2, and empty text
                        // gives 0, which switches to the empty state.
                        int inboxCount = !inboxCountStr.isEmpty() ? Integer.parseInt(inboxCountStr) - 1 : 0;
                        Log.d(TAG, "inbox count: " + inboxCount);
                        if (inboxCount == 0) {
                            b.rvNotification.setVisibility(View.GONE);
                            b.rvNotificationIndicator.setVisibility(View.GONE);
                            b.rlNotificationCount.setVisibility(View.GONE);
                            b.tvNoNotification.setVisibility(View.VISIBLE);
                        } else {
                            b.tvNotificationCount.setText(String.valueOf(inboxCount));
                        }
                        // After the card has left the screen, its type and Firestore document id
                        // are handed to DashboardNotificationController.initClearNotification.
                        DashboardNotificationController controller = new DashboardNotificationController();
                        controller.initClearNotification(inbox.getType(), inbox.getDocumentId());
                    } else {
                        // A tap is routed by the card's type string; a type not listed here does
                        // nothing.
                        switch (inbox.getType()) {
                            case "message_activity":
                            case "show_messages":
                            case "show_link":
                                // open messages
                                chatActivityLauncher.launch(new Intent(context, ChatActivity.class));
                                break;
                            case "job_offer":
                            case "show_ondemand":
                                String onDemandUserId = preferenceHelper.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id");
                                String onDemandToken = preferenceHelper.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_token");
                                // The account can only be opened with a stored rapid deployment
                                // user id that is not empty and a token that is not null. Without
                                // them the host activity opens with no profile. getAccount(true)
                                // adds assign_shift to the intent.
                                if (onDemandUserId == null || onDemandUserId.isEmpty() || onDemandToken == null) {
                                    startActivity(new Intent(context, RapidDeploymentHostActivity.class));
                                } else {
                                    //  open ondemand
                                    getAccount(true);
                                }
                                break;
                            case "resume_review":
                                // open application status
                                startActivity(new Intent(context, ApplicationStatusActivity.class));
                                break;
                            case "show_joblist":
                                showJobList();
                                break;
                            case "timesheet":
                                // open timesheet
                                openTimeSheet();
                                break;
                            case "show_resources":
                                // open career resources
                                startActivity(new Intent(context, CareerResourcesActivity.class));
                                break;
                            case "open_profile":
                                // Same choice as the profile icon: the main profile page in job
                                // list mode, the shift profile page otherwise.
                                if (isShowJobList)
                                    MainActivityV4.instance.openProfilePage();
                                else {
                                    openShiftProfilePage();
                                }
                                break;
                            case "onboarding":
                                startActivity(new Intent(context, OnBoardingHostActivity.class));
                                break;
                        }
                    }
                });
        // PagerSnapHelper makes each fling stop on one column, which is what lets a column index
        // stand for a page index.
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(b.rvNotification);
        b.rvNotification.setAdapter(notificationAdapter);
        b.rvNotification.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is handled, so the indicator moves once per settled scroll,
                // not on every scrolled pixel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapterCenterView =
                            pagerSnapHelper.findSnapView(
                                    gridLayoutManager);
                    // Integer division, so 5 cards give a totalPageCount of 2.
                    totalPageCount = gridLayoutManager.getItemCount() / 2;
                    // The snapped card at position 3 (second column, lower row) gives page 1.
                    indicatorSelectedPosition = gridLayoutManager.getPosition(adapterCenterView) / 2;
                    indicatorAdapter.setSelected(indicatorSelectedPosition);
                    indicatorAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Builds a new indicator adapter with one dot per column of two cards, rounding up: 5 cards
     * become 6, so 3 pages. Two cards or fewer make one page and hide the indicator. The last
     * selected page is applied again to the new adapter.
     */
    private void initNotificationIndicator(int inboxCount) {
        boolean odd = inboxCount % 2 == 1;

        if (odd)
            inboxCount += 1;

        int pages = inboxCount / 2;
        indicatorAdapter = new NotificationIndicatorAdapter(pages);
        b.rvNotificationIndicator.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        b.rvNotificationIndicator.setAdapter(indicatorAdapter);
        b.rvNotificationIndicator.setVisibility(pages <= 1 ? View.GONE : View.VISIBLE);
        indicatorAdapter.setSelected(indicatorSelectedPosition);
        indicatorAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the member profile to learn its groups, then starts the conversation listener with
     * them.
     */
    private void initNotifications() {
        Log.d(TAG, "initNotifications: ");
        // A fresh list on every call, so groups from an earlier call do not carry over.
        listOfGroups = new ArrayList<>();
        ProfileInfoPresenter presenter = new ProfileInfoPresenter(b.getRoot().getContext());
        presenter.getUserInfo(new ProfileInfoPresenter.OnGetProfileListener() {
            @Override
            public void onSuccessGetProfile(MemberItem memberItem) {
                // Groups from the profile are used only if there is at least one; otherwise the
                // empty list above stays.
                if (memberItem.getGroups() != null && memberItem.getGroups().size() > 0)
                    listOfGroups = memberItem.getGroups();
                // With an email, all and the email are appended. Without one, any groups are
                // dropped and only anonymous is queried: groups [a, b] and no email give
                // [anonymous].
                if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                    listOfGroups.add("all");
                    listOfGroups.add(user.getEmail());
                } else {
                    listOfGroups.clear();
                    listOfGroups.add("anonymous");
                }

                initNotificationListener(listOfGroups);
            }

            @Override
            public void onFailedGetProfile(String error) {
                // On failure an error dialog is shown. Its callback adds anonymous to the list,
                // which is still the empty one made above, so the query then matches only
                // anonymous.
                Commons.displayMaterialAlertDialog(b.getRoot().getContext(),
                        getString(R.string.error), error, true, () -> {
                            listOfGroups.add("anonymous");
                            initNotificationListener(listOfGroups);
                        });
            }
        });
    }

    private void initNotificationListener(List<String> browseGroups) {
        Log.d(TAG, "initNotificationListener: ");
        // Starts empty alongside the new listener, whose first snapshot reports every matching
        // conversation as ADDED.
        twoWayMessageList = new HashMap<>();
        // Removing the old registration first keeps two listeners from feeding the same list and
        // count.
        if (messageListener != null)
            messageListener.remove();

        // More than ten groups are cut down to ten values: all, the user's email, then the first
        // eight entries of the list. For 12 entries, indices 0 to 7 are kept, giving 2 + 8 = 10.
        // The list passed in is changed in place.
        if (browseGroups.size() > 10) {
            List<String> listOfTempGroups = new ArrayList<>();
            for (int i = 0; i < browseGroups.size(); i++) {
                if (i != 8)
                    listOfTempGroups.add(browseGroups.get(i));
                else
                    break;
            }
            browseGroups.clear();
            browseGroups.add("all");
            browseGroups.add(user.getEmail());
            browseGroups.addAll(listOfTempGroups);
        }
        Log.d(TAG, "group size: " + browseGroups.size());
        for (String group : browseGroups) {
            Log.d(TAG, "Groups: " + group);
        }
        // whereArrayContainsAny matches conversations whose participants array holds at least one
        // of these values.
        messageListener = FirebaseFirestore.getInstance().collection("sourceology/sourceology/conversations")
                .whereArrayContainsAny("participants", browseGroups)
                .addSnapshotListener((value, e) -> {
                    // Snapshots that arrive while the fragment is detached are ignored.
                    if (isAdded()) {
                        // On a query error only the spinner is hidden; the list and badge stay as
                        // they were.
                        if (e != null) {
                            Log.d(TAG, "Error getting message: " + e.getMessage());
                            b.pbNotifications.setVisibility(View.GONE);
                            return;
                        }

                        // Set when a cleared conversation removed cards already in the list, so
                        // both adapters are notified again after the count update below.
                        boolean isRemovedNotification = false;

                        if (value != null) {
                            // Only ADDED and MODIFIED changes are read; REMOVED changes are
                            // skipped.
                            for (DocumentChange dc : value.getDocumentChanges()) {
                                if ((dc.getType() == DocumentChange.Type.ADDED)
                                        || (dc.getType() == DocumentChange.Type.MODIFIED)) {
                                    Inbox inbox = new Inbox();
                                    // A conversation is two-way only when it has an isOneWay field
                                    // and that field is false.
                                    boolean isTwoWay = dc.getDocument().contains("isOneWay") && !dc.getDocument().getBoolean("isOneWay");
                                    // lastMessage is read as a map and participants as a string
                                    // list; setInboxData builds the card's fields from both.
                                    HashMap<String, Object> inboxModel = (HashMap<String, Object>) dc.getDocument().get("lastMessage");
                                    ArrayList<String> participants = (ArrayList<String>) dc.getDocument().get("participants");

                                    inbox.setDocumentId(dc.getDocument().getId());
                                    inbox.setInboxData(inboxModel, participants);

                                    // The cutoff is now minus one calendar day: a last message at
                                    // 10:00 passes when it is 09:00 the next day, and fails at
                                    // 11:00 the next day.
                                    Calendar cal = Calendar.getInstance();
                                    Date present = new Date();
                                    cal.setTime(present);
                                    cal.add(Calendar.DATE, -1);
                                    boolean isWithinOneDay = cal.getTime().before(new Date(inbox.getDate()));
                                    // Operator precedence groups this as (isWithinOneDay &&
                                    // anonymous) || hasEmail. A user with an email sees every
                                    // matching conversation whatever its age. An anonymous user
                                    // only sees conversations whose last message is newer than
                                    // exactly 24 hours before now.
                                    boolean isExist = isWithinOneDay && browseGroups.contains("anonymous") ||
                                            (user.getEmail() != null) && !user.getEmail().isEmpty() ;
                                    if (isExist) {
                                        // check if message is already seen or deleted
                                        boolean isRead, isClear = false;
                                        // The one-way path needs an isOneWay key inside
                                        // lastMessage and a last message status of sent. Other
                                        // conversations fall through to the two-way check.
                                        if (inboxModel.containsKey("isOneWay") && inbox.getStatus().equals("sent")) {

                                            // A conversation is cleared for this user when clearBy
                                            // holds the email (if there is one) or the user id.
                                            // Cards already in the list with the same message id
                                            // are then removed, and no new card or count is added.
                                            if (dc.getDocument().contains("clearBy")) {
                                                ArrayList<String> clearBy = (ArrayList<String>) dc.getDocument().get("clearBy");
                                                if (clearBy != null && (((user.getEmail() != null) && !user.getEmail().isEmpty() && clearBy.contains(user.getEmail())) || clearBy.contains(user.getUserID()))) {
                                                    List<Inbox> tempList = new ArrayList<>();
                                                    if (inboxList.size() > 0) {
                                                        for (int i = 0; i < inboxList.size(); i++) {
                                                            Inbox tempInbox = inboxList.get(i);
                                                            if (inbox.getMessageId().equals(tempInbox.getMessageId())) {
                                                                tempList.add(tempInbox);
                                                            }
                                                        }

                                                        if (tempList.size() > 0) {
                                                            isRemovedNotification = true;
                                                            inboxList.removeAll(tempList);
                                                        }
                                                    }
                                                    isClear = true;
                                                }
                                            }

                                            Log.d(TAG, "Message: " + inbox.getMessage() + " // isClear: " + isClear);

                                            // Unread means seenBy holds neither the email nor the
                                            // user id, and a conversation with no seenBy field
                                            // counts as unread. Each unread, uncleared change adds
                                            // one to messageCount.
                                            if (dc.getDocument().contains("seenBy")) {
                                                ArrayList<String> seenBy = (ArrayList<String>) dc.getDocument().get("seenBy");
                                                isRead = ((user.getEmail() != null) && !user.getEmail().isEmpty() && seenBy.contains(user.getEmail())) ||
                                                        seenBy.contains(user.getUserID());
                                                Log.d(TAG, "isUserExists: " + isRead);
                                                if (!isRead && !isClear) {
                                                    messageCount++;
                                                }
                                            } else {
                                                if (!isClear)
                                                    messageCount++;
                                            }

                                            if (!isClear) {
                                                // contains relies on Inbox.equals. A new card is
                                                // marked one-way, and its document id and type are
                                                // recorded in MainActivityV4.fireStoreNotifications.
                                                if (!inboxList.contains(inbox)) {
                                                    inbox.setOneWay(true);
                                                    inboxList.add(inbox);

                                                    MainActivityV4.instance.fireStoreNotifications.put(dc.getDocument().getId(), inbox.getType());
                                                }
                                            }
                                        } else if (isTwoWay) {
                                            // show_messages
                                            String key = participants.get(0) + "_" + participants.get(1);
                                            String title = getString(R.string.messages);
                                            String message = getString(R.string.you_have_at_least_one_new_message);

                                            Inbox twoWayInbox = new Inbox();
                                            twoWayInbox.setTitle(title);
                                            twoWayInbox.setMessage(message);
                                            twoWayInbox.setDocumentId("local_notification");
                                            twoWayInbox.setMessage_id("local_notification");
                                            twoWayInbox.setDate(new Date(0).getTime());
                                            twoWayInbox.setType("show_messages");

                                            // Counted only when the document has isNew set to
                                            // true, the last message status is sent, and its key
                                            // is not yet in twoWayMessageList.
                                            if (dc.getDocument().contains("isNew") && inbox.getStatus().equals("sent")
                                                    && dc.getDocument().getBoolean("isNew")) {
                                                Log.d(TAG, "checking if conversation is exist");
                                                if (twoWayMessageList.size() == 0 || !twoWayMessageList.containsKey(key)) {
                                                    Log.d(TAG, "conversation not yet exists incrementing message count");
                                                    messageCount++;
                                                    // Storing the message counter as 1 keeps
                                                    // clearLocalNotification from pruning the shared
                                                    // message card straight away.
                                                    preferenceHelper.save("com.lanletia.sourceology_messages_count", 1);
                                                    if (!isLocalNotificationExists(twoWayInbox))
                                                        inboxList.add(twoWayInbox);
                                                    twoWayMessageList.put(key, true);
                                                }
                                            }
                                        }
                                    }
                                    // Runs once per changed document, pruning local cards and
                                    // refreshing the empty state as it goes.
                                    clearLocalNotification();
                                }
                            }

                            Log.d(TAG, "message count: " + messageCount);
                            // The badge shows the running total and bounces whenever it is above
                            // zero after a snapshot.
                            if (messageCount > 0) {
                                playBounceAnimation(b.tvMessageCount);
                                b.tvMessageCount.setVisibility(View.VISIBLE);
                                b.tvMessageCount.setText(String.valueOf(messageCount));
                            } else {
                                b.tvMessageCount.setVisibility(View.INVISIBLE);
                            }

                            // Each stored nonzero counter adds its local card back, and each such
                            // add ends in another clearLocalNotification pass.
                            initLocalNotificationCounter();
                            // Higher priority first, then newer date first. Local cards carry date
                            // 0, so they trail cards of the same priority, and the priority-3 job
                            // offer card sorts ahead of lower ones.
                            Collections.sort(inboxList, (o1, o2) ->
                            {
                                int pri = Long.compare(o2.getPriority(), o1.getPriority());

                                if (pri != 0)
                                    return pri;

                                return Long.compare(o2.getDate(), o1.getDate());
                            });
                            notificationAdapter.notifyDataSetChanged();
                        }
                        Log.d(TAG, "inbox list: " + inboxList.size());
                        // The count text and indicator follow the final list size after this
                        // snapshot.
                        if (inboxList.size() > 0) {
                            b.tvNotificationCount.setText(String.valueOf(inboxList.size()));
                            initNotificationIndicator(inboxList.size());
                            if (isRemovedNotification) {
                                notificationAdapter.notifyDataSetChanged();
                                indicatorAdapter.notifyDataSetChanged();
                            }
                            b.tvNoNotification.setVisibility(View.GONE);
                            b.rlNotificationCount.setVisibility(View.VISIBLE);
                            b.rvNotification.setVisibility(View.VISIBLE);
                        } else {
                            b.rvNotification.setVisibility(View.GONE);
                            b.rvNotificationIndicator.setVisibility(View.GONE);
                            b.rlNotificationCount.setVisibility(View.GONE);
                            b.tvNoNotification.setVisibility(View.VISIBLE);
                        }

                        // The spinner is hidden once the first result, empty or not, has been
                        // handled.
                        b.pbNotifications.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Sends four independent requests. Their results are only logged, except the phone number,
     * which is saved in preferences. The location callbacks do nothing.
     */
    private void initAppSettings() {
        Log.d(TAG, "initAppSettings: ");
        AppSettingsPresenter presenter = new AppSettingsPresenter();
        presenter.getMessageConfig(new AppSettingsPresenter.MessageConfigListener() {
            @Override
            public void onSuccessGetMessageConfig() {
                if (isAdded()) {
                    Log.d(TAG, "onSuccessGetMessageConfig: ");
                }
            }

            @Override
            public void onFailedGetMessageConfig(String error) {
                if (isAdded())
                    Log.d(TAG, "onFailedGetMessageConfig: " + error);
            }
        });

        presenter.getTwilioNumber(new AppSettingsPresenter.TwilioNumberListener() {
            @Override
            public void onSuccessGetTwilioNumber(String twilioNumber) {
                if (isAdded()) {
                    PreferenceHelper.getInstance(context).save("twilio_number", twilioNumber);
                    Log.d(TAG, "onSuccessGetTwilioNumber: " + twilioNumber);
                }
            }

            @Override
            public void onFailedGetTwilioNumber(String errorMessage) {
                if (isAdded())
                    Log.d(TAG, "onFailedGetTwilioNumber: " + errorMessage);
            }
        });

        presenter.getApplyNowReferAFriendConfig(new AppSettingsPresenter.ApplyNowReferAFriendConfigListener() {
            @Override
            public void onSuccessGetApplyNowReferAFriendConfig() {
                if (isAdded())
                    Log.d(TAG, "onSuccessGetApplyNowReferAFriendConfig");
            }

            @Override
            public void onFailedGetApplyNowReferAFriendConfig(String errorMessage) {
                if (isAdded())
                    Log.d(TAG, "onFailedGetApplyNowReferAFriendConfig: " + errorMessage);
            }
        });

        LocationPresenter locationPresenter = new LocationPresenter();
        locationPresenter.getLocation(new LocationPresenter.LocationPresenterListener() {
            @Override
            public void onSuccessGetLocation(Company company) {

            }

            @Override
            public void onFailedGetLocation(String errorMessage) {

            }
        });
    }

    /**
     * Turns each stored nonzero counter into its local card; a missing key counts as 0. The five
     * counters are messages, jobs, onboarding, timekeeping and on-demand. Each hit goes through
     * showNotificationMessage with isFireStore false, so it builds the card only and reloads
     * nothing.
     */
    private void initLocalNotificationCounter() {
        // A local variable; the field of the same name, the badge total, is not changed here.
        int messageCount = preferenceHelper.contains("com.lanletia.sourceology_messages_count") ?
                preferenceHelper.getInt("com.lanletia.sourceology_messages_count") : 0;
        if (messageCount != 0)
            showNotificationMessage(MESSAGE_NOTIFICATION, false);

        int jobListCount = preferenceHelper.contains("com.lanletia.sourceology_jobs_count") ?
                preferenceHelper.getInt("com.lanletia.sourceology_jobs_count") : 0;
        if (jobListCount != 0)
            showNotificationMessage(JOB_LIST_NOTIFICATION, false);

        int onBoardingCount = preferenceHelper.contains("com.lanletia.sourceology_on_boarding_notification_count") ?
                preferenceHelper.getInt("com.lanletia.sourceology_on_boarding_notification_count") : 0;
        if (onBoardingCount != 0)
            showNotificationMessage(ON_BOARDING_NOTIFICATION, false);

        int timeKeepingCount = preferenceHelper.contains("com.lanletia.sourceology_time_keeping_count") ?
                preferenceHelper.getInt("com.lanletia.sourceology_time_keeping_count") : 0;
        if (timeKeepingCount != 0)
            showNotificationMessage(TIME_KEEPING_NOTIFICATION, false);

        int onDemandCount = preferenceHelper.contains("com.lanletia.sourceology_on_demand_count") ?
                preferenceHelper.getInt("com.lanletia.sourceology_on_demand_count") : 0;

        if (onDemandCount != 0)
            showNotificationMessage(ON_DEMAND_NOTIFICATION, false);
    }

    /**
     * Walks inboxList and removes each local card whose type counter in preferences is zero.
     * Firestore cards and the job_offer card (message id job_offer_notification) never match and
     * stay. A local timesheet card stays while the timekeeping counter is 1 and goes once it is 0.
     */
    private void clearLocalNotification() {
        Log.d(TAG, "init clearLocalNotification");
        int messageCount, jobCount, onBoardingCount, timeKeepingCount, onDemandCount;
        if (inboxList.size() > 0) {
            for (int i = 0; i < inboxList.size(); i++) {
                // The counters are reset for each card, so only the counter for the current card's
                // type decides. A local card of a type outside these five finds all of them at
                // zero.
                messageCount = 0;
                jobCount = 0;
                onBoardingCount = 0;
                timeKeepingCount = 0;
                onDemandCount = 0;
                Inbox inbox = inboxList.get(i);
                boolean isLocalNotification = inbox.getMessageId().equals("local_notification");

                switch (inbox.getType()) {
                    case "show_messages":
                        messageCount = preferenceHelper.getInt("com.lanletia.sourceology_messages_count");
                        break;
                    case "show_joblist":
                        jobCount = preferenceHelper.getInt("com.lanletia.sourceology_jobs_count");
                        break;
                    case "onboarding":
                        onBoardingCount = preferenceHelper.getInt("com.lanletia.sourceology_on_boarding_notification_count");
                        break;
                    case "timesheet":
                        timeKeepingCount = preferenceHelper.getInt("com.lanletia.sourceology_time_keeping_count");
                        break;
                    case "show_ondemand":
                        onDemandCount = preferenceHelper.getInt("com.lanletia.sourceology_on_demand_count");
                        break;
                }
                if (messageCount == 0 && jobCount == 0 && onBoardingCount == 0 && timeKeepingCount == 0 && onDemandCount == 0) {
                    if (isLocalNotification) {
                        Log.d(TAG, "removing: " + inbox.getType());
                        // Removed by position: all local cards are equal to each other, and the
                        // next card moves into this index, so it is checked next.
                        inboxList.remove(i--);
                    }
                }

                // Visibility is refreshed after each card. After the loop, the adapter is notified
                // once and the indicator is rebuilt for the final size.
                if (inboxList.size() == 0) {
                    b.rvNotification.setVisibility(View.GONE);
                    b.rvNotificationIndicator.setVisibility(View.GONE);
                    b.rlNotificationCount.setVisibility(View.GONE);
                    b.tvNoNotification.setVisibility(View.VISIBLE);
                } else {
                    b.rvNotification.setVisibility(View.VISIBLE);
                    b.tvNoNotification.setVisibility(View.GONE);
                    // Inside the loop the indicator is only turned on, and only above two cards
                    // (more than one page); initNotificationIndicator then sets its final state.
                    if (inboxList.size() > 2) {
                        b.rvNotificationIndicator.setVisibility(View.VISIBLE);
                    }
                    b.rlNotificationCount.setVisibility(View.VISIBLE);
                    b.tvNotificationCount.setText(String.valueOf(inboxList.size()));
                }
            }
            notificationAdapter.notifyDataSetChanged();
            initNotificationIndicator(inboxList.size());
        } else {
            b.rvNotification.setVisibility(View.GONE);
            b.rvNotificationIndicator.setVisibility(View.GONE);
            b.rlNotificationCount.setVisibility(View.GONE);
            b.tvNoNotification.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows a progress dialog and loads the rapid deployment account. Success opens
     * RapidDeploymentHostActivity with the profile as a Serializable extra named profile, plus
     * assign_shift when isAssignedShift is true. An expired session goes through
     * refreshTokenOpenOnDemand, which calls this method again with the same flag.
     */
    private void getAccount(boolean isAssignedShift) {
        Log.d(TAG, "getAccount");
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        ProfilePresenter presenter = new ProfilePresenter(context);
        presenter.getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile profile) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile", profile);
                    Intent i = new Intent(getContext(), RapidDeploymentHostActivity.class);
                    if (isAssignedShift)
                        i.putExtra("assign_shift", true);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            }

            @Override
            public void onFailedGetAccountInfo(String error) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    // The error is shown with an empty title, and closing the dialog does nothing
                    // more.
                    Commons.displayMaterialAlertDialog(context, "", error, true , () -> {

                    });
                }
            }

            @Override
            public void onSessionExpired() {
                Log.d(TAG, "onSessionExpired: refreshing token!");
                refreshTokenOpenOnDemand(isAssignedShift);
            }
        });
    }

    /**
     * On success the dialog is hidden, and getAccount shows it again for the retry. On failure the
     * error is shown, and only the exact text User not found makes the dialog's callback open the
     * host with no profile.
     */
    private void refreshTokenOpenOnDemand(boolean isAssignedShift) {
        ShiftPresenter presenter = new ShiftPresenter(context);
        presenter.refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    getAccount(isAssignedShift);
                }
            }

            @Override
            public void onFailedRefreshToken(String error) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(context, "", error, true, () -> {
                        if (error.equals("User not found"))
                            startActivity(new Intent(context, RapidDeploymentHostActivity.class));
                    });

                }
            }
        });
    }

    /**
     * Moves to the job list destination with is_from_dashboard set to true in its arguments.
     */
    private void showJobList() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_dashboard", true);
        navController.navigate(R.id.action_dashboard_fragment_to_job_list_fragment, bundle);
    }

    /**
     * Does nothing until getTimeSheet has stored a sheet. The sheet goes to TimeSheetActivity as a
     * Serializable extra named time_sheet.
     */
    private void openTimeSheet() {
        if (timeSheet != null) {
            Intent i = new Intent(context, TimeSheetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("time_sheet", timeSheet);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    /**
     * Needs the sheet stored by getTimeSheet; without one nothing is requested. The badge shows
     * the number of records returned and is hidden at 0. For an accepted shift (isJobOffer true)
     * with at least one record, the timekeeping counter is stored as 1 and a timesheet card added,
     * and that counter keeps the card alive through clearLocalNotification.
     */
    private void initTimeSheetCounter(boolean isJobOffer) {
        if (timeSheet != null) {
            Log.d(TAG, "initTimeSheetCounter: ");
            TimeSheetPresenter presenter = new TimeSheetPresenter(context);
            presenter.getTimeSheets(timeSheet, new TimeSheetPresenter.OnGetTimeSheetsListener() {
                @Override
                public void onSuccessGetTimeSheets(List<GetTimeSheetData> sheetDataList) {
                    int count = sheetDataList.size();
                    if (count > 0) {
                        if (isJobOffer) {
                            preferenceHelper.save("com.lanletia.sourceology_time_keeping_count", 1);
                            showNotificationMessage(TIME_KEEPING_NOTIFICATION, false);
                        }
                        playBounceAnimation(b.tvTimekeepingCount);
                        b.tvTimekeepingCount.setVisibility(View.VISIBLE);
                        b.tvTimekeepingCount.setText(String.valueOf(count));
                    } else {
                        b.tvTimekeepingCount.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailedGetTimeSheets(String errorMessage) {
                    Log.d(TAG, "onFailedGetTimeSheets: " + errorMessage);
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    private void getTimeSheet() {

        TimeSheetPresenter presenter = new TimeSheetPresenter(context);
        presenter.getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet sheet) {
                if(isAdded()) {
                    if (sheet != null) {
                        timeSheet = sheet;
                        if (timeSheet.isUser() || timeSheet.isManager()) {
                            hasTimeSheet = true;
                            // The bounce plays only when the card first appears, not on every
                            // reload.
                            boolean wasHidden = b.cardTimekeeping.getVisibility() != View.VISIBLE;
                            if (wasHidden) {
                                playBounceAnimation(b.cardTimekeeping);
                            }
                            b.cardTimekeeping.setVisibility(View.VISIBLE);
                            b.tvTimekeeping.setText(R.string.timekeeping);
                            b.ivTimekeeping.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.time_keeping_icon));
                        }
                    }
                    // The counter runs even when the reply has no sheet, using any sheet stored
                    // earlier.
                    initTimeSheetCounter(false);
                }
            }

            @Override
            public void onFailedGetTimeRecord(String error) {

            }

            private void openTimeSheetPage(@Nullable TimeSheet sheet, View v) {
                Intent i = new Intent(context, TimeSheetActivity.class);
                Bundle bundle = new Bundle();
                if (sheet != null) {
                    timeSheet = sheet;
                    bundle.putSerializable("time_sheet", timeSheet);
                }

                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }

    /**
     * The refer card's text: the stored refer_us_menu value when the key is present, otherwise the
     * built-in string.
     */
    private String getReferAFriendText() {
        String text = getString(R.string.refer_a_friend);
        if (preferenceHelper.contains("refer_us_menu")) {
            text = preferenceHelper.getString("refer_us_menu");
        }
        return text;
    }

    /**
     * Reloads the user, then fetches the onboarding state. It runs on each resume, on refresh and
     * on an onboarding push.
     */
    private void callOnBoardingPresenter() {
        this.user = AppController.getInstance().getDBAccess().getUser();
        OnBoardingPresenter presenter = new OnBoardingPresenter(context);
        presenter.getOnBoarding(new OnBoardingPresenter.GetOnBoardingListener() {
            @Override
            public void onSuccessGetOnBoarding(OnBoardingResponse response) {
                if(isAdded()) {
                    // The onboarding card shows only when there is a packet with at least one
                    // active form; its badge holds that number.
                    if (response.getHasPacket()) {
                        int activeForms = response.getActiveForms();
                        if (activeForms > 0) {
                            b.tvOnboardingCount.setText(String.valueOf(activeForms));
                            playBounceAnimation(b.tvOnboardingCount);
                            // Shrinking only when the card goes from hidden to shown keeps the top
                            // cards from being resized and bounced on every reload. The matching
                            // checks below restore them once, when the card is hidden again.
                            if (b.cardOnboarding.getVisibility() != View.VISIBLE)
                                shrinkTopCardView();
                            b.cardOnboarding.setVisibility(View.VISIBLE);
                            hasOnBoarding = true;

                            Intent i = new Intent(context, OnBoardingHostActivity.class);

                            // The click listener is set each time forms are found, and opens the
                            // onboarding host.
                            b.llOnboarding.setOnClickListener(v -> startActivity(i));
                        } else {
                            if (b.cardOnboarding.getVisibility() == View.VISIBLE)
                                defaultSizeTopCardView();
                            b.cardOnboarding.setVisibility(View.GONE);
                            hasOnBoarding = false;
                        }

                        b.tvOnboardingCount.setVisibility(activeForms > 0 ? View.VISIBLE : View.INVISIBLE);
                        b.ivOnboarding.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.onboarding_icon));
                        b.tvOnboarding.setText(getString(R.string.onboarding));
                    } else {
                        if (b.cardOnboarding.getVisibility() == View.VISIBLE)
                            defaultSizeTopCardView();

                        b.cardOnboarding.setVisibility(View.GONE);
                        hasOnBoarding = false;
                    }
                }
            }

            // A failed request leaves the onboarding card as it was.
            @Override
            public void onFailedGetOnBoarding(String errorMessage) {
            }
        });
    }

    private void displayReferUsInOnBoarding() {
        b.ivOnboarding.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.refer_us_icon));
        b.tvOnboarding.setText(getReferAFriendText());
        b.tvOnboardingCount.setVisibility(View.INVISIBLE);
        b.llOnboarding.setOnClickListener(v -> startActivity(new Intent(context, ReferAFriendActivity.class)));
    }

    /**
     * Adds or updates one card for a notification kind. isFireStore is true only from the push
     * listener, and then it also reloads the related data or bumps a badge. From stored counters
     * it is false, and only the card is built.
     */
    private void showNotificationMessage(int type, boolean isFireStore) {
        // The empty text, the notification placeholder card and the spinner are hidden first.
        // clearLocalNotification at the end brings back the empty state if the list ends up empty.
        b.tvNoNotification.setVisibility(View.GONE);
        b.cardNotification.setVisibility(View.GONE);
        b.pbNotifications.setVisibility(View.GONE);
        hasNotification = true;
        // Local cards share the message id local_notification and date 0, which is how
        // isLocalNotificationExists and clearLocalNotification recognise them.
        Inbox inbox = new Inbox();
        inbox.setDocumentId("local_notification");
        inbox.setMessage_id("local_notification");
        inbox.setDate(new Date(0).getTime());
        String notificationDesc, notificationTitle;
        switch (type) {
            case ON_BOARDING_NOTIFICATION:
                notificationTitle = getString(R.string.onboarding);
                notificationDesc = getString(R.string.you_have_a_new_onboarding_packet_to_complete);
                // A pushed onboarding notice also reloads the onboarding card and its form count.
                if (isFireStore)
                    callOnBoardingPresenter();
                inbox.setTitle(notificationTitle);
                inbox.setMessage(notificationDesc);
                inbox.setType("onboarding");
                if (!isLocalNotificationExists(inbox))
                    inboxList.add(inbox);
                break;
            case MESSAGE_NOTIFICATION:
                notificationTitle = getString(R.string.messages);
                notificationDesc = getString(R.string.you_have_at_least_one_new_message);
                inbox.setTitle(notificationTitle);
                inbox.setMessage(notificationDesc);
                inbox.setType("show_messages");

                if (!isLocalNotificationExists(inbox))
                    inboxList.add(inbox);
                break;
            // The on-demand, shift filled and new shift kinds all make the same show_ondemand
            // card; from a push they also reload the shift count and job offers.
            case ON_DEMAND_NOTIFICATION:
            case SHIFT_FILLED:
            case NEW_SHIFT:
                notificationTitle = getString(R.string.ondemand_jobs);
                notificationDesc = getString(R.string.new_ondemand_opportunities_are_waiting);
                if (isFireStore) {
                    getOnDemandAccount();
                }
                inbox.setTitle(notificationTitle);
                inbox.setMessage(notificationDesc);
                inbox.setType("show_ondemand");
                if (!isLocalNotificationExists(inbox)) {
                    inboxList.add(inbox);
                }
                break;
            case TIME_KEEPING_NOTIFICATION:
                notificationTitle = getString(R.string.time_keeping);
                notificationDesc = getString(R.string.you_have_new_timesheet);
                if (isFireStore) {
                    // The badge text is the running count: empty becomes 1, and 2 becomes 3.
                    String countStr = b.tvTimekeepingCount.getText().toString();
                    int count = !countStr.isEmpty() ? Integer.parseInt(countStr) + 1 : 1;
                    b.tvTimekeepingCount.setText(String.valueOf(count));
                    playBounceAnimation(b.tvTimekeepingCount);
                    b.tvTimekeepingCount.setVisibility(View.VISIBLE);
                }
                inbox.setTitle(notificationTitle);
                inbox.setMessage(notificationDesc);
                inbox.setType("timesheet");
                if (!isLocalNotificationExists(inbox))
                    inboxList.add(inbox);
                break;
            // Each push bumps the existing job_offer card by one: count 1 becomes 2, and the
            // message switches to the plural format filled with 2. With no such card, a new one
            // starts at count 1 with priority 3. getJobOffers sets the count from its own result
            // whenever it runs.
            case JOB_OFFER:
                boolean isExist = false;
                String offerStr;
                for (int i = 0; i < inboxList.size(); i++) {
                    Inbox item = inboxList.get(i);
                    if (item.getType().equals("job_offer")) {
                        int jobCount = item.getJobOfferCount() + 1;
                        Log.d(TAG, "Job Offer count: " + jobCount);
                        if (jobCount > 1)
                            offerStr = String.format(getString(R.string.there_are_job_offers), jobCount);
                        else
                            offerStr = getString(R.string.there_is_job_offer);
                        Log.d(TAG, "job offer message: " + offerStr);
                        item.setMessage(offerStr);
                        item.setJobOfferCount(jobCount);
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    offerStr = getString(R.string.there_is_job_offer);
                    Inbox jobOfferInbox = new Inbox();
                    jobOfferInbox.setMessage_id("job_offer_notification");
                    jobOfferInbox.setDate(new Date(0).getTime());
                    jobOfferInbox.setTitle(getString(R.string.on_demand_job_offer));
                    jobOfferInbox.setMessage(offerStr);
                    jobOfferInbox.setPriority(3L);
                    jobOfferInbox.setType("job_offer");
                    jobOfferInbox.setJobOfferCount(1);
                    inboxList.add(jobOfferInbox);
                }
                break;
            // Also reached by any kind not matched above.
            case JOB_LIST_NOTIFICATION:
            default:
                notificationTitle = getString(R.string.job_list);
                notificationDesc = getString(R.string.new_job_opportunities_are_waiting);

                inbox.setTitle(notificationTitle);
                inbox.setMessage(notificationDesc);
                inbox.setType("show_joblist");

                if (!isLocalNotificationExists(inbox)) {
                    inboxList.add(inbox);
                }
                break;
        }
        // A local card only survives this pass while its counter in preferences is nonzero. For
        // example, a job list card added here is dropped again at once if
        // "com.lanletia.sourceology_jobs_count" is 0.
        clearLocalNotification();
    }

    /**
     * True when the list already has a local card of the same type, which keeps each type to one
     * local card; Firestore cards of that type do not count.
     */
    private boolean isLocalNotificationExists(Inbox i) {
        if (inboxList.size() > 0) {
            boolean isExist = false;
            for (Inbox item : inboxList) {
                if (item.getType().equals(i.getType()) && item.getMessageId().equals("local_notification")) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }
        return false;
    }

    /**
     * Needs a stored rapid deployment user id that is not empty and a token that is not null;
     * without them only the refresh spinner is stopped. Success loads the available shift count
     * and then the job offers.
     */
    private void getOnDemandAccount() {
        String rapidUserId = preferenceHelper.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id");
        String rapidToken = preferenceHelper.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_token");
        if (rapidUserId != null && !rapidUserId.isEmpty() && rapidToken != null) {
            ProfilePresenter presenter = new ProfilePresenter(context);
            presenter.getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
                @Override
                public void onSuccessGetAccountInfo(Profile profile) {
                    if (isAdded()) {
                        getAvailableShiftCount(profile);
                        getJobOffers();
                    }
                }

                @Override
                public void onFailedGetAccountInfo(String errorMessage) {
                    if (isAdded()) {
                        Log.d(TAG, "onFailedGetAccountInfo: " + errorMessage);
                        b.tvOndemandCount.setVisibility(View.INVISIBLE);
                        if (b.swipeLayout.isRefreshing())
                            b.swipeLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onSessionExpired() {
                    // An expired session refreshes the token and, if that works, calls this method
                    // again.
                    refreshToken();
                }
            });
        } else {
            if (b.swipeLayout.isRefreshing())
                b.swipeLayout.setRefreshing(false);
        }
    }

    @SuppressLint("SetTextI18n")
    private void getAvailableShiftCount(Profile profile) {
        ShiftPresenter presenter = new ShiftPresenter(context);
        presenter.getAvailableShift(profile.getJobPositions(), profile.getIndustry(), new ShiftPresenter.AvailableShiftListener() {
            @Override
            public void onSuccessGetAvailableShift(List<Shift> shiftList) {
                if (shiftList.size() > 0) {
                    playBounceAnimation(b.tvOndemandCount);
                }
                b.tvOndemandCount.setVisibility(shiftList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                Log.d(TAG, "shiftCount: " + shiftList.size());
                if (shiftList.size() > 0)
                    b.tvOndemandCount.setText(String.valueOf(shiftList.size()));

                if (b.swipeLayout.isRefreshing())
                    b.swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailedGetAvailableShift(String errorMessage) {
                b.tvOndemandCount.setVisibility(View.INVISIBLE);

                if (b.swipeLayout.isRefreshing())
                    b.swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Used by getOnDemandAccount after an expired session. A failed refresh is only logged,
     * leaving the badge as it was.
     */
    private void refreshToken() {
        ShiftPresenter presenter = new ShiftPresenter(context);
        presenter.refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                if (isAdded())
                    getOnDemandAccount();
            }

            @Override
            public void onFailedRefreshToken(String error) {
                if (isAdded())
                    Log.d(TAG, "onFailedRefreshToken: " + error);
            }
        });
    }

    /**
     * Asks for page 1 of jobs, 20 per page, with empty keywords and state, for this user. The
     * total from the reply goes into the on-demand card's badge, which shows the job list in this
     * mode.
     */
    private void callJobListPresenter() {
        JobSearchBody body = new JobSearchBody();
        body.setCompanyId("sourceology");
        body.setKeywords("");
        body.setPage(1);
        body.setPerPage(20);
        body.setUserId(user.userID);
        body.setLocationState("");

        JobSearchIn in = new JobSearchIn();
        in.setReference(BasicUtils.isID);
        in.setTitle(BasicUtils.isTitle);
        in.setCity(BasicUtils.isCity);
        in.setState(BasicUtils.isState);
        in.setDescription(BasicUtils.isDesc);


        JobListPaginationPresenter presenter = new JobListPaginationPresenter(context);
        presenter.setOnGetJobAlertListener(new JobListPaginationPresenter.OnGetJobAlertsListener() {
            @Override
            public void onSuccessGetJobAlerts(JobAlertResponse response) {

            }

            @Override
            public void onFailedGetJobAlerts(String errorMessage) {
                if (b.swipeLayout.isRefreshing())
                    b.swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccessGetJobs(List<Job> jobs, JobAlertResponse response,
                                         JobCountUnread jobCountUnread) {
                if (isAdded()) {
                    // Only a positive total is written, so 0 leaves the previous text in place.
                    int totalCount = response.getTotalJobs();
                    Log.d(TAG, "totalJobs: " + totalCount);
                    if (totalCount > 0)
                        b.tvOndemandCount.setText(String.valueOf(totalCount));

                    if (b.swipeLayout.isRefreshing())
                        b.swipeLayout.setRefreshing(false);
                }
            }
        });
        presenter.callJobList(null, body, false);
    }

    /**
     * Calls addUserToNotificationOfficeGroup on each resume; no result comes back to this
     * fragment.
     */
    private void getGroupNotificationId() {
        AddUserToOfficeNotifGroupPresenter presenter = new AddUserToOfficeNotifGroupPresenter();
        presenter.addUserToNotificationOfficeGroup(context);
    }

    /**
     * Turns the user's job offers into one priority-3 "job_offer" card whose text holds the count
     * of offers not yet ended. With none left, the first such card is removed. Otherwise the
     * existing card's message and count are updated or a new card is added.
     */
    private void getJobOffers() {
        ShiftPresenter presenter = new ShiftPresenter(context);
        presenter.getJobOffers(new ShiftPresenter.JobOfferListener() {
            @Override
            public void onSuccessGetJobOffer(List<Shift> shifts) {
                if (isAdded()) {
                    // Counts offers whose end date has not passed; the server's list length is not
                    // used directly.
                    int activeOfferCount = 0;
                    for (Shift shift : shifts) {
                        // End dates parse as yyyy-MM-dd at the start of that day in the default
                        // time zone. An offer counts only while that instant is not before now:
                        // one ending tomorrow counts, but one ending today does not, since its
                        // midnight has passed. Unparseable dates are skipped.
                        SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        try {
                            Date endDate = standardFormat.parse(shift.getEndDate());
                            long today = new Date().getTime();
                            if (endDate.getTime() >= today)
                                activeOfferCount++;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the first job_offer card is removed. The adapter is then refreshed by
                    // clearLocalNotification below.
                    if (activeOfferCount == 0) {
                        for (int i = 0; i < inboxList.size(); i++) {
                            Inbox inbox = inboxList.get(i);
                            if (inbox.getType().equals("job_offer")) {
                                inboxList.remove(i);
                                break;
                            }
                        }
                    } else {
                        boolean isExist = false;
                        String offerStr;
                        if (activeOfferCount > 1)
                            offerStr = String.format(getString(R.string.there_are_job_offers), activeOfferCount);
                        else
                            offerStr = getString(R.string.there_is_job_offer);

                        // The new card is built first but added only when no job_offer card
                        // exists. An existing card keeps its object and takes the new message and
                        // count before the sort.
                        Inbox jobOfferInbox = new Inbox();
                        jobOfferInbox.setMessage_id("job_offer_notification");
                        jobOfferInbox.setDate(new Date(0).getTime());
                        jobOfferInbox.setTitle(getString(R.string.on_demand_job_offer));
                        jobOfferInbox.setMessage(offerStr);
                        jobOfferInbox.setPriority(3L);
                        jobOfferInbox.setType("job_offer");
                        jobOfferInbox.setJobOfferCount(activeOfferCount);

                        for (int i = 0; i < inboxList.size(); i++) {
                            Inbox item = inboxList.get(i);
                            if (item.getType().equals("job_offer")) {
                                item.setMessage(offerStr);
                                item.setJobOfferCount(activeOfferCount);
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist)
                            inboxList.add(jobOfferInbox);
                        Collections.sort(inboxList, (o1, o2) ->
                        {
                            int pri = Long.compare(o2.getPriority(), o1.getPriority());

                            if (pri != 0)
                                return pri;

                            return Long.compare(o2.getDate(), o1.getDate());
                        });
                        notificationAdapter.notifyDataSetChanged();
                    }

                    // Runs on both branches, so the empty state, count text and indicator match
                    // the list after the change.
                    clearLocalNotification();
                }
            }

            @Override
            public void onFailedGetJobOffer(String errorMessage) {
                if (isAdded())
                    Log.d(TAG, "onFailedGetJobOffer: " + errorMessage);
            }
        });
    }

    /**
     * Stops MainActivityV4, the messaging service and Firestore from calling back into a fragment
     * without a view. onViewCreated sets all three again.
     */
    @Override
    public void onDestroyView() {
        MainActivityV4.instance.acceptOnDemandJobOfferListener = null;
        // A dashboard opened on top of this one (Home) has already set its own listener.
        if (LanleTiaMessagingService.pushNotificationListener == pushNotificationListener)
            LanleTiaMessagingService.pushNotificationListener = null;
        if (messageListener != null)
            messageListener.remove();
        super.onDestroyView();
    }

    /**
     * Runs after onViewCreated, so inboxList and the adapter already exist. Settings, onboarding
     * and group registration are requested on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        initAppSettings();
        callOnBoardingPresenter();
        getGroupNotificationId();
        // Read again so the name and the email checks below use the current account.
        user = AppController.getInstance().getDBAccess().getUser();
        // retrieved_existing_account marks a switched account. Every stored counter is zeroed,
        // cards and badges are hidden, the list is emptied and the listener restarted, and then
        // the flag is cleared so this happens once.
        boolean hasUserAccount = AppController.getInstance().preferenceHelper.getBoolean("retrieved_existing_account");
        if (hasUserAccount) {
            Log.d(TAG, "RESET VIEW: ");
            PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_on_boarding_notification_count", 0);
            PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_messages_count", 0);
            PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_on_demand_count", 0);
            PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_jobs_count", 0);
            PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_time_keeping_count", 0);
            b.rvNotification.setVisibility(View.GONE);
            b.rvNotificationIndicator.setVisibility(View.GONE);
            b.rlNotificationCount.setVisibility(View.GONE);
            b.tvNoNotification.setVisibility(View.VISIBLE);
            b.tvMessageCount.setVisibility(View.INVISIBLE);
            b.tvOndemandCount.setVisibility(View.INVISIBLE);
            b.cardOndemand.setVisibility(View.GONE);
            b.tvOnboardingCount.setVisibility(View.INVISIBLE);
            b.cardOnboarding.setVisibility(View.GONE);
            b.tvTimekeepingCount.setVisibility(View.INVISIBLE);
            b.cardTimekeeping.setVisibility(View.GONE);
            messageCount = 0;
            inboxList.clear();
            notificationAdapter.notifyDataSetChanged();

            // Restarts the conversation listener with the reloaded user's groups.
            initNotifications();
            AppController.getInstance().preferenceHelper.save("retrieved_existing_account", false);
        } else {
            // Otherwise only a pruning pass runs, dropping local cards whose counters are now
            // zero.
            clearLocalNotification();
        }

        // Only when there is a first name. update_welcome_dashboard_once true picks the Welcome,
        // name! form and false picks the welcome-back form; without a name, the Welcome! text from
        // onViewCreated stays.
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            String welcomeBack = getString(R.string.welcome_back) + " " + user.getFirstName() + "!";
            boolean isUpdateWelcome = AppController.getInstance().preferenceHelper.getBoolean("update_welcome_dashboard_once");
            String welcomeWithName = getString(R.string._welcome) + ", " + user.getFirstName() + "!";
            b.tvWelcome.setText(isUpdateWelcome ? welcomeWithName : welcomeBack);
        }
    }

    /**
     * Makes the three top cards smaller when the onboarding card appears. Text goes to 10 and
     * badges to 11 (one-argument setTextSize is in sp), and icons to 25 dp converted to pixels.
     * requestLayout applies the changed layout params.
     */
    private void shrinkTopCardView() {
        b.tvOnboarding.setTextSize(10);
        b.tvOnboardingCount.setTextSize(11);

        b.tvMessage.setTextSize(10);
        b.tvMessageCount.setTextSize(11);

        b.tvReferAFriend.setTextSize(10);

        b.ivOnboarding.getLayoutParams().height = (int) Commons.convertDpToPixel(25, context);
        b.ivOnboarding.getLayoutParams().width = (int) Commons.convertDpToPixel(25, context);

        b.ivOnboarding.requestLayout();

        b.ivMessages.getLayoutParams().height = (int) Commons.convertDpToPixel(25, context);
        b.ivMessages.getLayoutParams().width = (int) Commons.convertDpToPixel(25, context);

        b.ivMessages.requestLayout();

        b.ivReferAFriend.getLayoutParams().height = (int) Commons.convertDpToPixel(25, context);
        b.ivReferAFriend.getLayoutParams().width = (int) Commons.convertDpToPixel(25, context);

        b.ivReferAFriend.requestLayout();

        playBounceAnimation(b.llTopCardView);
    }

    /**
     * Undoes shrinkTopCardView: text 14, badges 20, icons 40 dp, then the same bounce on the card
     * row.
     */
    private void defaultSizeTopCardView() {
        b.tvOnboarding.setTextSize(14);

        b.tvOnboardingCount.setTextSize(20);

        b.tvMessage.setTextSize(14);
        b.tvMessageCount.setTextSize(20);

        b.tvReferAFriend.setTextSize(14);

        b.ivOnboarding.getLayoutParams().height = (int) Commons.convertDpToPixel(40, context);
        b.ivOnboarding.getLayoutParams().width = (int) Commons.convertDpToPixel(40, context);

        b.ivOnboarding.requestLayout();

        b.ivMessages.getLayoutParams().height = (int) Commons.convertDpToPixel(40, context);
        b.ivMessages.getLayoutParams().width = (int) Commons.convertDpToPixel(40, context);

        b.ivMessages.requestLayout();

        b.ivReferAFriend.getLayoutParams().height = (int) Commons.convertDpToPixel(40, context);
        b.ivReferAFriend.getLayoutParams().width = (int) Commons.convertDpToPixel(40, context);

        b.ivReferAFriend.requestLayout();

        playBounceAnimation(b.llTopCardView);
    }

    /**
     * Reads the profile LiveData once and opens RapidDeploymentHostActivity on its profile page,
     * with the profile in user_profile.
     */
    private void openShiftProfilePage() {
        LiveDataUtil.observeOnce(MainActivityV4.instance.profileViewModel.getUserProfile(), profile -> {
            Intent i = new Intent(context, RapidDeploymentHostActivity.class);
            i.putExtra("user_profile", profile);
            i.putExtra("is_profile_page", true);
            startActivity(i);
        });
    }

    /**
     * Sets the empty notification text for shift mode and may show the profile reminder dialog.
     */
    private void initProfileReminderDialog() {
        ProfileReminderDialogFragment dialogFragment = new ProfileReminderDialogFragment();
        // Declining leaves a prompt to finish the profile in the empty notification text.
        dialogFragment.initListener(isOpenProfile -> {
            if (isOpenProfile) {
                openShiftProfilePage();
            } else {
                b.tvNoNotification.setText(getString(R.string.please_complete_your_profile_by_tapping_the_profile_icon_at_the_top_right_side_of_the_page));
            }
        });
        // With a rapid deployment user id the empty text is the plain no notifications string;
        // without one it is the profile prompt.
        String userId = preferenceHelper.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id");
        if (userId != null && !userId.isEmpty()) {
            b.tvNoNotification.setText(getString(R.string.no_notifications));
        } else {
            b.tvNoNotification.setText(getString(R.string.please_complete_your_profile_by_tapping_the_profile_icon_at_the_top_right_side_of_the_page));
        }

        int appOpenCount = AppController.getInstance().preferenceHelper.getInt("app_opened_counter");
        Log.d("app_counter", "Dashboard: " + appOpenCount);
        // The reminder opens only when there is no rapid deployment user id, MainActivityV4 has
        // not shown it yet, and app_opened_counter is 1 or 3. The flag on the activity keeps it to
        // once per activity, even when settings arrive again.
        if ((userId == null || userId.isEmpty()) && !MainActivityV4.instance.isProfileReminderShown) {
            if (appOpenCount == 1 || appOpenCount == 3) {
                MainActivityV4.instance.isProfileReminderShown = true;
                dialogFragment.show(getChildFragmentManager(), "profile_reminder");
            }
        }
    }
}
