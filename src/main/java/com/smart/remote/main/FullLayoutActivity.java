/*
 * Shows the full remote layout and wires each tagged button from mapper.buttonList to the shared
 * click listener, changing a few buttons to match what the connected TV reports. Volume and arrow
 * buttons also get a long-press listener and a touch listener. The long press starts a Timer that
 * keeps sending the button's tag as a RemoteCommand, and the touch listener cancels that repeat on
 * release or cancel. Touches on the two pagers go to the gesture detectors of two volume pan
 * views: while a touch is inside either box both pagers are locked, and release unlocks them. Each
 * resume reselects the layout button, forces portrait and applies the autolock preference.
 */
package com.smart.remote.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ElneRix.R;
import com.smart.remote.pagers.HorizontalPager;
import com.smart.remote.pagers.VerticalPager;
import com.smart.remote.views.VolumePanViewPlayer;
import com.smart.remote.views.VolumePanViewPvm;
import com.smart.remote.voice.VoiceRecognitionDisabledActivity;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;

import java.util.Timer;
import java.util.TimerTask;

public class FullLayoutActivity extends BaseActivity {
    /**
     * Delay in milliseconds before the vertical pager snaps to page 1 after creation. It is used
     * as both the total time and the tick interval, so the timer only acts when it finishes.
     */
    public static final int ANIMATION_WAIT_TIME = 500;
    private HorizontalPager horizontalPager;
    /**
     * Repeat task for the held button. A new one is made on each long press, because a cancelled
     * TimerTask cannot be scheduled again.
     */
    private Task volumeButtonTask = new Task();
    /**
     * Runs volumeButtonTask. A cancelled Timer accepts no more tasks, so each long press builds a
     * new one after release has cancelled the old one.
     */
    private Timer volumeTaskTimer = new Timer();
    private VerticalPager pager;
    /**
     * 1 while the activity is resumed, 0 after onPause.
     */
    private int checkIsResume = 0;
    private Boolean isAutoLockOn;
    protected void onResume() {
        super.onResume();
        checkIsResume = 1;
        final Button fullLayoutButton = (Button) findViewById(R.id.fulllout_button);
        fullLayoutButton.setSelected(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Called on every resume, so a changed autolock preference takes effect when the user
        // returns to this screen.
        checkSystemPreference();
    }
    protected void onPause() {
        super.onPause();
        checkIsResume = 0;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any repeat still running, so no command is sent after the activity is destroyed.
        volumeTaskTimer.cancel();
    }
    public void onCreate(final Bundle icicle) {
        layoutResId = R.layout.fulllayoutview;
        super.onCreate(icicle);
        className = "fullayout";
        // The pager field is assigned further down in this method, so it is set by the time
        // onFinish runs 500 ms later.
        new CountDownTimer(ANIMATION_WAIT_TIME, ANIMATION_WAIT_TIME) {
            public void onTick(final long millisUntilFinished) {
            }
            public void onFinish() {
                pager.snapToPage(1);
            }
        }.start();
        final View v = findViewById(R.id.rootView);
        // Tags with no matching view in this layout are skipped.
        for (final String curButtonTag : mapper.buttonList) {
            final Button btn = (Button) v.findViewWithTag(curButtonTag);
            if (btn != null) {
                btn.setOnClickListener(buttonListener);
                // While 3D is active on the TV, the favourite button shows the 3D background
                // instead.
                if (tvCommunicator.getTV() != null && tvCommunicator.getTV().is3DActive()
                        && btn.getTag().toString().equalsIgnoreCase("BUTTON_FAV")) {
                    btn.setBackgroundResource(R.drawable.full_misc_3d);
                }
                // When the TV reports isQui, the home button is hidden with INVISIBLE, so it keeps
                // its space in the layout.
                if (tvCommunicator.getTV() != null && tvCommunicator.getTV().isQui()
                        && btn.getTag().toString().equalsIgnoreCase("BUTTON_HOME")) {
                    btn.setVisibility(View.INVISIBLE);
                }
                if (btn.getTag().toString().equalsIgnoreCase("BUTTON_VOL_UP")
                        || btn.getTag().toString().equalsIgnoreCase("BUTTON_VOL_DOWN") ||
                        btn.getTag().toString().equalsIgnoreCase("BUTTON_VOL_UP_2") ||
                        btn.getTag().toString().equalsIgnoreCase("BUTTON_VOL_DOWN_2") ||
                        btn.getTag().toString().equalsIgnoreCase("BUTTON_UP") ||
                        btn.getTag().toString().equalsIgnoreCase("BUTTON_LEFT") ||
                        btn.getTag().toString().equalsIgnoreCase("BUTTON_RIGHT") ||
                        btn.getTag().toString().equalsIgnoreCase("BUTTON_DOWN")

                ) {
                    btn.setOnLongClickListener(longClickListener);    //a long press on these buttons repeats their command until release
                    btn.setOnTouchListener(onTouchListener);
                }
            }
        }
        // The same isQui check also hides the image at button15.
        if (tvCommunicator.getTV() != null && tvCommunicator.getTV().isQui()) {
            final ImageView btnic = (ImageView) findViewById(R.id.button15);
            btnic.setVisibility(View.INVISIBLE);
        }
        final Button voiceBtn = (Button) v.findViewWithTag("BUTTON_VOICE");
        if ( voiceBtn != null ) {
        	// The voice button only opens VoiceRecognitionDisabledActivity.
        	voiceBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(FullLayoutActivity.this, VoiceRecognitionDisabledActivity.class));
				}
			});
        }
        this.pager = (VerticalPager) this.findViewById(R.id.pager);
        // Both pagers share viewlistener, so a touch inside a volume pan box locks page scrolling.
        pager.setOnTouchListener(viewlistener);
        this.horizontalPager = (HorizontalPager) this.findViewById(R.id.horizontal_pager);
        horizontalPager.setOnTouchListener(viewlistener);
        final Button tvButton = (Button) findViewById(R.id.tvbutton);
        tvButton.setOnClickListener(tvButtonListener);
        swipeButtonPvm = (VolumePanViewPvm) findViewById(R.id.volumepanviewpvm);
        // Each pan view is the gesture listener for its own detector. The detector is fed both
        // from viewlistener and from the view's own touch listener.
        swipeButtonPvm.detector = new GestureDetector(this, swipeButtonPvm);
        swipeButtonPlayer = (VolumePanViewPlayer) findViewById(R.id.volumepanviewplayer);
        swipeButtonPlayer.detector = new GestureDetector(this, swipeButtonPlayer);
        swipeButtonPvm = (VolumePanViewPvm) findViewById(R.id.volumepanviewpvm);
        swipeButtonPlayer = (VolumePanViewPlayer) findViewById(R.id.volumepanviewplayer);
        swipeButtonPvm.setOnTouchListener(swipeButtonPvm);
        swipeButtonPlayer.setOnTouchListener(swipeButtonPlayer);
        // The connection starts only after every listener is in place.
        tvCommunicator.startConnection();
    }

    @Override
    protected void checkSystemPreference() {
        super.checkSystemPreference();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FullLayoutActivity.this);
        isAutoLockOn = preferences.getBoolean("autolock_pref", false);
        // With autolock_pref off (the default), the screen is kept on and
        // FLAG_ALLOW_LOCK_WHILE_SCREEN_ON is cleared. With it on, the reverse happens, because
        // setFlags replaces every bit in the mask with the given value.
        if(!isAutoLockOn)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        // Returns false so the button still handles the event itself, including click and
        // long-press detection. It only acts on ACTION_UP or ACTION_CANCEL.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                volumeButtonTask.cancel();
                volumeTaskTimer.cancel();
            }
            return false;
        }
    };
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            volumeButtonTask = new Task();
            volumeButtonTask.longPressedButtonTag = v.getTag().toString();
            // The period comes from LongClickRepeatPeriod: 600 ms, or 150 ms while the browser is
            // open. Volume tags always repeat every 150 ms.
            int tmpLongClickperiod = LongClickRepeatPeriod.getInstance().getLongClickperiod();
            // contains matches BUTTON_VOL_UP, BUTTON_VOL_DOWN and their _2 forms, but not the
            // arrow tags.
            if (volumeButtonTask.longPressedButtonTag.contains("BUTTON_VOL")) {
                tmpLongClickperiod = 150;
            }
            volumeTaskTimer.cancel(); // stops a repeat still running for another held button
            // The delay of 0 sends the first command at once. With a 600 ms period, a 2 second
            // hold sends it at 0, 600, 1200 and 1800 ms.
            volumeTaskTimer = new Timer();
            volumeTaskTimer.schedule(volumeButtonTask, 0, tmpLongClickperiod); //repeat sending the command as long as the button is pressed


            // Returning true consumes the long press, so no click follows on release.
            return true;
        }
    };
    private OnClickListener tvButtonListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The TV button acts like the back key.
            onBackPressed();
        }
    };
    private VolumePanViewPlayer swipeButtonPlayer;
    private VolumePanViewPvm swipeButtonPvm;
    private OnTouchListener viewlistener = new OnTouchListener() {
        public boolean onTouch(final View v, final MotionEvent event) {
            // Both detectors see every pager event before the box flags below are read.
            swipeButtonPlayer.detector.onTouchEvent(event);
            swipeButtonPvm.detector.onTouchEvent(event);
            // While either pan view reports a touch inside its box, both pagers refuse to scroll.
            if(swipeButtonPlayer.isTouchInThePlayerBox || swipeButtonPvm.isTouchInThePvmBox){
                pager.isScreenLocked = true;
                horizontalPager.isScreenLocked = true;
            }
            // Only ACTION_UP unlocks the pagers and calls touchActionUp on both pan views;
            // ACTION_CANCEL does not.
            if (event.getAction() == MotionEvent.ACTION_UP){
                horizontalPager.isScreenLocked = false;

                pager.isScreenLocked = false;
                swipeButtonPlayer.touchActionUp();
                swipeButtonPvm.touchActionUp();
            }
            // Returns false so the pagers still receive and handle the event.
            return false;
        }
    };

    /**
     * Sends the held button's tag as a RemoteCommand on the timer's own thread. Failures are
     * ignored, so the next tick simply sends again.
     */
    private class Task extends TimerTask {
        String longPressedButtonTag = null;

        public void run() {
            // If no tag is set, a run sends nothing.
            if (longPressedButtonTag != null) {
                new RemoteCommand(longPressedButtonTag) {
                    @Override
                    public void onFailure(BaseCommand.StatusCode code) {

                    }
                }.sendToTV();
            }
        }
    }
}
