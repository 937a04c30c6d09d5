/*
 * A response holding a success flag and a count, both read-only and false or 0 unless filled.
 */
package com.lanletia.models;

public class NewJobCount {
    private boolean success;
    private int count;

    public boolean getSuccess() {
        return success;
    }

    public int getCount() {
        return count;
    }
}
