/*
 * Wraps the entered times as the timecards list that syncTimeCards sends in its first call.
 */
package com.lanletia.timesheet.presenter;

import java.util.List;

/**
 * Times entered offline, sent together.
 */
public class SyncTimeCardsBody {
    private final List<BodyUpdateTimeCard> timecards;

    public SyncTimeCardsBody(List<BodyUpdateTimeCard> timecards) {
        this.timecards = timecards;
    }
}
