/*
 * The parent-row model for the drawer's expandable list, built on ExpandableRecyclerView's Parent
 * interface. The library reads the child rows from getChildList and each row's starting state from
 * isInitiallyExpanded. The title, icon, icon URL and children are fixed at construction. The web
 * address, counter and updates flag can be changed later as new data arrives.
 */
package com.lanletia.models;

import android.graphics.drawable.Drawable;

import com.bignerdranch.expandablerecyclerview.Parent;

import java.util.List;

/**
 * A drawer row with its child rows, an icon (local drawable or URL), an optional web address, a
 * counter and an updates flag.
 */
public class MenuTitles implements Parent<AboutMenu> {
    private final String title;
    /**
     * Both icon and iconUrl are stored exactly as given, and nothing here requires either of them
     * to be set.
     */
    private final Drawable icon;
    private final String iconUrl;
    private final List<AboutMenu> childList;
    /**
     * These three fields are the only mutable state. counter starts at 0 and hasUpdates at false
     * until their setters run.
     */
    private String webUrl;
    private int counter;
    private boolean hasUpdates;

    public MenuTitles(String title, Drawable icon, String iconUrl, List<AboutMenu> childList) {
        this.title = title;
        this.icon = icon;
        this.iconUrl = iconUrl;
        // The child list is kept by reference, so any later change to the caller's list also shows
        // up in this row.
        this.childList = childList;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public List<AboutMenu> getChildList() {
        return childList;
    }

    /**
     * Returning false makes every row start collapsed until the user expands it.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isHasUpdates() {
        return hasUpdates;
    }

    public void setHasUpdates(boolean hasUpdates) {
        this.hasUpdates = hasUpdates;
    }
}
