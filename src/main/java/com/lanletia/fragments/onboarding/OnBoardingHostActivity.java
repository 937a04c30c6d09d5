/*
 * Lists each onboarding packet as its name over a count of forms left, loaded through
 * OnBoardingPresenter in onCreate and again whenever onBoardingStatusListener fires. The static
 * _instance points to the live activity between onCreate and onDestroy, so outside code can reach
 * that listener. A success and a failure both draw into the content view.
 */
package com.lanletia.fragments.onboarding;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.R;
import com.lanletia.adapters.TextRows;
import com.lanletia.fragments.onboarding.presenter.OnBoardingPresenter;
import com.lanletia.fragments.onboarding.presenter.OnBoardingResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's onboarding packets with the forms left in each. A push about a new onboarding status
 * reloads them through _instance.onBoardingStatusListener.
 */
public class OnBoardingHostActivity extends AppCompatActivity {

    public interface OnBoardingStatusListener {
        void onRefreshOnBoarding();
    }

    public static OnBoardingHostActivity _instance;
    /**
     * Defaults to loadPackets, so a refresh reruns the whole request and redraws the list.
     */
    public OnBoardingStatusListener onBoardingStatusListener = this::loadPackets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.onboarding);
        _instance = this;
        loadPackets();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer activity is not unset when an older one
        // is destroyed.
        if (_instance == this)
            _instance = null;
        super.onDestroy();
    }

    private void loadPackets() {
        new OnBoardingPresenter(this).getOnBoarding(new OnBoardingPresenter.GetOnBoardingListener() {
            @Override
            public void onSuccessGetOnBoarding(OnBoardingResponse response) {
                List<String> rows = new ArrayList<>();
                // A null packet list shows as no rows instead of failing.
                if (response.getPackets() != null) {
                    for (OnBoardingResponse.Packet packet : response.getPackets())
                        rows.add(packet.getName() + "\n" + getString(R.string.forms_to_complete, packet.getActiveForms()));
                }
                TextRows.show(findViewById(android.R.id.content), rows);
            }

            @Override
            public void onFailedGetOnBoarding(String errorMessage) {
                TextRows.showError(findViewById(android.R.id.content), errorMessage);
            }
        });
    }
}
