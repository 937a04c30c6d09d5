/*
 * Draws a fixed number of page dots set once in the constructor; each bound position gets the
 * selected drawable only when it equals the stored selected index, and the unselected one
 * otherwise.
 */
package com.lanletia.fragments.dashboard_v4;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;

/**
 * One dot per page of the notification carousel; the selected page's dot is highlighted.
 */
public class NotificationIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int pages;
    /**
     * Defaults to 0, so the first dot is highlighted until setSelected is called.
     */
    private int selected;

    public NotificationIndicatorAdapter(int pages) {
        this.pages = pages;
    }

    /**
     * Only stores the index; the dots change once the caller has them rebound, e.g. with
     * notifyDataSetChanged.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_page_dot, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(position == selected ? R.drawable.dot_selected
                : R.drawable.dot_unselected);
    }

    @Override
    public int getItemCount() {
        return pages;
    }
}
