/*
 * Hosts the main screen: a navigation graph in a fragment container, a side drawer whose menu is
 * rebuilt from several server calls on every open, and routing for notification extras and for
 * screens that return results. Opening the drawer clears the shared menu list and starts a chain
 * of requests: about menu, then staff request, then counters. Each step appends rows in a fixed
 * order, and closing the drawer empties the list again. onCreate wires the drawer and adapter,
 * publishes static callbacks and passes the launch intent to onNewIntent. That method either
 * restarts through the splash screen or opens the screen named by "notification_type". Each
 * onResume re-reads app settings, sends the profile and push token to the server, and subscribes
 * to job-position topics until that has succeeded once.
 */
package com.lanletia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanletia.adapters.MenuListAdapter;
import com.lanletia.chat.ChatActivity;
import com.lanletia.databinding.ActivityMainV4Binding;
import com.lanletia.fragments.CareerResourcesActivity;
import com.lanletia.fragments.ContactsActivity;
import com.lanletia.fragments.LanguageSettingsActivity;
import com.lanletia.fragments.application_status.ApplicationStatusActivity;
import com.lanletia.fragments.help.HelpActivity;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.dao.ProfileViewModel;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.interfaces.AcceptOnDemandJobOfferListener;
import com.lanletia.interfaces.SocialMediaView;
import com.lanletia.models.AboutMenu;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.Contact;
import com.lanletia.models.JobSubmission;
import com.lanletia.models.MemberItem;
import com.lanletia.models.MenuTitles;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.User;
import com.lanletia.models.UserProfile;
import com.lanletia.presenter.AppSettingsPresenter;
import com.lanletia.presenter.JobSubmissionPresenter;
import com.lanletia.presenter.MenuCountersPresenter;
import com.lanletia.presenter.ProfileInfoPresenter;
import com.lanletia.presenter.SocialMediaData;
import com.lanletia.presenter.SocialMediaPresenter;
import com.lanletia.profile.ProfileActivity;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields instance and updateCheckerCallback are overwritten by each onCreate. Code that
 * reaches the activity through them therefore gets the most recently created instance.
 */
public class MainActivityV4 extends AppCompatActivity {

    /**
     * Single-method listener that another screen installs through
     * setOnApplicationStatusUpdateListener. The static updateCheckerCallback forwards its third
     * signal here.
     */
    public interface OnApplicationStatusUpdateListener{
        void onApplicationStatusUpdated();
    }

    /**
     * Holds one listener at a time: a later call replaces the earlier one, and passing null stops
     * forwarding.
     */
    public void setOnApplicationStatusUpdateListener(OnApplicationStatusUpdateListener onApplicationStatusUpdateListener) {
        this.onApplicationStatusUpdateCallback = onApplicationStatusUpdateListener;
    }

    /**
     * Scoped to this activity by ViewModelProvider in onCreate. Code that reads it through this
     * field or through instance therefore shares the same profile and custom-field data.
     */
    public ProfileViewModel profileViewModel;
    public AcceptOnDemandJobOfferListener acceptOnDemandJobOfferListener;
    public boolean isProfileReminderShown = false;

    /**
     * Signals that other code sends through the static updateCheckerCallback. The first two light
     * the update marker on drawer row 0 (Home), and the third is passed on to the
     * application-status listener.
     */
    public interface OnCheckUpdatesListener{
        void onJobsHasUpdates();
        void onMatchesHasUpdates();
        void onApplicationStatusUpdated();
    }

    /**
     * Implemented by whoever sets onGetAppSettingListener. callAppSettingPresenter reports every
     * settings result to it and does nothing further while it is null, including the profile
     * upload.
     */
    public interface OnGetAppSettingListener{
        void onSuccessGetAppSetting(AppSettingsResponse appSettings);
        void onFailedGetAppSetting();
    }

    /**
     * Static and assigned in onCreate, so any caller that runs before the first onCreate finds it
     * null.
     */
    public static OnCheckUpdatesListener updateCheckerCallback;
    public OnGetAppSettingListener onGetAppSettingListener;

    private PreferenceHelper pref;
    private User user;
    private NavigationView navigationView;
    public ActionBar actionBar;
    private ActivityMainV4Binding binding;
    private List<MenuTitles> menuTitlesList;
    private NavController navController;
    private MenuListAdapter menuListAdapter;
    private SocialMediaPresenter socialMediaPresenter;

    /**
     * Invoked only when ProfileActivity returns RESULT_OK through profileActivityResultLauncher,
     * and only if a listener has been set.
     */
    public interface OnRefreshJobListListener{
        void onRefreshJobList();
    }

    public HashMap<String, String> fireStoreNotifications;
    public OnRefreshJobListListener onRefreshJobListListener;

    private final String TAG = "MainActivityV4";
    /**
     * Reset to "job_list" whenever the Jobs parent row is tapped. Being static, the value is
     * shared by every instance of the activity in the process.
     */
    public static String PREVIOUS_TAG = "job_list";
    /**
     * Assigned in onCreate and read in callAppSettingPresenter to reach profileViewModel.
     */
    public static MainActivityV4 instance;


    private OnApplicationStatusUpdateListener onApplicationStatusUpdateCallback;
    /**
     * Both rows are created in each initMenuList but appended only by the job-submission
     * callbacks. That keeps Language and Help as the last two rows, after every server-supplied
     * row.
     */
    MenuTitles helpWalkThrough, language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before anything below reads binding fields, such as the drawer,
        // the menu list or the header.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_v4);

        pref = PreferenceHelper.getInstance(this);

        profileViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        // The local user is read once here; getMenuCounters later passes this same object to its
        // presenter.
        user = AppController.getInstance().getDBAccess().getUser();

        // The cast assumes nav_host_container holds a NavHostFragment. The controller taken from
        // it serves every in-app navigate call in this class.
        NavHostFragment navHostFragment = (NavHostFragment)getSupportFragmentManager().findFragmentById(R.id.nav_host_container);

        navController = navHostFragment.getNavController();

        BasicUtils.systemBarLollipop(this);

        binding.navigationView.setBackgroundColor(BasicUtils.getDrawerMenuBackgroundColor());

        // Set before initDrawerMenu and onNewIntent run, so code reached from them can already use
        // instance.
        instance = this;

        fireStoreNotifications = new HashMap<>();

        View header                         = binding.navigationView.getHeaderView(0);
        MaterialCardView cardNavHeader = header.findViewById(R.id.card_navigation_header);
        TextView tvVersion             = header.findViewById(R.id.tv_app_version);

