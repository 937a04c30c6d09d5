// Stand-in for the expandable RecyclerView library's ParentViewHolder (on androidx RecyclerView).
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder<P extends Parent<C>, C> extends RecyclerView.ViewHolder {
    ExpandableRecyclerAdapter<P, C, ?, ?> adapter;
    P parent;
    private boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public P getParent() {
        return parent;
    }

    /** Position in the adapter's parent list, or RecyclerView.NO_POSITION. */
    public int getParentAdapterPosition() {
        return adapter == null ? RecyclerView.NO_POSITION : adapter.parentPositionOf(getAdapterPosition());
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Called after the parent's children were shown (true) or hidden (false). */
    public void onExpansionToggled(boolean expanded) {
    }

    /** When true, a tap on the row expands or collapses it. */
    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }

    protected void expandView() {
        adapter.expandParent(getParentAdapterPosition());
    }

    protected void collapseView() {
        adapter.collapseParent(getParentAdapterPosition());
    }
}
