/*
 * Binds each Shift to a row whose title line holds title and location and whose detail line holds
 * the start and end date and time. The listener fixed at construction decides the buttons: with
 * null, accept and decline are hidden; otherwise each tap reports the row's shift with true for
 * accept or false for decline.
 */
package com.lanletia.fragments.rapid_deployment.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.Shift;

import java.util.List;

/** Shift rows; with a listener each row offers accept and decline. */
public class ShiftAdapter extends RecyclerView.Adapter<ShiftAdapter.Holder> {

    public interface OnAcceptDeclineListener {
        void onAcceptDecline(Shift shift, boolean isAccept);
    }

    /**
     * Held by reference, not copied, so the owner can refill it and call notifyDataSetChanged to
     * redraw.
     */
    private final List<Shift> shifts;
    private final OnAcceptDeclineListener listener;

    public ShiftAdapter(List<Shift> shifts, OnAcceptDeclineListener listener) {
        this.shifts = shifts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shift, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        Shift shift = shifts.get(position);
        h.tvTitle.setText(shift.getTitle() + " - " + shift.getLocation());
        h.tvDetail.setText(shift.getStartDate() + " " + shift.getStartTime() + " - " + shift.getEndDate() + " " + shift.getEndTime());
        // Visibility is set on every bind because RecyclerView reuses holders across positions.
        h.btnAccept.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        h.btnDecline.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        // Each lambda captures the shift bound here, so a tap reports whichever shift was bound to
        // the holder last.
        h.btnAccept.setOnClickListener(v -> listener.onAcceptDecline(shift, true));
        h.btnDecline.setOnClickListener(v -> listener.onAcceptDecline(shift, false));
    }

    @Override
    public int getItemCount() {
        return shifts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvTitle, tvDetail;
        final Button btnAccept, btnDecline;

        Holder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tv_title);
            tvDetail = v.findViewById(R.id.tv_detail);
            btnAccept = v.findViewById(R.id.btn_accept);
            btnDecline = v.findViewById(R.id.btn_decline);
        }
    }
}
