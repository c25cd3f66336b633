/*
 * Holds the repeat periods in milliseconds for long presses and long swipes, which the portal mode
 * switches together: 150 ms while the browser is open and 600 ms while it is closed. getInstance
 * shares one object, and every constructor call makes the new object the shared one.
 */
package com.smart.remote.main;

public class LongClickRepeatPeriod {


    public static final int OPEN_BROWSER_CLOSED = 0;
    public static final int OPEN_BROWSER_OPENNED = 1;
    private static LongClickRepeatPeriod longClickRepeatPeriodInstance;
    /**
     * Both start at 600 ms, matching OPEN_BROWSER_CLOSED.
     */
    int longSwipePeriod = 600, longClickperiod = 600;
    int portalMode = OPEN_BROWSER_CLOSED;

    public LongClickRepeatPeriod() {
        // Replaces the shared instance, so settings made on an earlier instance are no longer
        // returned by getInstance.
        longClickRepeatPeriodInstance = this;
    }

    public static LongClickRepeatPeriod getInstance() {
        if (longClickRepeatPeriodInstance == null) {
            longClickRepeatPeriodInstance = new LongClickRepeatPeriod();
        }
        return longClickRepeatPeriodInstance;
    }

    public int getPortalMode() {
        return portalMode;
    }

    public void setPortalMode(int portalMode) {
        this.portalMode = portalMode;
        System.out.println("longSwipePeriod : " + longSwipePeriod + " longClickperiod : " + longClickperiod);
        // Any other mode value is stored but leaves both periods unchanged.
        if (portalMode == OPEN_BROWSER_OPENNED) {
            longSwipePeriod = 150;
            longClickperiod = 150;
        } else if (portalMode == OPEN_BROWSER_CLOSED) {
            longSwipePeriod = 600;
            longClickperiod = 600;
        }
        System.out.println("longSwipePeriod : " + longSwipePeriod + " longClickperiod : " + longClickperiod);

    }

    public int getLongSwipePeriod() {
        return longSwipePeriod;
    }

    public int getLongClickperiod() {
        return longClickperiod;
    }
}
