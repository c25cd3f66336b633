/*
 * Maps gestures and direction buttons to playback remote keys, and sends each one as a new
 * RemoteCommand whose failures are ignored. Horizontal swipes and buttons send REWIND and FORWARD,
 * and a tap sends PLAY. Pinching out sends BACK and pinching in sends HOME. The constructor sets
 * both repeat periods to 400, and raw touches and rotation changes are ignored.
 */
package com.smart.remote.gesture;

import android.view.MotionEvent;

import com.welderia.supertvcommunicator.RemoteCommand;

public class PlayerHandler extends GestureBaseHandler {

    /**
     * Both axes share one fixed period in place of the LongClickRepeatPeriod value.
     */
    public PlayerHandler() {
        this.longSwipeHorizontalPeriod = 400;
        this.longSwipeVerticalPeriod = 400;
    }

    @Override
    public void swipeUp() {
        // Swipe up sends STOP and swipe down sends PAUSE.
        new RemoteCommand("BUTTON_STOP") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeDown() {
        new RemoteCommand("BUTTON_PAUSE") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeLeft() {
        // Left sends REWIND and right sends FORWARD, for swipes and buttons alike.
        new RemoteCommand("BUTTON_REWIND") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void swipeRight() {
        new RemoteCommand("BUTTON_FORWARD") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void singleTap() {
        // A tap sends PLAY only; PAUSE comes from swipe down or the up button.
        new RemoteCommand("BUTTON_PLAY") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonLeft() {
        new RemoteCommand("BUTTON_REWIND") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonRight() {
        new RemoteCommand("BUTTON_FORWARD") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    /**
     * The up and down buttons map the other way round from the swipes: up sends PAUSE and down
     * sends STOP.
     */
    @Override
    public void buttonUp() {
        new RemoteCommand("BUTTON_PAUSE") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    @Override
    public void buttonDown() {
        new RemoteCommand("BUTTON_STOP") {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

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
