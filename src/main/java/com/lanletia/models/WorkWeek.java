/*
 * Seven read-only working-day flags, from Monday to Sunday. Each starts as false, so any day whose
 * value is never filled in counts as a non-working day.
 */
package com.lanletia.models;

import java.io.Serializable;

/**
 * The working days of a location, Monday (m) to Sunday (su).
 */
public class WorkWeek implements Serializable {
    private boolean m;
    private boolean tu;
    private boolean w;
    private boolean th;
    private boolean f;
    private boolean sa;
    private boolean su;

    public boolean getM() {
        return m;
    }

    public boolean getTu() {
        return tu;
    }

    public boolean getW() {
        return w;
    }

    public boolean getTh() {
        return th;
    }

    public boolean getF() {
        return f;
    }

    public boolean getSa() {
        return sa;
    }

    public boolean getSu() {
        return su;
    }
}
