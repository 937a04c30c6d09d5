/*
 * Callbacks a screen implements to show loading, social media data or an error.
 */
package com.lanletia.interfaces;

import com.lanletia.presenter.SocialMediaData;

public interface SocialMediaView {
    void onShowSocialMediaLoading();

    void onHideSocialMediaLoading();

    void onGetSocialMedia(SocialMediaData data);

    void onSocialMediaError(String error);
}
