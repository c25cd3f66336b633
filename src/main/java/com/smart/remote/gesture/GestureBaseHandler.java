package com.smart.remote.gesture;

import android.view.MotionEvent;

/**
 * What one page of the gesture screen does with each gesture. GestureActivity keeps the handler of
 * the page shown and calls it for swipes, taps, pinches and, in touchpad mode, every raw touch.
 */
public abstract class GestureBaseHandler {

    /**
     * Repeat periods in ms of a held swipe on each axis, read by GestureActivity when a long swipe
     * starts. Subclasses set their own; the defaults match LongClickRepeatPeriod's 600 ms and stay
     * above 0, because java.util.Timer rejects a period of 0.
     */
    public long longSwipeHorizontalPeriod = 600;
    public long longSwipeVerticalPeriod = 600;

    public abstract void swipeUp();

    public abstract void swipeDown();

    public abstract void swipeLeft();

    public abstract void swipeRight();

    public abstract void singleTap();

    public abstract void pinchIn();

    public abstract void pinchOut();

    public abstract void buttonUp();

    public abstract void buttonDown();

    public abstract void buttonLeft();

    public abstract void buttonRight();

    /**
     * Every raw event of the page, used in touchpad mode only.
     */
    public abstract void onTouch(MotionEvent event);

    /**
     * Screen rotation, 0 to 3 as GestureActivity.ROTATION.
     */
    public abstract void onConfigurationChanged(int rotation);
}
