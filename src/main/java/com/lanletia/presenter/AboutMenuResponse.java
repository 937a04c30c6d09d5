/*
 * The response to the About menu call: a success flag and the AboutMenu list, which getAboutMenu
 * passes to its listener only when success is true.
 */
package com.lanletia.presenter;

import com.lanletia.models.AboutMenu;

import java.util.List;

public class AboutMenuResponse {
    private boolean success;
    private List<AboutMenu> data;

    public boolean getSuccess() {
        return success;
    }

    public List<AboutMenu> getData() {
        return data;
    }
}
