/*
 * Adapts a list of drawer titles, each with optional children, to the expandable RecyclerView
 * library. Parent rows show a title, an icon, an updates mark, a counter and an expand arrow;
 * child rows show a title, an icon and a counter. Taps go to one listener: parents by parent
 * position, children by position plus the child's web address and name. A parent with children
 * also expands or collapses when tapped. Both row types pick their icon the same way: a ready
 * drawable first, else an image URL loaded with a placeholder, else the default icon.
 */
package com.lanletia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.lanletia.R;
import com.lanletia.models.AboutMenu;
import com.lanletia.models.MenuTitles;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The drawer's rows: a row with children (Jobs, the server About group) opens and closes them on
 * tap; every tap is reported by its parent or child position.
 */
public class MenuListAdapter extends ExpandableRecyclerAdapter<MenuTitles, AboutMenu,
        MenuListAdapter.MenuViewHolder, MenuListAdapter.SubMenuViewHolder> {

    /**
     * Receives every row tap; the adapter does no navigation itself.
     */
    public interface OnSelectViewListener {
        void onSelectView(int position);

        /**
         * Child taps only, carrying the child's web address and title.
         */
        void onSelectAboutTitle(int position, String webUrl, String menuTitle);
    }

    private final Context context;
    private final OnSelectViewListener listener;

    /**
     * The titles are handed to the library superclass; the context is used only to inflate rows.
     */
    public MenuListAdapter(Context context, List<MenuTitles> menuTitles, OnSelectViewListener listener) {
        super(menuTitles);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateParentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_parent, parent, false));
    }

    @NonNull
    @Override
    public SubMenuViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_child, parent, false));
    }

    @Override
    public void onBindParentViewHolder(@NonNull MenuViewHolder holder, int parentPosition, @NonNull MenuTitles menu) {
        holder.tvTitle.setText(menu.getTitle());
        if (menu.getIcon() != null) {
            holder.ivIcon.setImageDrawable(menu.getIcon());
        } else if (menu.getIconUrl() != null && !menu.getIconUrl().isEmpty()) {
            Picasso.get().load(menu.getIconUrl()).placeholder(R.drawable.ic_about_us).into(holder.ivIcon);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_about_us);
        }
        holder.ivUpdates.setVisibility(menu.isHasUpdates() ? View.VISIBLE : View.GONE);
        showCounter(holder.tvCounter, menu.getCounter());
        // Null and empty child lists are treated alike: no arrow and no toggling.
        boolean hasChildren = menu.getChildList() != null && !menu.getChildList().isEmpty();
        holder.ivExpand.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Read when tapped, so it reflects the row's current position rather than the one it
            // had when bound.
            int position = holder.getParentAdapterPosition();
            if (hasChildren)
                holder.toggle();
            // Reported for every parent tap, whether or not the row toggled.
            listener.onSelectView(position);
        });
    }

    @Override
    public void onBindChildViewHolder(@NonNull SubMenuViewHolder holder, int parentPosition, int childPosition,
                                      @NonNull AboutMenu child) {
        holder.tvTitle.setText(child.getMenuName());
        if (child.getIcon() != null) {
            holder.ivIcon.setImageDrawable(child.getIcon());
        } else if (child.getIconUrl() != null && !child.getIconUrl().isEmpty()) {
            Picasso.get().load(child.getIconUrl()).placeholder(R.drawable.ic_about_us).into(holder.ivIcon);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_about_us);
        }
        showCounter(holder.tvCounter, child.getCount());
        // The position is taken at tap time, while the child object is the one captured at bind
        // time.
        holder.itemView.setOnClickListener(v -> listener.onSelectAboutTitle(holder.getChildAdapterPosition(),
                child.getWebsiteAddress(), child.getMenuName()));
    }

    private void showCounter(TextView counter, int count) {
        // Zero or negative counts hide the badge. The text is still set, so a recycled row never
        // keeps an old number.
        counter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        counter.setText(String.valueOf(count));
    }

    static class MenuViewHolder extends ParentViewHolder<MenuTitles, AboutMenu> {
        final ImageView ivIcon, ivUpdates, ivExpand;
        final TextView tvTitle, tvCounter;

        MenuViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_icon);
            ivUpdates = view.findViewById(R.id.iv_updates);
            ivExpand = view.findViewById(R.id.iv_expand);
            tvTitle = view.findViewById(R.id.tv_title);
            tvCounter = view.findViewById(R.id.tv_counter);
        }

        /**
         * Flips the row between its expanded and collapsed states.
         */
        void toggle() {
            if (isExpanded())
                collapseView();
            else
                expandView();
        }
    }

    static class SubMenuViewHolder extends ChildViewHolder<AboutMenu> {
        final ImageView ivIcon;
        final TextView tvTitle, tvCounter;

        SubMenuViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvTitle = view.findViewById(R.id.tv_title);
            tvCounter = view.findViewById(R.id.tv_counter);
        }
    }
}
