/*
 * Holds direct references to the main screen's drawer, navigation host, navigation view, progress
 * bar, menu list and social media icons, each found once by id under the root. The constructor is
 * private, so the static bind is the only way to build one. DataBinderMapperImpl reaches it by
 * name for layout activity_main_v4.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanletia.R;

public class ActivityMainV4Binding extends PlainBinding {
    public final DrawerLayout drawerLayout;
    public final FragmentContainerView navHostContainer;
    public final NavigationView navigationView;
    public final ProgressBar progressBar;
    public final RecyclerView rvMenus;
    public final LinearLayout llSocialMedia;
    public final ImageView ivFb, ivTwitter, ivIg, ivLinkedIn, ivYoutube;

    /**
     * findViewById returns null for an id the layout lacks, so a missing view only shows up when
     * its field is used.
     */
    private ActivityMainV4Binding(View root) {
        super(root);
        drawerLayout = root.findViewById(R.id.drawer_layout);
        navHostContainer = root.findViewById(R.id.nav_host_container);
        navigationView = root.findViewById(R.id.navigation_view);
        progressBar = root.findViewById(R.id.progress_bar);
        rvMenus = root.findViewById(R.id.rv_menus);
        llSocialMedia = root.findViewById(R.id.ll_social_media);
        ivFb = root.findViewById(R.id.iv_fb);
        ivTwitter = root.findViewById(R.id.iv_twitter);
        ivIg = root.findViewById(R.id.iv_ig);
        ivLinkedIn = root.findViewById(R.id.iv_linked_in);
        ivYoutube = root.findViewById(R.id.iv_youtube);
    }

    public static ActivityMainV4Binding bind(View view) {
        return new ActivityMainV4Binding(view);
    }
}
