/*
 * Lets the user choose a four-digit PIN: on save it checks the digits, writes them to preferences
 * under a fixed key and moves to the dashboard. On opening it hides the host's buttons and, if
 * given a "profile" argument, puts that profile on the host activity for the screens that follow.
 */
package com.lanletia.fragments.rapid_deployment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.lanletia.R;
import com.lanletia.databinding.FragmentRapidDeploymentPinBinding;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.helpers.PreferenceHelper;

/** Sets the 4-digit PIN that PinActivity asks for at app start, then opens the shifts dashboard. */
public class PinFragment extends Fragment {

    private FragmentRapidDeploymentPinBinding b;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_rapid_deployment_pin, container, false);
        return b.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the static host instance, which RapidDeploymentHostActivity sets in its onCreate.
        RapidDeploymentHostActivity.instance.hideButtons();
        if (getArguments() != null && getArguments().getSerializable("profile") != null) {
            RapidDeploymentHostActivity.instance.profile = (Profile) getArguments().getSerializable("profile");
        }
        b.btnSavePin.setOnClickListener(v -> {
            String pin = b.etPin.getText().toString();
            // Needs exactly four characters 0-9: "0123" passes, while "123" or "12345" gets an
            // error on the field and nothing is saved.
            if (!pin.matches("\\d{4}")) {
                b.etPin.setError(getString(R.string.pin_must_be_4_digits));
                return;
            }
            PreferenceHelper.getInstance(requireContext()).save("com.lanletia.sourceology_staff_up_app_rapid_deployment_pin", pin);
            Navigation.findNavController(view).navigate(R.id.action_pin_fragment_to_dashboard);
        });
    }
}