        cardNavHeader.setCardBackgroundColor(BasicUtils.getNavigationHeaderBackgroundColor());

        // Order matters. initDrawerMenu creates socialMediaPresenter, which the drawer listener
        // needs. initMenuAdapter creates menuTitlesList and menuListAdapter, which that listener
        // clears on every open and close. Both calls finish before any drawer event can arrive.
        initDrawerMenu();
        initMenuAdapter();

        // Jobs updates and matches updates both mark row 0 (Home). While the drawer is closed the
        // list is empty, so the size check skips the mark.
        updateCheckerCallback = new OnCheckUpdatesListener() {

            @Override
            public void onJobsHasUpdates() {
                if(menuTitlesList != null && menuTitlesList.size() > 0 && menuListAdapter != null) {
                    menuTitlesList.get(0).setHasUpdates(true);
                    menuListAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onMatchesHasUpdates() {
                if(menuTitlesList != null && menuTitlesList.size() > 0 && menuListAdapter != null) {
                    menuTitlesList.get(0).setHasUpdates(true);
                    menuListAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onApplicationStatusUpdated() {
                // Forwarded only to a screen that set itself through
                // setOnApplicationStatusUpdateListener; none may have.
                if (onApplicationStatusUpdateCallback != null)
                    onApplicationStatusUpdateCallback.onApplicationStatusUpdated();
            }
        };

        // The system calls onNewIntent only for intents delivered after creation, so the launch
        // intent is routed explicitly here. When the app is not visible, this finishes the
        // activity right after setup.
        onNewIntent(getIntent());

        initVibrator();
    }

    private void initVibrator() {
        Log.d(TAG, "initVibrator: ");
    }

    /**
     * Builds the full profile-update request from the chosen profile source, the selected office's
     * coordinates, the saved alert keywords and the stored push token, then sends it. A null
     * userProfile means the locally stored user supplies name, email and phone. Success clears
     * "has_new_fcm_token"; failure is only logged and leaves the flag as it was.
     */
    private void initUpdatingProfile(UserProfile userProfile, String usersMetaJSON) {
        Log.d(TAG, "initUpdatingProfile");
        // Stays empty when no nearest office was saved. The empty id is then still used for the
        // contact lookup and sent as location_id.
        String selectedOffice = "";
        if(pref.contains("selected_nearest_office"))
            selectedOffice = pref.getString("selected_nearest_office");

        String firebaseToken = pref.getString("com.lanletia.helpers.FIREBASE_TOKEN.sourceology");

        Contact contact = AppController.getInstance().getDBAccess().getSelectedContact(selectedOffice);

        // Missing coordinates are sent as empty strings rather than null.
        String longitude = contact.getGeoLong() != null ? contact.getGeoLong() : "";
        String latitude  = contact.getGeoLat() != null  ? contact.getGeoLat() : "";

        List<String> alerts = AppController.getInstance().getDBAccess().getAlerts();

        // Joins the alerts with commas and strips the trailing one: ["nurse","driver"] gives
        // "nurse,driver," and then "nurse,driver". A null or empty alert list sends an empty
        // keywords value.
        StringBuilder strAlerts = new StringBuilder();
        if(alerts != null && alerts.size() > 0) {
            for(String s : alerts)
                strAlerts.append(s).append(",");

            String tmp = strAlerts.toString();
            if (!tmp.isEmpty()) tmp = tmp.substring(0, tmp.length() - 1);

            strAlerts = new StringBuilder(tmp);
        }

        User user = AppController.getInstance().getDBAccess().getUser();

        HashMap<String, Object> params = new HashMap<>();
        String fName = userProfile != null ? userProfile.getFirstName() : user.firstName;
        String lName = userProfile != null ? userProfile.getLastName() : user.lastName;
        String email = userProfile != null ? userProfile.getEmail() : user.email;
        String phone = userProfile != null ? userProfile.getPhoneNumber() : user.phone;
        params.put("first_name", fName);
        params.put("last_name", lName);
        params.put("email", email);
        params.put("phone", phone);
        // Password, image and resume are sent as empty strings in every call from here; only the
        // fields above carry data.
        params.put("password", "");
        params.put("profile_img", "");
        params.put("resume", "");
        params.put("company_id", "sourceology");
        params.put("location_id", selectedOffice);
        params.put("platform", "android");
        params.put("firebase_token", firebaseToken);
        params.put("keywords", strAlerts.toString());
        params.put("user_id", user.userID);
        params.put("latitude", latitude);
        params.put("longitude", longitude);

        // The users_meta key is added only when a JSON string was supplied. Otherwise the key is
        // absent rather than mapped to null.
        if(usersMetaJSON != null) params.put("users_meta", usersMetaJSON);

        new ProfileInfoPresenter(this).callUpdateProfilePresenter(params, new ProfileInfoPresenter.UpdateProfileInfoListener() {
            @Override
            public void onSuccessUpdateProfile() {
                // The token flag is cleared only while the activity is alive, so a reply that
                // arrives after finishing leaves it set.
                if(!isFinishing()) {
                    pref.save("has_new_fcm_token", false);
                    Log.d(TAG, "success update profile from main activity onCreate");
                }
            }

            @Override
            public void onFailedUpdateProfile(String errorMsg) {
                Log.d(TAG, "Failed to update user token");
            }
        });
    }

    /**
     * Fetches the member from the server and sends the profile again with that member's users-meta
     * JSON. Name, email and phone come from the local user, because userProfile is passed as null.
     * A JSONException only prints a stack trace, and then no update is sent. A failed fetch is
     * ignored.
     */
    private void callProfileSettingPresenter() {
        new ProfileInfoPresenter(this).getUserInfo(new ProfileInfoPresenter.OnGetProfileListener() {
            @Override
            public void onSuccessGetProfile(MemberItem member) {
                if(!isFinishing()) {
                    try {
                        initUpdatingProfile(null, member.getUsersMetaJSON().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailedGetProfile(String message) {
            }
        });
    }

    /**
     * Sets up the social links, the drawer toggle with its rebuild-on-open listener, the
     * navigation item handler and the five social icon taps.
     */
    private void initDrawerMenu(){
        initSocialMedia();

        final FragmentContainerView container = binding.navHostContainer;

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close
        ){
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The counter is bumped first so that any reply still pending from an earlier open
                // fails its open == drawerOpenCount check. Clearing the list and running
                // initMenuList then rebuilds the rows from empty, and the social links are fetched
                // again on every open.
                drawerOpenCount++;
                menuTitlesList.clear();
                menuListAdapter.notifyParentDataSetChanged(true);
                socialMediaPresenter.getSocialMediaLinks();
                initMenuList();

                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                super.onDrawerClosed(drawerView);

                // Empties the list and restores the spinner, so the next open starts from a
                // loading state instead of showing stale rows.
                menuTitlesList.clear();
                menuListAdapter.notifyParentDataSetChanged(true);
                binding.rvMenus.setVisibility(View.GONE);
                binding.llSocialMedia.setVisibility(View.GONE);
                binding.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // The content follows the drawer. With a drawer width of 300 px and an offset of
                // 0.5, the container moves 150 px. This relies on navigationView being assigned
                // further down this method, before any slide can happen.
                float xOffset = slideOffset * navigationView.getWidth();
                container.setTranslationX(xOffset);
            }
        };

        binding.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = binding.navigationView;
        navigationView.setItemIconTintList(null);
        // Marks the item, closes the drawer and uses the item's title as the action bar title,
        // except for the About item, which keeps the current title.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            menuItem.setChecked(true);
            binding.drawerLayout.closeDrawers();

            if(menuItem.getItemId() != R.id.nav_about)
                actionBar.setTitle(menuItem.getTitle());
            return true;
        });

        // Each icon opens the link that onGetSocialMedia last saved under its key. The link is
        // read at tap time, so a newer fetch takes effect without binding the listener again.
        binding.ivFb.setOnClickListener(view ->
                openSocialMedia(pref.getString("facebook_link")));

        binding.ivTwitter.setOnClickListener(view ->
                openSocialMedia(pref.getString("twitter_link")));

        binding.ivIg.setOnClickListener(view ->
                openSocialMedia(pref.getString("instagram_link")));

        binding.ivLinkedIn.setOnClickListener(view ->
                openSocialMedia(pref.getString("linked_in_link")));

        binding.ivYoutube.setOnClickListener(view ->
                openSocialMedia(pref.getString("youtube_link")));
    }

    @SuppressLint("NonConstantResourceId")
    private void initSocialMedia(){
        isShowSocialMedia = true;
        socialMediaPresenter = new SocialMediaPresenter(new SocialMediaView() {

            @Override
            public void onShowSocialMediaLoading() {}

            @Override
            public void onHideSocialMediaLoading() {}

            @Override
            public void onGetSocialMedia(SocialMediaData data) {
                // A non-empty link is saved before its icon is shown. An empty one hides the icon
                // but leaves any link saved earlier under that key in preferences.
                if(data != null){
                    boolean isYoutubeLinkEmpty = (data.getYoutube() == null || data.getYoutube().isEmpty());
                    if(!isYoutubeLinkEmpty){
                        pref.save("youtube_link", data.getYoutube());
                        binding.ivYoutube.setVisibility(View.VISIBLE);
                    }else{
                        binding.ivYoutube.setVisibility(View.GONE);
                    }

                    boolean isFbEmpty = (data.getFacebook() == null || data.getFacebook().equals(""));
                    if(!isFbEmpty){
                        pref.save("facebook_link", data.getFacebook());
                        binding.ivFb.setVisibility(View.VISIBLE);
                    }else{
                        binding.ivFb.setVisibility(View.GONE);
                    }

                    boolean isTwitterEmpty = (data.getTwitter() == null || data.getTwitter().equals(""));
                    if(!isTwitterEmpty){
                        pref.save("twitter_link", data.getTwitter());
                        binding.ivTwitter.setVisibility(View.VISIBLE);
                    }else{
                        binding.ivTwitter.setVisibility(View.GONE);
                    }

                    boolean isIgEmpty = (data.getInstagram() == null || data.getInstagram().equals(""));
                    if(!isIgEmpty){
                        pref.save("instagram_link", data.getInstagram());
                        binding.ivIg.setVisibility(View.VISIBLE);
                    }else{
                        binding.ivIg.setVisibility(View.GONE);
                    }

                    boolean isLinkedInEmpty = (data.getLinkedin() == null || data.getLinkedin().equals(""));
                    if(!isLinkedInEmpty){
                        pref.save("linked_in_link", data.getLinkedin());
                        binding.ivLinkedIn.setVisibility(View.VISIBLE);
                    }else{
                        binding.ivLinkedIn.setVisibility(View.GONE);
                    }

                    Log.d(TAG, "fbLinkEmpty: " + isFbEmpty);
                    Log.d(TAG, "twitterLinkEmpty: " + isTwitterEmpty);
                    Log.d(TAG, "igLinkEmpty: " + isIgEmpty);
                    Log.d(TAG, "isLinkedInEmpty: " + isLinkedInEmpty);
                    Log.d(TAG, "isYoutubeLinkEmpty: " + isYoutubeLinkEmpty);

                    // The whole icon row is hidden only when all five links are empty. One present
                    // link keeps the row and shows just that icon.
                    if(isFbEmpty && isTwitterEmpty && isIgEmpty && isLinkedInEmpty && isYoutubeLinkEmpty){
                        binding.llSocialMedia.setVisibility(View.GONE);
                        isShowSocialMedia = false;
                    }
                }else{
                    binding.llSocialMedia.setVisibility(View.GONE);
                    isShowSocialMedia = false;
                }
            }

            @Override
            public void onSocialMediaError(String error) {
                isShowSocialMedia = false;
            }
        });
    }

    private void openSocialMedia(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse((!url.contains("http")) ? "http://" + url : url));
        startActivity(intent);
    }

    /**
     * Closes the drawer if any part of it is visible, otherwise opens it. The menu handlers call
     * this to close the drawer after a choice, since a choice is only possible while it is open.
     */
    public void toggleDrawer(){
        if(binding.drawerLayout.isDrawerVisible(binding.navigationView)){
            binding.drawerLayout.closeDrawer(binding.navigationView);
        }else{
            binding.drawerLayout.openDrawer(binding.navigationView);
        }
    }

    public int matchesUnreadCount = 0;
    private boolean isShowSocialMedia = true;
    /**
     * hasDefaultAboutMenu true means About Us is a single row that opens the selected office
     * website. initAboutMenuList sets it false once the server supplies About sub-items.
     * isShowApplicationStatusMenu is re-read from preferences on each initMenuList.
     */
    boolean hasDefaultAboutMenu = true, isShowApplicationStatusMenu = false;
    // Counts drawer opens, so that answers to an earlier open add no rows to a later one.
    private int drawerOpenCount = 0;
    /**
     * Appends the four fixed parents (Home, Jobs, Career Resources, Contact Us) to the
     * just-cleared list, then starts the server chain that adds the rest. The Jobs children are
     * List, Alerts and Matches at indexes 0 to 2, followed by Shifts and Application Status when
     * enabled. onSelectAboutMenu and updateCounterOnBackground rely on those first three indexes.
     */
    private void initMenuList(){
        isShowApplicationStatusMenu = pref.getBoolean("is_show_application_status_menu");

        ArrayList<AboutMenu> subMenuList = new ArrayList<>();
        List<AboutMenu> subList          = new ArrayList<>();


        subList.add(new AboutMenu(getString(R.string.list), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_format_list_bulleted_black_24dp, null), 1));
        subList.add(new AboutMenu(getString(R.string.alerts), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_notifications, null), 1));
        subList.add(new AboutMenu(getString(R.string.matches), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_track_changes, null), 1));

