package com.lanletia.timesheet.presenter;

import java.util.List;

/**
 * Times removed offline, sent together; each entry names the card and the type of time to clear.
 */
public class SyncDeletedTimeCardsBody {
    private final List<BodyUpdateTimeCard> timecards;

    public SyncDeletedTimeCardsBody(List<BodyUpdateTimeCard> timecards) {
        this.timecards = timecards;
    }
}
