package com.lanletia.models;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

/**
 * A drawer child row: either a server About entry (name, icon URL, web address; isSubMenu 1 groups
 * it under About Us) or a local row with its own icon, such as the Jobs children.
 */
public class AboutMenu {
    @SerializedName("menu_name")
    private String menuName;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("website_address")
    private String websiteAddress;
    @SerializedName("is_sub_menu")
    private int isSubMenu;
    private transient Drawable icon;
    private transient int count;

    public AboutMenu(String menuName, Drawable icon, int isSubMenu) {
        this.menuName = menuName;
        this.icon = icon;
        this.isSubMenu = isSubMenu;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getWebsiteAddress() {
        return websiteAddress;
    }

    public int getIsSubMenu() {
        return isSubMenu;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
