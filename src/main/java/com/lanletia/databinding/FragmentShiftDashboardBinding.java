/*
 * Gives the shift dashboard its empty-state text and its two lists, job offers and available
 * shifts, all found by id when bind runs.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;

public class FragmentShiftDashboardBinding extends PlainBinding {
    public final TextView tvNoShifts;
    /**
     * Both lists start without adapters.
     */
    public final RecyclerView rvJobOffers, rvAvailableShifts;

    private FragmentShiftDashboardBinding(View root) {
        super(root);
        tvNoShifts = root.findViewById(R.id.tv_no_shifts);
        rvJobOffers = root.findViewById(R.id.rv_job_offers);
        rvAvailableShifts = root.findViewById(R.id.rv_available_shifts);
    }

    public static FragmentShiftDashboardBinding bind(View view) {
        return new FragmentShiftDashboardBinding(view);
    }
}
