/*
 * Maps gestures and direction buttons to single direction-pad remote keys, and sends each one as a
 * new RemoteCommand whose failures are ignored. Swipes and the matching buttons send the same key,
 * and a single tap sends OK. Pinching out sends BACK and pinching in sends HOME. The constructor
 * sets both long-swipe repeat periods from the shared LongClickRepeatPeriod value, and raw touches
 * and rotation changes are ignored.
 */
package com.smart.remote.gesture;

import android.view.MotionEvent;

import com.smart.remote.main.LongClickRepeatPeriod;
import com.welderia.supertvcommunicator.RemoteCommand;

public class NavigationHandler extends GestureBaseHandler {
    /**
     * Both axes take the same period, read once when the handler is built.
     */
    public NavigationHandler() {
        longSwipeHorizontalPeriod =  LongClickRepeatPeriod.getInstance().getLongSwipePeriod();
        longSwipeVerticalPeriod = LongClickRepeatPeriod.getInstance().getLongSwipePeriod();
    }

    @Override
    public void swipeUp() {
        // The anonymous subclass only supplies the required failure callback, which is left empty,
        // so a failed send is dropped without notice.
        new RemoteCommand("BUTTON_UP") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeDown() {
        new RemoteCommand("BUTTON_DOWN") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeLeft() {
        new RemoteCommand("BUTTON_LEFT") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeRight() {
        new RemoteCommand("BUTTON_RIGHT") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    /**
     * A tap sends OK, which no other gesture or button here sends.
     */
    @Override
    public void singleTap() {
        new RemoteCommand("BUTTON_OK") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    /**
     * Button presses repeat the swipe mapping, so both inputs send the same key for each
     * direction.
     */
    @Override
    public void buttonLeft() {
        new RemoteCommand("BUTTON_LEFT") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonRight() {
        new RemoteCommand("BUTTON_RIGHT") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonUp() {
        new RemoteCommand("BUTTON_UP") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonDown() {
        new RemoteCommand("BUTTON_DOWN") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    /**
     * The pinch pair has no button counterpart in this handler.
     */
    @Override
    public void pinchOut() {
        new RemoteCommand("BUTTON_BACK") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void pinchIn() {
        new RemoteCommand("BUTTON_HOME") {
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
