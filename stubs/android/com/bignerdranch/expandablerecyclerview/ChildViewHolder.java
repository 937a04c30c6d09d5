// Stand-in for the expandable RecyclerView library's ChildViewHolder (on androidx RecyclerView).
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder<C> extends RecyclerView.ViewHolder {
    ExpandableRecyclerAdapter<?, C, ?, ?> adapter;
    C child;

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    public C getChild() {
        return child;
    }

    public int getParentAdapterPosition() {
        return adapter == null ? RecyclerView.NO_POSITION : adapter.parentPositionOf(getAdapterPosition());
    }

    public int getChildAdapterPosition() {
        return adapter == null ? RecyclerView.NO_POSITION : adapter.childPositionOf(getAdapterPosition());
    }
}
