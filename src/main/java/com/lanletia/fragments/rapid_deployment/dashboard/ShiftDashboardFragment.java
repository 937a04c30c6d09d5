/*
 * Shows two lists, available shifts and job offers, each in a list owned by the fragment and drawn
 * by its own ShiftAdapter; only the offers get accept and decline. load requests both through
 * ShiftPresenter and refills each list with show. It runs when the view is created, after an
 * accept or decline succeeds, and on every shift push while the view exists. The host's static
 * instance supplies the profile for the available-shifts query and the shift id that filters the
 * offers.
 */
package com.lanletia.fragments.rapid_deployment.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.databinding.FragmentShiftDashboardBinding;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.Commons;

import java.util.ArrayList;
import java.util.List;

/**
 * The shifts dashboard: the profile's available shifts and the user's job offers, which can be
 * accepted or declined. Opened with a shift id, only that shift's offer is listed.
 */
public class ShiftDashboardFragment extends Fragment {

    private FragmentShiftDashboardBinding b;
    /**
     * Taken from the inflated root, so presenters, adapters and dialogs share one context.
     */
    private Context context;
    /**
     * Handed to the adapters once; show clears and refills them in place so the adapters keep the
     * same references.
     */
    private final List<Shift> availableShifts = new ArrayList<>();
    private final List<Shift> jobOffers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_shift_dashboard, container, false);
        context = b.getRoot().getContext();
        return b.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RapidDeploymentHostActivity.instance.hideButtons();
        b.rvAvailableShifts.setLayoutManager(new LinearLayoutManager(context));
        b.rvAvailableShifts.setAdapter(new ShiftAdapter(availableShifts, null));
        b.rvJobOffers.setLayoutManager(new LinearLayoutManager(context));
        b.rvJobOffers.setAdapter(new ShiftAdapter(jobOffers, this::acceptDecline));
        // A single static slot, replaced here and cleared in onDestroyView; the reload is posted
        // to the UI thread, where the views are touched.
        LanleTiaMessagingService.onDemandPushNotificationListener = type -> {
            if (isAdded()) requireActivity().runOnUiThread(this::load);
        };
        load();
    }

    private void load() {
        ShiftPresenter presenter = new ShiftPresenter(context);
        Profile profile = RapidDeploymentHostActivity.instance.profile;
        // Without a profile the available-shifts request is skipped and only offers load.
        if (profile != null) {
            presenter.getAvailableShift(profile.getJobPositions(), profile.getIndustry(), new ShiftPresenter.AvailableShiftListener() {
                @Override
                public void onSuccessGetAvailableShift(List<Shift> shiftList) {
                    if (isAdded()) show(availableShifts, shiftList, null);
                }

                @Override
                public void onFailedGetAvailableShift(String message) {
                    if (isAdded()) showMsg(message);
                }
            });
        }
        presenter.getJobOffers(new ShiftPresenter.JobOfferListener() {
            @Override
            public void onSuccessGetJobOffer(List<Shift> shiftList) {
                // Offers are filtered by the host's shift id, which is null unless the activity
                // got a "shift_id" extra.
                if (isAdded()) show(jobOffers, shiftList, RapidDeploymentHostActivity.instance.shiftId);
            }

            @Override
            public void onFailedGetJobOffer(String message) {
                if (isAdded()) showMsg(message);
            }
        });
    }

    /**
     * Replaces the contents of one list. With a filter id a shift stays if either its shift id or
     * its id matches, e.g. "42" keeps a shift whose getId is "42" even when getShiftID differs.
     * Both adapters are then notified, and the empty message shows only when both lists are empty.
     */
    private void show(List<Shift> into, List<Shift> shifts, String onlyShiftId) {
        into.clear();
        // A null reply leaves the list empty.
        if (shifts != null) {
            for (Shift shift : shifts) {
                if (onlyShiftId == null || onlyShiftId.equals(shift.getShiftID()) || onlyShiftId.equals(shift.getId())) {
                    into.add(shift);
                }
            }
        }
        b.rvAvailableShifts.getAdapter().notifyDataSetChanged();
        b.rvJobOffers.getAdapter().notifyDataSetChanged();
        b.tvNoShifts.setVisibility(availableShifts.isEmpty() && jobOffers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A decline sends an empty reason. The main dashboard's listener hears the new status. */
    private void acceptDecline(Shift shift, boolean isAccept) {
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        new ShiftPresenter(context).acceptDeclineShift(true, isAccept ? null : "", shift, new ShiftPresenter.AcceptDeclineShiftListener() {
            @Override
            public void onSuccessAcceptDeclineShift(String message, int assignedShiftStatus) {
                // Hidden first, even if the fragment is gone, so the dialog never stays up.
                Commons.hideProgressDialog();
                // The main dashboard hears the new status even when this fragment is no longer
                // added, because that listener lives on MainActivityV4.
                if (MainActivityV4.instance != null && MainActivityV4.instance.acceptOnDemandJobOfferListener != null) {
                    MainActivityV4.instance.acceptOnDemandJobOfferListener.onAcceptJobOffer(assignedShiftStatus);
                }
                if (!isAdded()) return;
                showMsg(message);
                // Reloads both lists so they match the server after the accept or decline.
                load();
            }

            @Override
            public void onFailedAcceptDeclineShift(String errorMsg, String errorCode) {
                Commons.hideProgressDialog();
                if (isAdded()) showMsg(errorMsg);
            }
        });
    }

    private void showMsg(String msg) {
        Commons.displayMaterialAlertDialog(context, "", msg, true, () -> {
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so pushes that arrive after the view is gone no longer reach this fragment.
        LanleTiaMessagingService.onDemandPushNotificationListener = null;
    }
}
