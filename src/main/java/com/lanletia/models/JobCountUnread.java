package com.lanletia.models;

/**
 * The jobs of one page that the member has not read yet, out of all matching jobs.
 */
public class JobCountUnread {
    private final int total;
    private final int unread;

    public JobCountUnread(int total, int unread) {
        this.total = total;
        this.unread = unread;
    }

    public int getTotal() {
        return total;
    }

    public int getUnread() {
        return unread;
    }
}
