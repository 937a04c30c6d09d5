/*
 * First screen of the rapid deployment profile flow. On view creation it may leave at once, based
 * on state held in the static RapidDeploymentHostActivity.instance and a PIN stored in
 * preferences. Otherwise it asks for an email, prefilled from the locally stored user, and checks
 * it with the rapid deployment ProfilePresenter. A complete existing profile goes to OTP entry and
 * anything else goes to the profile screen. The host activity must have set instance and its
 * fields before this fragment's view is created.
 */
package com.lanletia.fragments.rapid_deployment.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.databinding.FragmentRapidDeploymentEnterEmailBinding;
import com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;

public class EmailVerificationFragment extends Fragment {

    private FragmentRapidDeploymentEnterEmailBinding b;
    private static final String TAG = "EmailVerification";
    private Context context;
    private NavController navController;
    private boolean isProfilePageOnly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_rapid_deployment_enter_email, container, false);
        // The context is taken from the inflated view so that preferences, dialogs and the
        // presenter can use it later.
        context = b.getRoot().getContext();
        return b.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Navigation needs the view to be attached to a NavHost, which holds once onViewCreated
        // runs.
        navController = Navigation.findNavController(view);
        RapidDeploymentHostActivity.instance.hideButtons();

        isProfilePageOnly = RapidDeploymentHostActivity.instance.isProfilePageOnly;

        // In profile-only mode the user leaves here only if a user profile is already loaded;
        // otherwise the email form stays.
        if (isProfilePageOnly){
            if (RapidDeploymentHostActivity.instance.userProfile != null){
                navController.navigate(R.id.action_profile_only);
            }
        }else{
            Profile profile = RapidDeploymentHostActivity.instance.profile;
            String pin = PreferenceHelper.getInstance(context).
                    getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_pin");
            if (profile != null){
                // With a known profile, a non-empty stored PIN skips straight to the dashboard;
                // without one, the profile is passed on to set a PIN. A null profile keeps the
                // email form.
                if (pin != null && !pin.isEmpty()) {
                    navController.navigate(R.id.action_email_verification_fragment_to_dashboard);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile", profile);
                    navController.navigate(R.id.action_email_verification_fragment_to_pin_fragment, bundle);
                }
            }
        }



        String desc =  "to " + getString(R.string.app_name);
        b.tvDesc.setText(desc);

        // The check starts only on an explicit tap, even when the field is prefilled.
        b.btnContinue.setOnClickListener(v -> {
            checkUserProfile();
        });

        // Prefills the email only when a stored user with a non-empty email exists.
        if (AppController.getInstance().getDBAccess().getUser() != null){
            User user = AppController.getInstance().getDBAccess().getUser();
            if (user.getEmail() != null && !user.getEmail().isEmpty()){
                b.etEmail.setText(user.getEmail());
            }
        }
    }

    private void checkUserProfile() {
        // Only an empty field is rejected; whitespace or a malformed address still goes to the
        // server.
        if (b.etEmail.getText().toString().isEmpty()){
            b.etEmail.setError(getString(R.string.cannot_be_blank));
            b.etEmail.requestFocus();
        } else {
            String email = b.etEmail.getText().toString();
            Commons.showProgressDialog(context, getString(R.string.please_wait));
            ProfilePresenter presenter = new ProfilePresenter(context);
            presenter.checkProfile(email, new ProfilePresenter.OnCheckProfileListener() {
                @Override
                public void onProfileExist(boolean isProfileExist, boolean isProfileComplete, Profile profile, String msg) {
                    // The progress dialog shown before the request is hidden in both callbacks, so
                    // it cannot stay open after a reply.
                    Commons.hideProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("input_email", email);
                    bundle.putSerializable("profile", profile);

                    // Only an existing and complete profile goes to OTP. Every other case goes to
                    // the profile screen with the typed email and whatever profile was returned.
                    if (isProfileExist && isProfileComplete){
                        navController.navigate(R.id.action_email_verification_fragment_to_OTPFragment, bundle);
                    }else{
                        navController.navigate(R.id.action_email_verification_fragment_to_profile, bundle);
                    }
                }

                @Override
                public void onFailedCheckingProfile(String msg) {
                    Commons.hideProgressDialog();
                    // Shows the failure message with an empty title; the dismiss action does
                    // nothing, so the user stays on this screen to retry.
                    Commons.displayMaterialAlertDialog(context, "", msg, true, () -> {

                    });
                }
            });

        }
    }
}
