/*
 * RecyclerView adapter over a caller-owned list of JobTitle rows, each bound from
 * item_job_position. A row with a null job id is drawn as the add row, with a localized label and
 * no remove button; other rows show their title and a remove button. Taps go to one listener with
 * an action code, and since the adapter never edits items, the caller changes the list and
 * notifies the adapter.
 */
package com.lanletia.fragments.rapid_deployment.profile.job_title;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;

import java.util.ArrayList;

/**
 * The profile's job positions. A title without a job id is the add row (action 1); the remove
 * button of a position gives action 2.
 */
public class ProfileJobPositionAdapter extends RecyclerView.Adapter<ProfileJobPositionAdapter.Holder> {

    public interface OnJobPositionListener {
        void onAction(JobTitle item, int pos, int action);
    }

    private final ArrayList<JobTitle> items;
    private final OnJobPositionListener listener;

    public ProfileJobPositionAdapter(ArrayList<JobTitle> items, OnJobPositionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_position, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        JobTitle item = items.get(position);
        // Click listeners are set again on every bind, so a recycled holder never keeps the
        // previous item's behaviour.
        boolean isAddRow = item.getJobId() == null;
        h.tvTitle.setText(isAddRow ? h.itemView.getContext().getString(R.string.add_job_position) : item.getTitle());
        h.tvRemove.setVisibility(isAddRow ? View.GONE : View.VISIBLE);
        h.tvTitle.setOnClickListener(v -> {
            // The position is read when the click happens, not when the row is bound, so it stays
            // current after inserts or removals; it can be NO_POSITION while a layout change is
            // pending.
            if (isAddRow) listener.onAction(item, h.getAdapterPosition(), 1);
        });
        h.tvRemove.setOnClickListener(v -> listener.onAction(item, h.getAdapterPosition(), 2));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvTitle, tvRemove;

        Holder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tv_title);
            tvRemove = v.findViewById(R.id.tv_remove);
        }
    }
}
