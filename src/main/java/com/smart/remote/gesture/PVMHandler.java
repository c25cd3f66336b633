/*
 * Maps gestures and direction buttons to program, volume and other remote keys, and sends each one
 * as a new RemoteCommand whose failure is ignored. Vertical swipes and the up and down buttons
 * change the program, and horizontal ones change the volume. A tap sends INFO, pinching out sends
 * MUTE and pinching in sends MENU. The constructor sets fixed repeat periods in place of the
 * shared value, and raw touches and rotation changes are ignored.
 */
package com.smart.remote.gesture;

import android.view.MotionEvent;

import com.welderia.supertvcommunicator.RemoteCommand;

public class PVMHandler extends GestureBaseHandler {

    /**
     * Unlike NavigationHandler, fixed values are used in place of LongClickRepeatPeriod, and the
     * two axes differ: 150 horizontal and 550 vertical.
     */
    public PVMHandler() {
        this.longSwipeHorizontalPeriod = 150;
        this.longSwipeVerticalPeriod = 550;
    }

    @Override
    public void swipeUp() {
        // Up sends PROG_UP and down sends PROG_DOWN, for swipes and for the up and down buttons
        // alike.
        new RemoteCommand("BUTTON_PROG_UP") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeDown() {
        new RemoteCommand("BUTTON_PROG_DOWN") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeLeft() {
        // Left sends VOL_DOWN and right sends VOL_UP, the same as the left and right buttons
        // below.
        new RemoteCommand("BUTTON_VOL_DOWN") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeRight() {
        new RemoteCommand("BUTTON_VOL_UP") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void singleTap() {
        // A tap sends INFO here, where the navigation mapping sends OK.
        new RemoteCommand("BUTTON_INFO") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonLeft() {
        new RemoteCommand("BUTTON_VOL_DOWN") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonRight() {
        new RemoteCommand("BUTTON_VOL_UP") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonUp() {
        new RemoteCommand("BUTTON_PROG_UP") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonDown() {
        new RemoteCommand("BUTTON_PROG_DOWN") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void pinchOut() {
        new RemoteCommand("BUTTON_MUTE") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void pinchIn() {
        new RemoteCommand("BUTTON_MENU") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    /**
     * Raw touches are ignored, so only recognised gestures and buttons reach the TV.
     */
    @Override
    public void onTouch(MotionEvent event) {

    }

    /**
     * Rotation is not used, because key commands carry no offset.
     */
    @Override
    public void onConfigurationChanged(int newConfig) {

    }
}