        // Shifts appears only when the key exists and holds false. A missing key is treated as not
        // on demand, so no Shifts row is added.
        boolean isOnDemandClient = pref.contains("is_non_on_demand_client") && !pref.getBoolean("is_non_on_demand_client");
        if(isOnDemandClient)
            subList.add(new AboutMenu(getString(R.string._shifts), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_work, null), 1));

        if(isShowApplicationStatusMenu)
            subList.add(new AboutMenu(getString(R.string.application_status), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_apply_status, null), 1));

        // Parents without children all share one empty list instance, so adding to it would give
        // children to every one of them.
        MenuTitles home         = new MenuTitles(getString(R.string.home), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_home, null), null, subMenuList);
        MenuTitles jobs         = new MenuTitles(getString(R.string.jobs), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_work, null), null, subList);
        MenuTitles careerRes    = new MenuTitles(getString(R.string.career_resources), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_document, null), null, subMenuList);
        MenuTitles contact      = new MenuTitles(getString(R.string.contact_us), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_email, null), null, subMenuList);
        language      = new MenuTitles(getString(R.string.language), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_translate, null), null, subMenuList);
        helpWalkThrough = new MenuTitles(getString(R.string.help), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_help_24, null), null, subMenuList);


        menuTitlesList.add(home);
        menuTitlesList.add(jobs);
        menuTitlesList.add(careerRes);
        menuTitlesList.add(contact);

        // The rest of the rows arrive asynchronously. After a close, the menu stays hidden behind
        // the progress bar until updateDrawerCounter runs at the end of the chain.
        getAboutMenuList();
    }

    /**
     * The adapter holds the same menuTitlesList instance that all drawer code changes. The list
     * must therefore only be cleared or appended to, followed by a notify call, and never
     * replaced. Parent taps go to onSelectMenu and child taps go to onSelectAboutMenu.
     */
    private void initMenuAdapter(){
        menuTitlesList = new ArrayList<>();
        menuListAdapter = new MenuListAdapter(this, menuTitlesList, new MenuListAdapter.OnSelectViewListener() {
            @Override
            public void onSelectView(int position) {
                onSelectMenu(position);
            }

            @Override
            public void onSelectAboutTitle(int position, String webUrl, String menuTitle) {
                onSelectAboutMenu(webUrl, position, menuTitle);
            }
        });

        menuListAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onParentExpanded(int parentPosition) {
                binding.rvMenus.smoothScrollToPosition(99);
            }

            @Override
            public void onParentCollapsed(int parentPosition) {

            }
        });

        binding.rvMenus.setLayoutManager(new LinearLayoutManager(this));
        binding.rvMenus.setAdapter(menuListAdapter);
    }

    /**
     * Chooses an action by the tapped parent's title, in this order: Home, Help, Language, About
     * Us with sub-items, the last row of a nine-row list, Jobs, Career Resources, the contact
     * titles, Chat, and finally anything else as a web link. Because matching is by title, a
     * server row whose name equals a built-in title takes that built-in action.
     */
    private void onSelectMenu(int parentPosition){
        Log.d(TAG, "onSelectMenu: position = " + parentPosition);

        String menuTitle = menuTitlesList.get(parentPosition).getTitle();

        // hasAboutMenu is true only when an About Us row exists and the server supplied About
        // sub-items, which sets hasDefaultAboutMenu false. With the default About row it stays
        // false, so that row falls through to the final branch.
        boolean hasAboutMenu = false;
        for(MenuTitles menuTitles : menuTitlesList){
            String title = menuTitles.getTitle();
            if(title.equals(getString(R.string.about_us)) && !hasDefaultAboutMenu){
                hasAboutMenu = true;
                break;
            }
        }

        Log.d(TAG, "menuTitle: " + menuTitle);
        Log.d(TAG, "onSelectMenu: hasAboutMenu = " + hasAboutMenu);

        if (menuTitle.equals(getString(R.string.home))) {

            toggleDrawer();

            navController.navigate(R.id.dashboard_fragment);

        } else if (menuTitle.equals(getString(R.string.help))) {

            // Help goes through a result launcher, so a walkthrough chosen there can come back and
            // navigate through helpActivityResultLauncher.
            toggleDrawer();

            Intent intent = new Intent(this, HelpActivity.class);
            helpActivityResultLauncher.launch(intent);

        } else if (menuTitle.equals(getString(R.string.language))) {

            toggleDrawer();

            startActivity(new Intent(this, LanguageSettingsActivity.class));

        } else if (hasAboutMenu && menuTitle.equals(getString(R.string.about_us))) {

            String webUrl = menuTitlesList.get(parentPosition).getWebUrl();
            Log.d(TAG, "webUrl: " + webUrl);

            // An About parent with no URL of its own does nothing here, and the drawer stays open.
            if (webUrl == null || webUrl.isEmpty()) return;

            toggleDrawer();

            webUrl = (webUrl.contains("http://") || webUrl.contains("https://")) ?
                    webUrl : "http://" + webUrl;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            startActivity(intent);

        } else if (parentPosition == menuTitlesList.size() - 1 && menuTitlesList.size() == 9) {

            toggleDrawer();

            String webUrl = menuTitlesList.get(parentPosition).getWebUrl();

            if (webUrl != null && !webUrl.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(webUrl));
                startActivity(intent);
            }

        } else if (menuTitle.equals(getString(R.string.jobs))) {

            // The Jobs parent does not close the drawer. It resets PREVIOUS_TAG and posts a scroll
            // to the top, which runs after the work already queued on the list.
            PREVIOUS_TAG = "job_list";

            binding.rvMenus.post(() -> binding.rvMenus.smoothScrollToPosition(0));

        } else if (menuTitle.equals(getString(R.string.career_resources))) {

            System.out.println("RESOURCES");

            startActivity(new Intent(this, CareerResourcesActivity.class));

            toggleDrawer();

        } else if (menuTitle.equals(getString(R.string.contact_us)) ||
                menuTitle.equals(getString(R.string.location)) ||
                menuTitle.equals(getString(R.string.screen_contact))) {

            System.out.println("CONTACT");

            startActivity(new Intent(this, ContactsActivity.class));

            toggleDrawer();

        } else if (menuTitle.equals(getString(R.string.chat))) {

            // Chat starts without closing the drawer, unlike the other branches.
            startActivity(new Intent(this, ChatActivity.class));

        }else{

            // The default About Us row uses the saved office website; any other row uses its own
            // URL. A null URL opens nothing, but the drawer is still toggled.
            String webUrl = (hasDefaultAboutMenu && menuTitlesList.get(parentPosition).getTitle().equals(getString(R.string.about_us))) ?
                                    pref.getString("SELECTED_OFFICE_WEBSITE_URL") : menuTitlesList.get(parentPosition).getWebUrl();

            webUrl = (webUrl != null && !webUrl.contains("http://") && !webUrl.contains("https://")) ?
                                    "http://" + webUrl : webUrl;

            Log.d(TAG, "webUrl: " + webUrl);
            if(webUrl != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(webUrl));
                startActivity(intent);
            }

            toggleDrawer();
        }
    }

    /**
     * Handles children of the Jobs and About parents. The title checks for Shifts and Application
     * Status run first and independently of the rest. After that, a non-null URL opens a browser;
     * otherwise the child index picks List, Alerts or Matches. Indexes above 2 navigate nowhere in
     * the switch.
     */
    private void onSelectAboutMenu(String webUrl, int position, String menuTitle){

        toggleDrawer();

        if(menuTitle.equals(getString(R.string._shifts)))
            openShiftPage();
        else if(menuTitle.equals(getString(R.string.application_status)))
            startActivity(new Intent(this, ApplicationStatusActivity.class));

        if (webUrl != null) {
            webUrl = (!webUrl.contains("http://") && !webUrl.contains("https://")) ?
                            "http://" + webUrl : webUrl;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            startActivity(intent);

        }else{
            switch (position){
                case 0: // jobs
                    // Clears this section's new-items flag, and removes the Home marker only when
                    // the other section has nothing new. For example, with has_new_jobs and
                    // has_new_matches both true, opening List clears the jobs flag, but Home keeps
                    // its marker until Matches is opened.
                    if(pref.getBoolean("has_new_jobs")){
                        pref.save("has_new_jobs", false);
                        if(!pref.getBoolean("has_new_matches")){
                            menuTitlesList.get(0).setHasUpdates(false);
                            menuListAdapter.notifyItemChanged(0);
                        }
                    }

                    navController.navigate(R.id.job_list_fragment);

                    break;

                case 1: // Alert
                    navController.navigate(R.id.job_alert_fragment);

                    break;

                case 2: // Matches

                    if(pref.getBoolean("has_new_matches")){
                        pref.save("has_new_matches", false);
                        if(!pref.getBoolean("has_new_jobs")){
                            menuTitlesList.get(0).setHasUpdates(false);
                            menuListAdapter.notifyItemChanged(0);
                        }
                    }

                    navController.navigate(R.id.job_matches_fragment);

                    break;
            }
        }
    }

    private void openShiftPage(){
        // Without a stored user id, or with a null token, the shift host opens with no profile.
        // Otherwise the account is fetched first and passed along. An empty token still counts as
        // present.
        String userId = pref.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id");
        String token  = pref.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_token");
        if(userId == null || userId.isEmpty() || token == null) {
            startActivity(new Intent(this, RapidDeploymentHostActivity.class));
        }else{
            getAccount();
        }
    }

    /**
     * Shows a progress dialog, fetches the on-demand account and opens the shift host with it
     * under "profile". An expired session refreshes the token and then calls getAccount again,
     * which shows a new dialog. A failure shows its message in an alert.
     */
    private void getAccount(){
        Log.d(TAG, "getAccount");
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        new ProfilePresenter(this).getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile profile) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile", profile);
                    Intent intent = new Intent(MainActivityV4.this, RapidDeploymentHostActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailedGetAccountInfo(String errorMsg) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(MainActivityV4.this, "", errorMsg, true, () -> {

                    });
                }
            }

            @Override
            public void onSessionExpired() {
                Log.d(TAG, "onSessionExpired: refreshing token!");
                refreshTokenOpenOnDemand();
            }
        });
    }

    /**
     * On success, hides the dialog and retries getAccount. On failure, shows the message. If the
     * message is exactly "User not found", the dialog's callback also opens the shift host without
     * a profile.
     */
    private void refreshTokenOpenOnDemand(){
        new ShiftPresenter(this).refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                if(!isFinishing()){
                    Commons.hideProgressDialog();
                    getAccount();
                }
            }

            @Override
            public void onFailedRefreshToken(String errorMessage) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(MainActivityV4.this, "", errorMessage, true, () -> {
                        if(errorMessage.equals("User not found"))
                            startActivity(new Intent(MainActivityV4.this, RapidDeploymentHostActivity.class));
                    });
                }
            }
        });
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. Only RESULT_OK asks the job-list listener to refresh; other
     * results do nothing, and so does a missing listener.
     */
    private final ActivityResultLauncher<Intent> profileActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (onRefreshJobListListener != null)
                        onRefreshJobListListener.onRefreshJobList();
                }
            }
    );

    /**
     * Launched through the launcher so that a RESULT_OK from ProfileActivity can trigger the
     * job-list refresh.
     */
    public void openProfilePage(){
        Intent intent = new Intent(this, ProfileActivity.class);
        profileActivityResultLauncher.launch(intent);
    }

    private void getAboutMenuList() {
        // The open count is captured at request time, so both callbacks can compare it with the
        // current count when the reply arrives.
        final int open = drawerOpenCount;

        AppSettingsPresenter appSettingsPresenter = new AppSettingsPresenter();
        appSettingsPresenter.getAboutMenu(new AppSettingsPresenter.AboutMenuListener() {
            @Override
            public void onSuccessGetAboutMenu(List<AboutMenu> aboutMenu) {
                // Responses that arrive after the drawer has closed, or closed and opened again,
                // are dropped. The list has been emptied on close, and the next open rebuilds it
                // from scratch, so late rows would be appended out of order.
                if(!isFinishing() && binding.drawerLayout.isOpen() && open == drawerOpenCount)
                    initAboutMenuList(aboutMenu);
            }

            @Override
            public void onFailedGetAboutMenu(String message) {
                if(!isFinishing() && binding.drawerLayout.isOpen() && open == drawerOpenCount) {
                    Log.d(TAG, "getAboutMenu: " + message);
                    // After a failure the chain still continues, so Language and Help are added
                    // and the menu is shown, just without server About rows.
                    callRequestStaffPresenter();
                }
            }
        });
    }

    /**
     * Splits the server items. Items flagged with isSubMenu 1 go under one About Us parent. Every
     * other item becomes its own parent row with the server's name, icon URL and website, and is
     * announced to the adapter as it is added. The About Us parent is appended after all of them,
     * which places it after the standalone server rows.
     */
    private void initAboutMenuList(List<AboutMenu> aboutMenuList){
        List<AboutMenu> subList       = new ArrayList<>();
        ArrayList<AboutMenu> subMenuList = new ArrayList<>();

        if(aboutMenuList != null && aboutMenuList.size() > 0){

            for(AboutMenu aboutMenu : aboutMenuList){
                if(aboutMenu.getIsSubMenu() == 1){
                    subList.add(aboutMenu);
                }else{
                    MenuTitles menuTitles = new MenuTitles(aboutMenu.getMenuName(), null, aboutMenu.getIconUrl(), subMenuList);
                    menuTitles.setWebUrl(aboutMenu.getWebsiteAddress());
                    menuTitlesList.add(menuTitles);
                    menuListAdapter.notifyParentInserted(menuTitlesList.size() - 1);
                }
            }

            if(subList.size() > 0){
                // Turns off the default About Us row, so callRequestStaffPresenter adds no
                // office-website row and onSelectMenu treats About Us as a parent with sub-items.
                hasDefaultAboutMenu = false;
                MenuTitles aboutMenuTitle = new MenuTitles(getString(R.string.about_us), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_about_us, null), null, subList);
                menuTitlesList.add(aboutMenuTitle);
            }
        }
        // Announces the last row, which is the new About Us parent when sub-items exist. The chain
        // then continues to the staff-request step.
        menuListAdapter.notifyParentInserted(menuTitlesList.size() - 1);
        callRequestStaffPresenter();
    }

    /**
     * Captures the open count, adds the default About Us row when it is still the default and the
     * saved office URL is non-empty, then requests job-submission settings with the user's email.
     * Both outcomes append Language and Help last and call updateDrawerCounter. The drawer is
     * therefore revealed only when this final reply returns while the same open is still active.
     */
    private void callRequestStaffPresenter(){
        final int open = drawerOpenCount;

        if(pref.contains("SELECTED_OFFICE_WEBSITE_URL") && hasDefaultAboutMenu){
            String companyAboutUrl = pref.getString("SELECTED_OFFICE_WEBSITE_URL");

            Log.d(TAG, "companyAboutUrl: " + companyAboutUrl);

            if(companyAboutUrl != null && !companyAboutUrl.isEmpty()){
                hasDefaultAboutMenu = true;
                MenuTitles aboutUs = new MenuTitles(getString(R.string.about_us), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_about_us, null), null, new ArrayList<>());
                menuTitlesList.add(aboutUs);
            }
        }

        menuListAdapter.notifyParentInserted(menuTitlesList.size() - 1);

        User user = AppController.getInstance().getDBAccess().getUser();

        new JobSubmissionPresenter().getJobSubmissionSettings(this, user.getEmail(), new JobSubmissionPresenter.OnJobSubmissionListener() {
            @Override
            public void onSuccessGetJobSubmission(JobSubmission jobSubmissionJsonObj, String webUrl) {
                if(!isFinishing() && binding.drawerLayout.isOpen() && open == drawerOpenCount) {
                    // The request-staff row appears only when the server asks for it, uses the
                    // server's name and carries its web URL. It falls to onSelectMenu's web-link
                    // branch unless its name matches a built-in title.
                    if(jobSubmissionJsonObj.isShowBtn()){
                        MenuTitles requestStaffMenu = new MenuTitles(jobSubmissionJsonObj.getMenuName(),
                                ContextCompat.getDrawable(MainActivityV4.this, R.drawable.ic_about_us), null, new ArrayList<>());
                        requestStaffMenu.setWebUrl(webUrl);
                        menuTitlesList.add(requestStaffMenu);
                    }

                    menuTitlesList.add(language);
                    menuTitlesList.add(helpWalkThrough);

                    updateDrawerCounter();
                }
            }

            @Override
            public void onFailedGetJobSubmission(String message) {
                if(!isFinishing() && binding.drawerLayout.isOpen() && open == drawerOpenCount) {
                    menuTitlesList.add(language);
                    menuTitlesList.add(helpWalkThrough);
                    updateDrawerCounter();
                }
            }
        });
    }

    private void getMenuCounters(){
        // The callback writes the keyword count into Alerts (Jobs child 1) and the match count
        // into Matches (Jobs child 2), after a full data refresh. Unlike the earlier steps, it
        // checks only that the drawer is open, not which open it belongs to.
        new MenuCountersPresenter(this, user, (keywordCount, matchesCount) -> {
            if(!isFinishing() && binding.drawerLayout.isOpen()) {
                menuListAdapter.notifyParentDataSetChanged(true);
                updateCounterOnBackground(1, 1, keywordCount);
                updateCounterOnBackground(1, 2, matchesCount);
                Log.d(TAG, "keyword count: " + keywordCount);
                Log.d(TAG, "matchJob count: " + matchesCount);
            }
        });
    }

    /**
     * The last step of the rebuild chain: it shows the social row if allowed, swaps the spinner
     * for the list, refreshes every row and then requests the counters.
     */
    private void updateDrawerCounter(){
        binding.llSocialMedia.setVisibility(isShowSocialMedia ? View.VISIBLE : View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        binding.rvMenus.setVisibility(View.VISIBLE);

        menuListAdapter.notifyParentDataSetChanged(true);

        getMenuCounters();
    }

    /**
     * The drawer state is checked at call time, and the write itself is posted to the UI thread.
     * The shown callers pass only parentPosition 1, the Jobs row, whose children always include
     * List, Alerts and Matches from initMenuList.
     */
    private void updateCounterOnBackground(final int parentPosition, final int childPosition, final int counter){
        if(binding.drawerLayout.isDrawerOpen(GravityCompat.START)){
            runOnUiThread(() -> {
                if (parentPosition == 1) {
                    List<AboutMenu> subMenuList = menuTitlesList.get(parentPosition).getChildList();
                    if(subMenuList.size() > 0){
                        subMenuList.get(childPosition).setCount(counter);
                        if(menuListAdapter != null)
                            menuListAdapter.notifyChildChanged(parentPosition, childPosition);
                    }
                }else {
                    if(menuTitlesList.size() > 0){
                        menuTitlesList.get(parentPosition).setCounter(counter);
                        if(menuListAdapter != null)
                            menuListAdapter.notifyItemChanged(parentPosition);
                    }
                }
            });
        }
    }

    /**
     * A RESULT_OK carrying "help_type" opens the matching screen with "is_help" set and the type
     * attached. "apply_job" and "refer_job" open the job list, and "add_keyword" opens alerts. Any
     * other value, a missing extra or a non-OK result does nothing.
     */
    private final ActivityResultLauncher<Intent> helpActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if(result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();

                            if (data != null && data.hasExtra("help_type")) {
                                String helpType = data.getStringExtra("help_type");
                                Bundle args = new Bundle();
                                args.putBoolean("is_help", true);
                                args.putString("help_type", helpType);

                                switch (helpType) {
                                    case "apply_job":
                                    case "refer_job":
                                        Log.d(TAG, "Opening help for apply now");
                                        navController.navigate(R.id.job_list_fragment, args);
                                        break;

                                    case "add_keyword":
                                        navController.navigate(R.id.job_alert_fragment, args);
                                        break;
                                }
                            }
                        }
                    });

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When the app is not visible, the extras are handed to SplashActivity and this activity
        // finishes, so notification data goes through the splash flow. Otherwise the
        // "notification_type" extra picks a screen, and an unknown type does nothing.
        if(!AppController.isActivityVisible()) {
            Log.d(TAG, "Activity Not Visible: ");
            Intent splashIntent = new Intent(this, SplashActivity.class);
            if (intent.getExtras() != null) {
                Log.d(TAG, "onNewIntent: Has Extras");
                splashIntent.putExtras(intent.getExtras());
            }
            startActivity(splashIntent);
            finish();
        } else {
            Log.d(TAG, "Activity VISIBLE");

            // open the screen matching the notification type
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("notification_type")) {
                String notificationType = bundle.getString("notification_type");
                if (notificationType != null) {
                    Log.d(TAG, notificationType);
                    switch (notificationType) {
                        case "show_joblist":
                            navController.navigate(R.id.job_list_fragment);
                            break;

                        case "show_resources":
                            startActivity(new Intent(this, CareerResourcesActivity.class));
                            break;

                        case "show_link":
                            Intent webIntent = new Intent(this, WebViewActivity.class);
                            webIntent.putExtra("web_url", bundle.getString("notification_url"));
                            startActivity(webIntent);
                            break;

                        case "application_status":
                            startActivity(new Intent(this, ApplicationStatusActivity.class));
                            break;

                        case "new_matches":
                            Bundle args = new Bundle();
                            navController.navigate(R.id.job_matches_fragment, args);
                            break;

                        case "show_messages":
                            startActivity(new Intent(MainActivityV4.this, ChatActivity.class));
                            break;

                        case "open_profile":
                            // A true "is_non_on_demand_client" opens ProfileActivity through the
                            // result launcher. False or missing takes the first profile value from
                            // the ViewModel and opens the shift host in profile mode with it.
                            boolean isShowJoblist = AppController.getInstance().preferenceHelper.getBoolean("is_non_on_demand_client");
                            Log.d(TAG, "Opening profile page isShowJobList: " + isShowJoblist);
                            if(isShowJoblist){
                                openProfilePage();
                            }else{
                                LiveDataUtil.observeOnce(profileViewModel.getUserProfile(), profile -> {
                                    Intent profileIntent = new Intent(this, RapidDeploymentHostActivity.class);
                                    profileIntent.putExtra("user_profile", profile);
                                    profileIntent.putExtra("is_profile_page", true);
                                    startActivity(profileIntent);
                                });
                            }
                            break;
                        // Both shift notifications fetch the on-demand account first. The flag
                        // tells the shift host whether to handle an assignment or a newly posted
                        // shift.
                        case "assign_shift":
                            String shiftId = bundle.getString("shift_id");
                            getOnDemandAccount(shiftId, false);
                            break;
                        case "new_shift":
                            String newShiftId = bundle.getString("shift_id");
                            getOnDemandAccount(newShiftId, true);
                            break;

                        case "onboarding":
                            startActivity(new Intent(MainActivityV4.this, OnBoardingHostActivity.class));
                            break;

                        case "timekeeping":
                            openTimeSheetActivity();
                            break;

                        case "timesheet":
                            String id = bundle.getString("time_sheet_id");
                            getTimeSheetDataOnly(id);
                            break;

                        case "new_chat":
                            startActivity(new Intent(MainActivityV4.this, ChatActivity.class));
                            break;

                    }
                }

            }
        }
    }

    /**
     * Like getAccount, but it also passes the notification's shift id and mode to the shift host.
     * An expired session refreshes the token and retries with the same arguments. A failure shows
     * the message in an alert.
     */
    private void getOnDemandAccount(String shiftId, boolean isNewShiftNotification){
        Log.d(TAG, "getAccount");
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        new ProfilePresenter(this).getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile profile) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile", profile);

                    Intent intent = new Intent(MainActivityV4.this, RapidDeploymentHostActivity.class);
                    intent.putExtra("shift_id", shiftId);

                    // "shift_id" is always added, even when null. "assign_shift" marks an
                    // assignment, and "is_new_shift" is set only for a new shift that has a
                    // non-null id.
                    if(!isNewShiftNotification){
                        intent.putExtra("assign_shift", true);
                    }else{
                        if(shiftId != null)
                            intent.putExtra("is_new_shift", true);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailedGetAccountInfo(String errorMsg) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(MainActivityV4.this, "", errorMsg, true, () -> {

                    });
                }
            }

            @Override
            public void onSessionExpired() {
                Log.d(TAG, "onSessionExpired: refreshing token!");
                refreshTokenOpenOnDemand(shiftId, isNewShiftNotification);
            }
        });
    }

    /**
     * Same as the no-argument overload, except that a successful refresh retries
     * getOnDemandAccount with the original shift id and mode.
     */
    private void refreshTokenOpenOnDemand(String shiftId, boolean isNewShiftNotification){
        new ShiftPresenter(this).refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                if(!isFinishing()){
                    Commons.hideProgressDialog();
                    getOnDemandAccount(shiftId, isNewShiftNotification);
                }
            }

            @Override
            public void onFailedRefreshToken(String errorMessage) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(MainActivityV4.this, "", errorMessage, true, () -> {
                        if(errorMessage.equals("User not found"))
                            startActivity(new Intent(MainActivityV4.this, RapidDeploymentHostActivity.class));
                    });
                }
            }
        });
    }

    /**
     * Fetches the current timesheet and opens TimeSheetActivity with it. A null result only hides
     * the dialog, and a failure shows its message in an alert.
     */
    private void openTimeSheetActivity() {
        Commons.showProgressDialog(this, getString(R.string.please_wait));

        new TimeSheetPresenter(this).getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet timeSheet) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    if(timeSheet != null) {
                        Intent timeSheetIntent = new Intent(MainActivityV4.this, TimeSheetActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("time_sheet", timeSheet);
                        timeSheetIntent.putExtras(bundle);
                        startActivity(timeSheetIntent);
                    }
                }
            }

            @Override
            public void onFailedGetTimeRecord(String errorMessage) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(MainActivityV4.this, "", errorMessage, true, () -> {

                    });
                }
            }
        });
    }

    /**
     * Opens TimeSheetActivity whether the fetch succeeds or fails. On failure a toast shows the
     * message, and the screen receives only the notification's id with a null timesheet.
     */
    private void getTimeSheetDataOnly(String timeSheetId){
        Commons.showProgressDialog(this, getString(R.string.please_wait));

        new TimeSheetPresenter(this).getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet timeSheet) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    redirectToTimeSheetAct(timeSheet, timeSheetId);
                }
            }

            @Override
            public void onFailedGetTimeRecord(String errorMessage) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    Toast.makeText(MainActivityV4.this, errorMessage, Toast.LENGTH_LONG).show();
                    redirectToTimeSheetAct(null, timeSheetId);
                }
            }
        });
    }

    /**
     * The id and the timesheet go in as separate extras, so either may be null without affecting
     * the other.
     */
    private void redirectToTimeSheetAct(TimeSheet timeSheet, String timeSheetId){
        Intent timeSheetIntent = new Intent(MainActivityV4.this, TimeSheetActivity.class);
        Bundle bundle = new Bundle();
        timeSheetIntent.putExtra("time_sheet_id", timeSheetId);
        bundle.putSerializable("time_sheet", timeSheet);
        timeSheetIntent.putExtras(bundle);
        startActivity(timeSheetIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls run on every resume, including the first one right after onCreate.
        callAppSettingPresenter();
        registerUserTopicByJobPosition();
    }

    /**
     * Subscribes to one push topic per job position of the on-demand account. It runs only when a
     * user id is stored and the saved flag is still false.
     */
    private void registerUserTopicByJobPosition() {
        String userId = PreferenceHelper.getInstance(this).getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id");
        boolean isUserRegisteredToPositionTopic = PreferenceHelper.getInstance(this).getBoolean("com.lanletia.sourceologyisUserRegisteredToPositionTopic");

        Log.d(TAG, "isUserRegisteredToPositionTopic: " + isUserRegisteredToPositionTopic);

        if(userId != null && !userId.isEmpty() && !isUserRegisteredToPositionTopic){
            Log.d(TAG, "Registering job position topic.");
            new ProfilePresenter(this).getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
                @Override
                public void onSuccessGetAccountInfo(Profile profile) {
                    // The flag is saved before subscribing and whatever the subscription results,
                    // so topics are subscribed once per flag. A failed or expired account call
                    // leaves the flag unset, and the next resume tries again.
                    PreferenceHelper.getInstance(MainActivityV4.this).save("com.lanletia.sourceologyisUserRegisteredToPositionTopic", true);
                    Log.d(TAG, "job position count: " + (profile.getJobPositions() != null ? profile.getJobPositions().size() : 0));
                    if(profile.getJobPositions() != null && profile.getJobPositions().size() > 0){
                        for(JobTitle jobTitle : profile.getJobPositions()){
                            // Topic names are the job id plus "-android"; for example, id 42 gives
                            // "42-android".
                            String topic = jobTitle.getJobId() + "-android";
                            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                                    .addOnCompleteListener(task -> {
                                        Log.d(TAG, "Successfully subscribe to job position " + jobTitle.getTitle() + ": " + topic);
                                    });
                        }
                    }
                }

                @Override
                public void onFailedGetAccountInfo(String errorMsg) {
                }

                @Override
                public void onSessionExpired() {
                }
            });
        }
    }

    /**
     * Fetches app settings and passes them to onGetAppSettingListener. It then uploads the
     * profile, but only while that listener is set. When on demand is off and the job list is on,
     * the member is fetched from the server first. Otherwise the profile and the custom-field
     * answers come from the ViewModel.
     */
    public void callAppSettingPresenter(){
        new AppSettingsPresenter().getSettings(this, new AppSettingsPresenter.OnGetAppSettingsListener() {
            @Override
            public void onSuccessGetAppSettings(AppSettingsResponse result) {
                if(!isFinishing() && onGetAppSettingListener != null){
                    onGetAppSettingListener.onSuccessGetAppSetting(result);
                    if (!result.isShowOnDemand() && result.isShowJobList()) {
                        callProfileSettingPresenter();
                    } else {
                        // Takes the first profile value and then the first custom-answers value,
                        // each observed once, before building the upload.
                        LiveDataUtil.observeOnce(MainActivityV4.instance.profileViewModel.getUserProfile(), userProfile -> {
                            LiveDataUtil.observeOnce(MainActivityV4.this.profileViewModel.getCustomFieldAnswers(), customFields -> {
                                String usersMetaJSON = null;
                                if (customFields != null && customFields.size() > 0) {

                                    // Maps each field's slug to its answer and skips null answers;
                                    // a repeated slug keeps the last answer. An empty or null
                                    // answer list leaves usersMetaJSON null, so no users_meta key
                                    // is sent.
                                    HashMap<String, String> userMeta = new HashMap<>();
                                    for (ProfileSettingsField profileSettingsField : customFields) {
                                        if (profileSettingsField.getAnswer() != null)
                                            userMeta.put(profileSettingsField.getSlug(), profileSettingsField.getAnswer());
                                    }

                                    JSONObject usersMetaObj = new JSONObject(userMeta);
                                    usersMetaJSON = usersMetaObj.toString();
                                }
                                initUpdatingProfile(userProfile, usersMetaJSON);
                            });
                        });
                    }
                }
            }

            @Override
            public void onFailedGetAppSettings(String message) {
                if(!isFinishing() && onGetAppSettingListener != null) {
                    onGetAppSettingListener.onFailedGetAppSetting();
                }
            }
        });
    }
}
