/*
 * Turns raw touch events into relative pointer movements and button states, sent to the TV as
 * touch commands. onTouch keeps the last position it sent and forwards the offset from it on lift
 * and on throttled move events. sendMovementDistanceToTV turns each offset to match the stored
 * rotation before sending. A short tap sends a press and posts a delayed release on the shared
 * Handler. A new touch that starts within that delay cancels the release and leaves the mode at
 * drag, so the next lift runs the release at once; which release runs depends on the TV type
 * chosen in getSendOkRunnable.
 */
package com.smart.remote.gesture;

import android.os.Handler;
import android.view.MotionEvent;

import com.welderia.supertvcommunicator.MB90TV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TouchCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.Locale;

public class MouseHandler extends GestureBaseHandler {

    /**
     * Time in milliseconds of the last short tap, which ACTION_DOWN checks to decide whether to
     * cancel the pending release.
     */
    private long lastSingleTap = 0;
    private int TOUCH_MODE = 1;
    private int DRAG_MODE = 2;
    /**
     * Set to DRAG_MODE by a short tap, and set back to TOUCH_MODE by a release runnable, by a lift
     * in drag mode, or by a cancel.
     */
    private int MODE = TOUCH_MODE;
    /**
     * Position of the last point sent to the TV, not only of the down event, because move events
     * move it forward each time they send.
     */
    private float lastDownX, lastDownY;
    private float deltaX, deltaY;
    /**
     * Added to on every move event using the distance from the last sent point, so while sends are
     * skipped the same offset is counted again; a lift with a total under 8 counts as a short tap.
     */
    private float totalDistance;
    private Handler handler = new Handler();

    private final float movementTreshold = 1;
    /**
     * Milliseconds: both the window checked on a new down and the delay before the posted release
     * runs.
     */
    private final int TOUCH_DELAY_TRESHOLD = 250;
    private int rotation = 0;
    /**
     * Never reset, so the one-in-four send pattern carries on from one gesture to the next.
     */
    private int touchCounter = 0;
    private final int IGNORE_TOUCHES_BETWEEN_NUM = 4;

    /**
     * Ends a tap or drag on an MB90TV, or when no TV is known, by sending buttons 1 again. The
     * other runnable sends 0 instead.
     */
    private Runnable sendOk = new Runnable() {
        @Override
        public void run() {
            MODE = TOUCH_MODE;
            sendMovementDistanceToTV(1, 0, 0);
            System.out.println("SEND OK");
        }
    };

    /**
     * Ends a tap or drag on any other TV type by sending buttons 0 with no movement.
     */
    private Runnable sendOkMB97MB100 = new Runnable() {
        @Override
        public void run() {
            MODE = TOUCH_MODE;
            sendMovementDistanceToTV(0, 0, 0);
            System.out.println("SEND OK");
        }
    };

    @Override
    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = motionEvent.getX();
                lastDownY = motionEvent.getY();
                totalDistance = 0;

                // A touch inside the window of the previous short tap cancels its pending release,
                // which leaves MODE at DRAG_MODE so that this gesture's lift ends the drag.
                if (System.currentTimeMillis() - lastSingleTap < TOUCH_DELAY_TRESHOLD) {
                    handler.removeCallbacks(sendOk);
                    handler.removeCallbacks(sendOkMB97MB100);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The cast truncates toward zero, so a 2.7 pixel offset is sent as 2 and the rest
                // is lost.
                final int dx = (int) (motionEvent.getX() - lastDownX);
                final int dy = (int) (motionEvent.getY() - lastDownY);
                sendMovementDistanceToTV(0, dx, dy);
                boolean isShortTap = totalDistance < 8;
                if (MODE == DRAG_MODE) {
                    MODE = TOUCH_MODE;
                    // The drag ends with the release the pending runnable would have sent.
                    getSendOkRunnable().run();
                } else {
                    // A short tap sends a press with buttons 1 and schedules the release 250 ms
                    // later.
                    if (isShortTap) {
                        MODE = DRAG_MODE;
                        sendMovementDistanceToTV(1, 0, 0);
                        handler.postDelayed(getSendOkRunnable(), TOUCH_DELAY_TRESHOLD);
                        lastSingleTap = System.currentTimeMillis();
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                final float currentX = motionEvent.getX();
                final float currentY = motionEvent.getY();
                deltaX = Math.abs(lastDownX - currentX);
                deltaY = Math.abs(lastDownY - currentY);

                totalDistance += deltaX + deltaY;
                // Moves whose summed x and y distance is 1 pixel or less are not sent, and
                // lastDown stays where it is, so they still count toward the next offset that is
                // sent.
                if (deltaX + deltaY > movementTreshold) {
                    // Only the first of every four qualifying moves is sent: counter values 0 and
                    // 4 send, and 1 to 3 are skipped. Skipped movement is not lost, because
                    // lastDown only moves forward when a send happens.
                    if (touchCounter++ % IGNORE_TOUCHES_BETWEEN_NUM == 0) {
                        final int dx1 = (int) (currentX - lastDownX);
                        final int dy1 = (int) (currentY - lastDownY);
                        sendMovementDistanceToTV(0, dx1, dy1);
                        lastDownX = currentX;
                        lastDownY = currentY;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag is released as a finished one. A pending runnable stays
                // scheduled.
                if (MODE == DRAG_MODE)
                    getSendOkRunnable().run();
                MODE = TOUCH_MODE;
                break;
            default:
                break;
        }
    }

    private Runnable getSendOkRunnable() {
        TV currentTV = VSSuperTVCommunicator.getInstance().getTV();
        Runnable selectedRunnable;
        if (currentTV != null && !(currentTV instanceof MB90TV)) {
            selectedRunnable = sendOkMB97MB100;
        } else {
            selectedRunnable = sendOk;
        }
        return selectedRunnable;
    }

    private void sendMovementDistanceToTV(final int leftButtonMask, final int dx, final int dy) {
        final String s = String.format(Locale.ENGLISH, "{ \"type\":\"mouseevent\", \"source\":\"touchpad\", \"dx\":%d, \"dy\":%d, \"dz\":0, \"buttons\":%d }", dx, dy, leftButtonMask);
        final int newdx;
        final int newdy;

        // Map the movement to the current screen rotation
        switch (rotation) {
            case 0:
                newdx = dx;
                newdy = dy;
                break;
            // Example for case 1: an offset of (5, 2) is sent as (-2, 5).
            case 1:
                newdx = -dy;
                newdy = dx;
                break;
            case 3:
                newdx = dy;
                newdy = -dx;
                break;
            case 2:
                newdx = -dx;
                newdy = -dy;
                break;
            // Any other rotation value sends no movement, but the button mask is still sent.
            default:
                newdx = 0;
                newdy = 0;
                break;
        }
        // The failure callback is empty, so a failed send is dropped without a retry.
        new TouchCommand(newdx, newdy, leftButtonMask) {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }

    /**
     * The gesture and button callbacks from here on do nothing, because this handler drives the
     * pointer only through onTouch.
     */
    @Override
    public void singleTap() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void pinchIn() {
    }

    @Override
    public void pinchOut() {
    }

    @Override
    public void buttonUp() {
    }

    @Override
    public void buttonDown() {
    }

    @Override
    public void buttonLeft() {
    }

    @Override
    public void buttonRight() {
    }

    @Override
    public void onConfigurationChanged(final int rotation) {
        // Read by sendMovementDistanceToTV on every later send, releases included.
        this.rotation = rotation;
    }
}
