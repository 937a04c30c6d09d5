// Stand-in for the expandable RecyclerView library's ExpandableRecyclerAdapter, on androidx
// RecyclerView: parents and the children of expanded parents shown as one flat list.
package com.bignerdranch.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder<P, C>, CVH extends ChildViewHolder<C>>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;

    public interface ExpandCollapseListener {
        void onParentExpanded(int parentPosition);

        void onParentCollapsed(int parentPosition);
    }

    /** One shown row; childPosition is -1 for a parent row. */
    private static class Row {
        final int parentPosition;
        final int childPosition;
        final Object item;

        Row(int parentPosition, int childPosition, Object item) {
            this.parentPosition = parentPosition;
            this.childPosition = childPosition;
            this.item = item;
        }
    }

    private final List<P> parentList;
    private final Map<P, Boolean> expansion = new IdentityHashMap<>();
    private final List<Row> rows = new ArrayList<>();
    private final List<RecyclerView> recyclerViews = new ArrayList<>();
    private ExpandCollapseListener expandCollapseListener;

    public ExpandableRecyclerAdapter(List<P> parentList) {
        this.parentList = parentList;
        rebuild();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        expandCollapseListener = listener;
    }

    /** The parent list was changed as a whole; expanded parents that remain stay expanded if asked. */
    public void notifyParentDataSetChanged(boolean preserveExpansionState) {
        if (!preserveExpansionState) expansion.clear();
        rebuild();
        notifyDataSetChanged();
    }

    /** The parent now at parentPosition was added to the list. */
    public void notifyParentInserted(int parentPosition) {
        int before = rows.size();
        rebuild();
        int added = rows.size() - before;
        // Firebase-free of the library's exact range notice: when the rows added do not equal the
        // new parent's rows, this stub falls back to a full refresh.
        if (parentPosition >= 0 && parentPosition < parentList.size() && added == rowCount(parentPosition)) {
            notifyItemRangeInserted(rowOf(parentPosition), added);
        } else {
            notifyDataSetChanged();
        }
    }

    public void notifyChildChanged(int parentPosition, int childPosition) {
        if (isExpanded(parentPosition)) notifyItemChanged(rowOf(parentPosition) + 1 + childPosition);
    }

    public void expandParent(int parentPosition) {
        if (parentPosition < 0 || isExpanded(parentPosition)) return;
        expansion.put(parentList.get(parentPosition), true);
        rebuild();
        int row = rowOf(parentPosition);
        toggled(row, true);
        notifyItemRangeInserted(row + 1, rowCount(parentPosition) - 1);
        if (expandCollapseListener != null) expandCollapseListener.onParentExpanded(parentPosition);
    }

    public void collapseParent(int parentPosition) {
        if (parentPosition < 0 || !isExpanded(parentPosition)) return;
        int children = rowCount(parentPosition) - 1;
        expansion.put(parentList.get(parentPosition), false);
        rebuild();
        int row = rowOf(parentPosition);
        toggled(row, false);
        notifyItemRangeRemoved(row + 1, children);
        if (expandCollapseListener != null) expandCollapseListener.onParentCollapsed(parentPosition);
    }

    private boolean isExpanded(int parentPosition) {
        return Boolean.TRUE.equals(expansion.get(parentList.get(parentPosition)));
    }

    private void toggled(int row, boolean expanded) {
        for (RecyclerView recyclerView : recyclerViews) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(row);
            if (holder instanceof ParentViewHolder) {
                ((ParentViewHolder<?, ?>) holder).setExpanded(expanded);
                ((ParentViewHolder<?, ?>) holder).onExpansionToggled(expanded);
            }
        }
    }

    /** Lays the parents and the children of expanded ones out again; new parents get their initial state. */
    private void rebuild() {
        Map<P, Boolean> kept = new IdentityHashMap<>();
        rows.clear();
        for (int p = 0; p < parentList.size(); p++) {
            P parent = parentList.get(p);
            Boolean expanded = expansion.get(parent);
            if (expanded == null) expanded = parent.isInitiallyExpanded();
            kept.put(parent, expanded);
            rows.add(new Row(p, -1, parent));
            List<C> children = parent.getChildList();
            if (expanded && children != null) {
                for (int c = 0; c < children.size(); c++) rows.add(new Row(p, c, children.get(c)));
            }
        }
        expansion.clear();
        expansion.putAll(kept);
    }

    private int rowOf(int parentPosition) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).parentPosition == parentPosition) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    private int rowCount(int parentPosition) {
        int count = 0;
        for (Row row : rows) {
            if (row.parentPosition == parentPosition) count++;
        }
        return count;
    }

    int parentPositionOf(int row) {
        return row < 0 || row >= rows.size() ? RecyclerView.NO_POSITION : rows.get(row).parentPosition;
    }

    int childPositionOf(int row) {
        return row < 0 || row >= rows.size() ? RecyclerView.NO_POSITION : rows.get(row).childPosition;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is fixed at 0 or 1 here, while the library asks the overridable
        // getParentViewType and getChildViewType, so several parent or child layouts are not
        // possible.
        return rows.get(position).childPosition < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_CHILD) {
            CVH holder = onCreateChildViewHolder(viewGroup, viewType);
            holder.adapter = this;
            return holder;
        }
        PVH holder = onCreateParentViewHolder(viewGroup, viewType);
        holder.adapter = this;
        if (holder.shouldItemViewClickToggleExpansion()) {
            holder.itemView.setOnClickListener(v -> {
                if (holder.isExpanded()) holder.collapseView();
                else holder.expandView();
            });
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        if (row.childPosition < 0) {
            PVH parentHolder = (PVH) holder;
            parentHolder.parent = (P) row.item;
            parentHolder.setExpanded(Boolean.TRUE.equals(expansion.get(row.item)));
            onBindParentViewHolder(parentHolder, row.parentPosition, (P) row.item);
        } else {
            CVH childHolder = (CVH) holder;
            childHolder.child = (C) row.item;
            onBindChildViewHolder(childHolder, row.parentPosition, row.childPosition, (C) row.item);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerViews.add(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerViews.remove(recyclerView);
    }
}
