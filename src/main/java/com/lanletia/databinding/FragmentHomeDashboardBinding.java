/*
 * Collects the home dashboard views that its code touches: the pull-to-refresh container, the
 * toolbar and its icons, the shortcut cards for messages, referrals, onboarding, timekeeping and
 * on-demand jobs, and the notification area with its count, progress bar and two lists. The
 * constructor resolves each id once against the given root and keeps the result in a public final
 * field, so later code reads fields instead of searching the tree again. bind is the only way to
 * create an instance.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.lanletia.R;

public class FragmentHomeDashboardBinding extends PlainBinding {
    public final SwipeRefreshLayout swipeLayout;
    /**
     * Typed only as View, so anything beyond View methods needs a cast.
     */
    public final View toolbar;
    public final ImageView ivHamburger, ivProfile, ivMessages, ivReferAFriend, ivOnboarding, ivTimekeeping;
    /**
     * Label and count views come in pairs per card, for example tvOnboarding with
     * tvOnboardingCount, so a card's title and its number are set separately.
     */
    public final TextView tvWelcome, tvMessage, tvMessageCount, tvReferAFriend, tvOnboarding, tvOnboardingCount,
            tvTimekeeping, tvTimekeepingCount, tvOndemandCount, tvOndemandLabel, tvMoreJobs, tvNotificationCount,
            tvNoNotification;
    public final LinearLayout llTopCardView, llOnboarding;
    public final MaterialCardView cardMessage, cardReferAFriend, cardOnboarding, cardTimekeeping, cardOndemand,
            cardNotification;
    public final RelativeLayout rlNotificationCount;
    /**
     * Nothing here shows or hides it; its first visibility is whatever the layout declares.
     */
    public final ProgressBar pbNotifications;
    /**
     * No adapter or layout manager is attached here, so the caller must set both before any item
     * shows.
     */
    public final RecyclerView rvNotification, rvNotificationIndicator;

    /**
     * Each lookup searches the subtree below root. A missing id leaves its field null instead of
     * failing here, so the error only shows when that field is first used.
     */
    private FragmentHomeDashboardBinding(View root) {
        super(root);
        swipeLayout = root.findViewById(R.id.swipe_layout);
        toolbar = root.findViewById(R.id.toolbar);
        ivHamburger = root.findViewById(R.id.iv_hamburger);
        ivProfile = root.findViewById(R.id.iv_profile);
        ivMessages = root.findViewById(R.id.iv_messages);
        ivReferAFriend = root.findViewById(R.id.iv_refer_a_friend);
        ivOnboarding = root.findViewById(R.id.iv_onboarding);
        ivTimekeeping = root.findViewById(R.id.iv_timekeeping);
        tvWelcome = root.findViewById(R.id.tv_welcome);
        tvMessage = root.findViewById(R.id.tv_message);
        tvMessageCount = root.findViewById(R.id.tv_message_count);
        tvReferAFriend = root.findViewById(R.id.tv_refer_a_friend);
        tvOnboarding = root.findViewById(R.id.tv_onboarding);
        tvOnboardingCount = root.findViewById(R.id.tv_onboarding_count);
        tvTimekeeping = root.findViewById(R.id.tv_timekeeping);
        tvTimekeepingCount = root.findViewById(R.id.tv_timekeeping_count);
        tvOndemandCount = root.findViewById(R.id.tv_ondemand_count);
        tvOndemandLabel = root.findViewById(R.id.tv_ondemand_label);
        tvMoreJobs = root.findViewById(R.id.tv_more_jobs);
        tvNotificationCount = root.findViewById(R.id.tv_notification_count);
        tvNoNotification = root.findViewById(R.id.tv_no_notification);
        llTopCardView = root.findViewById(R.id.ll_top_card_view);
        llOnboarding = root.findViewById(R.id.ll_onboarding);
        cardMessage = root.findViewById(R.id.card_message);
        cardReferAFriend = root.findViewById(R.id.card_refer_a_friend);
        cardOnboarding = root.findViewById(R.id.card_onboarding);
        cardTimekeeping = root.findViewById(R.id.card_timekeeping);
        cardOndemand = root.findViewById(R.id.card_ondemand);
        cardNotification = root.findViewById(R.id.card_notification);
        rlNotificationCount = root.findViewById(R.id.rl_notification_count);
        pbNotifications = root.findViewById(R.id.pb_notifications);
        rvNotification = root.findViewById(R.id.rv_notification);
        rvNotificationIndicator = root.findViewById(R.id.rv_notification_indicator);
    }

    /**
     * Create one per inflated view and keep it; a second call repeats all thirty-three lookups.
     */
    public static FragmentHomeDashboardBinding bind(View view) {
        return new FragmentHomeDashboardBinding(view);
    }
}
