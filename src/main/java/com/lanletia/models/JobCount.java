/*
 * Holds a single count. It has no setter, so the count stays 0 unless something fills it from
 * outside.
 */
package com.lanletia.models;

public class JobCount {
    private int count;

    public int getCount() {
        return count;
    }
}
