/*
 * Shows a vertical pager of three gesture pages and turns touches, pinches and phone tilts into
 * swipe, tap, long-press and pinch calls on one current GestureBaseHandler. Touches on the overlay
 * views go first to a GestureDetector and then to a ScaleGestureDetector, and their callbacks
 * forward to that handler. setCurrentPage picks the handler from the pager's page. Holding a drag
 * starts a Timer whose Task repeats longSwipe in the drag's direction. Rotation-vector readings
 * are kept in per-plane histories, and handleOrientation with sendMotionAction turns a quick
 * rotation into a swipe. In touchpad mode the MouseHandler receives the raw touch events instead.
 */
package com.smart.remote.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ElneRix.R;
import com.smart.remote.gesture.GestureBaseHandler;
import com.smart.remote.gesture.MouseHandler;
import com.smart.remote.gesture.NavigationHandler;
import com.smart.remote.gesture.PVMHandler;
import com.smart.remote.gesture.PlayerHandler;
import com.smart.remote.pagers.VerticalPager;
import com.smart.remote.voice.VoiceRecognitionDisabledActivity;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for gestures, raw touches, scale gestures and sensor events, so every
 * callback reads and writes the same fields below.
 */
@SuppressLint("NewApi")
public class GestureActivity extends BaseActivity implements
		OnGestureListener, OnTouchListener, OnScaleGestureListener,
		SensorEventListener {

	// android specific
	private boolean isSwipeStarted = false;
	/**
	 * Set by onLongPress and cleared by dispatchTouchEvent when a finger lifts; while it is true,
	 * onScaleEnd sends no pinch.
	 */
	private boolean isOnLongPress = false;
	/**
	 * Set when a touch event carries two pointers and cleared by the release branch of onTouch;
	 * while it is true, flings, taps, long presses and long-swipe repeats are ignored.
	 */
	private boolean isScaling = false;
	/**
	 * False only until the first onResume, which schedules the opening snap to page 1; later
	 * resumes restore the handler instead.
	 */
	private boolean activityCreated = false;
	/**
	 * Created in onCreate, enabled in onResume and disabled in onPause, so onCreate must run
	 * first.
	 */
	private OrientationEventListener orientationEventListener;

	/**
	 * Tween animations played on the matching arrow images by flings, long swipes and motion
	 * swipes.
	 */
	Animation rightAnim;
	Animation leftAnim;
	Animation upAnim;
	Animation downAnim;

	ImageView rightAnimImage;
	ImageView leftAnimImage;
	ImageView upAnimImage;
	ImageView downAnimImage;
	/**
	 * Frame-animation views; each one's AnimationDrawable is read from its background below.
	 */
	ImageView longPressAnimation;
	ImageView tapAnimation;
	ImageView pinchInAnimation;
	ImageView pinchOutAnimation;
	/**
	 * Touch catchers that consume events without any gesture handling unless the mouse handler is
	 * active.
	 */
	ImageView nullImagetop;
	ImageView nullImagebottom;

	AnimationDrawable longPressAnimationFrames;
	AnimationDrawable tapAnimationFrames;
	AnimationDrawable pinchInAnimationFrames;
	AnimationDrawable pinchOutAnimationFrames;

	GestureOverlayView pvmGesture;
	GestureOverlayView navigationGesture;
	GestureOverlayView playerGesture;

	/**
	 * Page 0 selects the PVM handler, page 1 the navigation or touchpad handler, and any other
	 * page the player handler.
	 */
	VerticalPager gesturePager;

	Button infoButtonNav;
	Button infoButtonPlayer;
	Button infoButtonPvm;
	
	RelativeLayout gestureMainLayout;
	
	/**
	 * Milliseconds the first onResume waits before snapping the pager to page 1.
	 */
	public static final int ANIMATION_WAIT_TIME = 500;
	
	/**
	 * Receives every gesture; setCurrentPage, enableTouchPad and disableTouchPad replace it.
	 */
	GestureBaseHandler gestureHandler;

	/**
	 * When true, page 1 runs in touchpad mode with the MouseHandler. It is static, so it keeps its
	 * value across instances. It is set from the launching intent or by
	 * onTouchpadConnectionEstablished.
	 */
	public static boolean isOpenBrowser = false;

	/**
	 * Replaced on each ACTION_DOWN that starts a swipe and cancelled on release or long press.
	 */
	private Timer longSwipeTimer;
	private Task longSwipeTask;

	/**
	 * Repeat interval in milliseconds for long swipes. It is taken from the handler's horizontal
	 * or vertical period, and it is read only when Task.run schedules the repeats.
	 */
	private long longSwipePeriod;
	/**
	 * Smallest change in span, in pixels, that counts as a pinch. For example, a span going from
	 * 200 to 160 changes by 40, which passes, while a change from 200 to 180 does not.
	 */
	private final float THRESHOLD = 30.0f;

	GestureDetector swipeDetector;
	ScaleGestureDetector mScaleDetector;

	/**
	 * startX and startY are set at touch down; endX and endY are updated on every later move
	 * event.
	 */
	private float startX;
	private float endX;
	private float startY;
	private float endY;

	/**
	 * Two-finger spans recorded when a scale gesture begins and on each scale step.
	 */
	private float startDistance;
	private float endDistance;

	/**
	 * The direction is one of "left", "right", "up" or "down". The previous direction locks
	 * repeats to the first direction fired until Task.cancel clears it to "".
	 */
	private String longSwipeDirection = "";
	private String longSwipePrevDirection = "";

	PlayerHandler playerHandler = new PlayerHandler();
	PVMHandler pvmHandler = new PVMHandler();
	NavigationHandler navigationHandler = new NavigationHandler();
	MouseHandler mouseHandler = new MouseHandler();
	
	ArrayList<View> touchPadViewList = new ArrayList<View>();

	/**
	 * Each sensor reading is appended to both lists as one shared two-element array, index 0 for
	 * the X plane and index 1 for the Y plane. A plane's list is replaced by a new empty one when
	 * its direction changes.
	 */
	ArrayList<float[]> orientationHistoryX = new ArrayList<float[]>();
	ArrayList<float[]> orientationHistoryY = new ArrayList<float[]>();
	/**
	 * The plane constants also serve as indexes into each stored two-element reading.
	 */
	final int DIRECTION_POSITIVE = 1;
	final int DIRECTION_NEGATIVE = -1;
	final int PLANE_X = 0;
	final int PLANE_Y = 1;

	/**
	 * Reset when handling of a plane starts and set when sendMotionAction fires a swipe on that
	 * plane.
	 */
	boolean planeXHandled = false;
	boolean planeYHandled = false;

	/**
	 * Last direction seen per plane, 0 before any change. It is passed back into handleOrientation
	 * as the current direction.
	 */
	int directionX = 0;
	int directionY = 0;

	/**
	 * Multiplies radians into degrees; for example, π/2 gives 90.
	 */
	final float rad2deg = 180 / (float) Math.PI;

	/**
	 * Reentry guards: while a plane is being handled, another call for the same plane returns at
	 * once.
	 */
	boolean handlingX = false;
	boolean handlingY = false;

	/**
	 * Sixteen elements, because getRotationMatrixFromVector fills a 4x4 matrix when given an array
	 * of that length.
	 */
	private final float[] mRotationMatrix = new float[16];
	private SensorManager mSensorManager;
	private Sensor mRotationVectorSensor;

	/**
	 * Read in checkSystemPreference. isVibrationOn keeps its default of false when the package
	 * name is one of the two excluded ones.
	 */
	private boolean isVibrationOn;
	private boolean isAutoLockOn;
	//
	boolean handlingFinish = false;
	int onSensorCount = 0;

	/**
	 * Passed to the current handler's onConfigurationChanged whenever it changes.
	 */
	private int ROTATION = 0; // 0:portrait , 1:landscape 2:reverse portrait,
								// 3:reverse-landscape
	private int ROTATION_THRESHOLD = 10; // derece değişim kontrolü.

	/**
	 * layoutResId and className are fields inherited from BaseActivity. The views are looked up
	 * only after super.onCreate returns.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onDestroy();
		layoutResId = R.layout.gestureview;
		super.onCreate(savedInstanceState);
		className = "gesturelayout";
		View rootView = findViewById(R.id.gesture_root_view);
		

		// Each tag from mapper.buttonList that matches a button gets the listener, which sends
		// that tag as a remote command. The home button is hidden when the connected TV reports
		// isQui.
		for (final String tagIter : mapper.buttonList) {
			final Button b = (Button) rootView.findViewWithTag(tagIter);
			if (b != null) {
				b.setOnClickListener(buttonListener);
				if (tvCommunicator.getTV() != null && tvCommunicator.getTV().isQui() && b.getTag().toString().equalsIgnoreCase("BUTTON_HOME")) {
					b.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		
		// The same isQui case also hides the button15 image.
		if (tvCommunicator.getTV() != null && tvCommunicator.getTV().isQui()) {
			final ImageView iw = (ImageView) findViewById(R.id.button15);
			iw.setVisibility(View.INVISIBLE);
		}
		
		// The voice button opens VoiceRecognitionDisabledActivity rather than starting
		// recognition.
		final Button voiceButton = (Button) rootView
				.findViewWithTag("BUTTON_VOICE");

		if (voiceButton != null) {
			voiceButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(GestureActivity.this,
							VoiceRecognitionDisabledActivity.class));
				}
			});

		}

		((Button) this.findViewById(R.id.gesture_button)).setSelected(true);

		// Navigation is the starting handler until setCurrentPage or enableTouchPad changes it.
		gestureHandler = navigationHandler;

		gesturePager = (VerticalPager) findViewById(R.id.gesture_pager);
		gesturePager.setTouchState(0);// 0 vertical page pager scroll default.

		rightAnimImage = (ImageView) findViewById(R.id.rightimage);
		leftAnimImage = (ImageView) findViewById(R.id.leftimage);
		upAnimImage = (ImageView) findViewById(R.id.upimage);
		downAnimImage = (ImageView) findViewById(R.id.downimage);

		rightAnim = AnimationUtils.loadAnimation(this, R.anim.swiperight);
		leftAnim = AnimationUtils.loadAnimation(this, R.anim.swipelft);
		downAnim = AnimationUtils.loadAnimation(this, R.anim.swipedown);
		upAnim = AnimationUtils.loadAnimation(this, R.anim.swipeup);

		longPressAnimation = (ImageView) findViewById(R.id.longpressanimationview);
		// getBackground is cast to AnimationDrawable, so each of these resources must be an
		// animation-list drawable, or the cast throws ClassCastException.
		longPressAnimation.setBackgroundResource(R.anim.longpressanim);
		longPressAnimationFrames = (AnimationDrawable) longPressAnimation
				.getBackground();

		tapAnimation = (ImageView) findViewById(R.id.tapanimationview);
		tapAnimation.setBackgroundResource(R.anim.tapanim);
		tapAnimationFrames = (AnimationDrawable) tapAnimation.getBackground();

		pinchInAnimation = (ImageView) findViewById(R.id.pinchinanimationview);
		pinchOutAnimation = (ImageView) findViewById(R.id.pinchoutanimationview);
		pinchInAnimation.setBackgroundResource(R.anim.pinchinanim);
		pinchOutAnimation.setBackgroundResource(R.anim.pinchoutanim);
		pinchInAnimationFrames = (AnimationDrawable) pinchInAnimation
				.getBackground();
		pinchOutAnimationFrames = (AnimationDrawable) pinchOutAnimation
				.getBackground();

		nullImagetop = (ImageView) findViewById(R.id.null_imageview1);
		nullImagebottom = (ImageView) findViewById(R.id.null_imageview2);

		// In normal mode onTouch consumes touches on these two views without running any detector.
		nullImagetop.setOnTouchListener(this);
		nullImagebottom.setOnTouchListener(this);

		pvmGesture = (GestureOverlayView) findViewById(R.id.pvmgesturelayout);
		navigationGesture = (GestureOverlayView) findViewById(R.id.navigationgesturelayout);
		playerGesture = (GestureOverlayView) findViewById(R.id.playergesturelayout);

		// All three pages share onTouch, which tells them apart only by whether the mouse handler
		// is active.
		pvmGesture.setOnTouchListener(this);
		navigationGesture.setOnTouchListener(this);
		playerGesture.setOnTouchListener(this);

		infoButtonNav = (Button) findViewById(R.id.info_gestures_navigasyon);
		infoButtonNav.setOnClickListener(infoButtonListener);

		infoButtonPlayer = (Button) findViewById(R.id.info_gestures_player);
		infoButtonPlayer.setOnClickListener(infoButtonListener);
		
		infoButtonPvm = (Button) findViewById(R.id.info_gestures_pvm);
		infoButtonPvm.setOnClickListener(infoButtonListener);
		
		
		/*
		 * NAVIGATION SWIPE VIEWS DESTRUCT AFTER  
		 * CONNECTED TO TVMETROTOUCHAPP
		 * */
		touchPadViewList.add(findViewById(R.id.gesture_nav_color_id));
		touchPadViewList.add(findViewById(R.id.nav_arrow_bottom));
		touchPadViewList.add(findViewById(R.id.nav_arrow_left));
		touchPadViewList.add(findViewById(R.id.nav_arrow_up));
		touchPadViewList.add(findViewById(R.id.nav_arrow_right));
		touchPadViewList.add(findViewById(R.id.nav_center_ok));
		// infoButtonNav joins the list so it is hidden along with the arrows in touchpad mode and
		// shown again by disableTouchPad.
		touchPadViewList.add(infoButtonNav);
		
		
		// Its background switches to touchpad_bg in touchpad mode and back to transparent in
		// navigation mode.
		gestureMainLayout = (RelativeLayout)findViewById(R.id.gesture_nav_bg);

		// Both detectors call back into this activity, which implements both listener interfaces.
		swipeDetector = new GestureDetector(getBaseContext(), this);
		mScaleDetector = new ScaleGestureDetector(getBaseContext(), this);
		
		// The extra defaults to false when it is missing. Because the field is static, a true
		// value also survives into later resumes.
		isOpenBrowser = getIntent().getBooleanExtra("isComingForBrowser",
				false);
		if (isOpenBrowser) {
			//if we comes from browser navigateGesture as touchpad gesture
			enableTouchPad();
			System.out.println("on create mouse handler setted");
		}
		
		final View touchPadIcon = findViewById(R.id.nav_touchpad_icon);
		// Maps the device angle, 0 to 359 degrees, into four rotation states within
		// ±ROTATION_THRESHOLD of each right angle. Each branch checks the current state, so
		// setRotation runs only on a change. On a phone, 95 lies between 80 and 100, which gives
		// state 1 with the icon turned -90 degrees, while 45 matches no branch and changes
		// nothing. Tablets of at least xlarge size shift the mapping by 90 degrees, so there 95
		// gives state 0.
		orientationEventListener = new OrientationEventListener(this){				
			
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN) return;
				if (is10InchTablet(GestureActivity.this)) {
					if (orientation > (90 - ROTATION_THRESHOLD)
							&& orientation < (90 + ROTATION_THRESHOLD) && ROTATION != 0) {
						setRotation(0,0);
					} else if (orientation > (180 - ROTATION_THRESHOLD)
							&& orientation < (180 + ROTATION_THRESHOLD) && ROTATION != 1) {
						setRotation(1,-90);
					} else if (orientation > (270 - ROTATION_THRESHOLD)
							&& orientation < (270 + ROTATION_THRESHOLD) && ROTATION != 2) {
						setRotation(2,-180);
					}else if ((orientation > (360 - ROTATION_THRESHOLD) || orientation < (0 + ROTATION_THRESHOLD)) && ROTATION != 3) {
						setRotation(3,-270);
					}
				}else{
					if ((orientation > (360 - ROTATION_THRESHOLD) || orientation < (0 + ROTATION_THRESHOLD)) && ROTATION != 0) {
						setRotation(0,0);
					} else if (orientation > (90 - ROTATION_THRESHOLD)
							&& orientation < (90 + ROTATION_THRESHOLD) && ROTATION != 1) {
						setRotation(1,-90);
					} else if (orientation > (270 - ROTATION_THRESHOLD)
							&& orientation < (270 + ROTATION_THRESHOLD) && ROTATION != 3) {
						setRotation(3,-270);
					}else if (orientation > (180 - ROTATION_THRESHOLD)
							&& orientation < (180 + ROTATION_THRESHOLD) && ROTATION != 2) {
						setRotation(2,-180);
					}
				}
			}
			
			// Stores the state, passes it to the current handler, and turns the touchpad icon.
			// View.setRotation exists only from Honeycomb on, so older devices skip that step.
			public void setRotation(final int rotation, int animRotation) {
				//state set
				ROTATION = rotation;
				if (gestureHandler != null) {
					//tells touch handler
					gestureHandler.onConfigurationChanged(ROTATION);
				}
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					touchPadIcon.setRotation(animRotation);
					touchPadIcon.invalidate();
				}
			}
		};
		
	}

	/**
	 * Masks the size bits out of screenLayout. XLARGE is the largest size value, so the comparison
	 * holds only for xlarge screens. A null context gives false.
	 */
	public static boolean is10InchTablet(Context context) {
	    if (context==null) {
	        return false;
	    }
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	/**
	 * All three info buttons share this listener; it hands the clicked view to infoButtonPressed.
	 */
	private OnClickListener infoButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			GestureActivity.this.infoButtonPressed(v);
		}
	};

	/**
	 * The orientation listener and the sensor registration in checkSystemPreference are both
	 * undone in onPause. The CountDownTimer has a tick interval equal to its length, so only
	 * onFinish matters, and it snaps to page 1 after 500 ms. Later resumes re-enter touchpad mode
	 * or pick the handler from the current page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		orientationEventListener.enable();
		checkSystemPreference();
		if (!activityCreated) {
			
			final CountDownTimer cdt = new CountDownTimer(ANIMATION_WAIT_TIME, ANIMATION_WAIT_TIME) {

				@Override
				public void onTick(long millisUntilFinished) {
					
				}

				@Override
				public void onFinish() {
					gesturePager.snapToPage(1);
				}
			};
			cdt.start();
			
			activityCreated = true;
		} else {
			if(isOpenBrowser)
				enableTouchPad();
			else
				setCurrentPage();
		}

	}

	/**
	 * The conditions match those used to register in checkSystemPreference, because mSensorManager
	 * is assigned only in that branch.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		orientationEventListener.disable();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		PackageManager manager = getPackageManager();
		boolean gyroscope = manager
				.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		if (gyroscope && (!"com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName()) && !"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())) ) {
			boolean isMotionDetectionOn = prefs.getBoolean(
					"motiondetection_pref", false);
			if (isMotionDetectionOn) {
				mSensorManager.unregisterListener(this);

			}
		}
	}

	/**
	 * The rotation-vector sensor is registered only when a gyroscope is present, motion detection
	 * is on and the package name is not one of the two excluded ones. The rate of 50000
	 * microseconds asks for about 20 readings a second. setFlags sets the first argument within
	 * the mask. With auto-lock off, keep-screen-on is set and allow-lock is cleared; with it on,
	 * the reverse happens.
	 */
	@Override
	protected void checkSystemPreference() {
		super.checkSystemPreference();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		PackageManager manager = getPackageManager();
		boolean gyroscope = manager
				.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		if (gyroscope && !"com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName()) && !"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())) {
			boolean isMotionDetectionOn = prefs.getBoolean(
					"motiondetection_pref", false);
			if (isMotionDetectionOn) {
				mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
				mSensorManager.registerListener(this, mRotationVectorSensor,
						50000);
			}
		}
		if(!"com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName()) && !"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())){
			isVibrationOn = prefs.getBoolean("autovibration_pref", true); // default
																		// true
		}
		isAutoLockOn = prefs.getBoolean("autolock_pref", false); // default
																	// false
		if (!isAutoLockOn)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		else
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * Needs at least two readings and compares the last two. A step larger than 180 degrees counts
	 * as a wrap across 0/360 and keeps the current direction; for example, 358 followed by 3 gives
	 * -355. Otherwise the sign of the step decides, and a zero step counts as negative. On a
	 * change of direction, a run of more than four readings is scored by sendMotionAction, whose
	 * result becomes the new direction, and the plane's history restarts empty.
	 */
	private void handleOrientation(ArrayList<float[]> orientationHistory,
			int plane, int currentDirection) {
		if (orientationHistory.size() < 2)
			return;

		if (plane == PLANE_X) {
			if (handlingX) {
				System.out.println("skipp !!!!!!!!!!!!!");
				return;
			}
			handlingX = true;
			planeXHandled = false;
		} else {

			if (handlingY) {
				System.out.println("skipp !!!!!!!!!!!!!");

				return;
			}
			handlingY = true;
			planeYHandled = false;

		}

		boolean zeroPassed = false;
		int historyCount = orientationHistory.size();
		int direction = 0;

		float last = orientationHistory.get(historyCount - 1)[plane];
		float secondLast = orientationHistory.get(historyCount - 2)[plane];

		float diff = last - secondLast;

		if (Math.abs(diff) > 180) {
			System.out.println("zero passed");
			zeroPassed = true;
		}

		// a jump over 0/360 keeps the current direction
		if (diff > 0) {
			if (zeroPassed) {
				direction = currentDirection;
			} else {
				direction = DIRECTION_POSITIVE;
			}
		} else {
			if (zeroPassed) {
				direction = currentDirection;
			} else {
				direction = DIRECTION_NEGATIVE;
			}
		}

		if (currentDirection != direction) {

			Log.d("DIRECTION", " CHANGE " + plane);
			if (orientationHistory.size() > 4) {
				direction = sendMotionAction(
						orientationHistory.get(0)[plane], last, historyCount,
						plane);
			}
			if (plane == PLANE_X) {
				orientationHistoryX = null;
				orientationHistoryX = new ArrayList<float[]>();

			} else {
				orientationHistoryY = null;
				orientationHistoryY = new ArrayList<float[]>();

			}

		}
		if (plane == PLANE_X) {
			directionX = direction;
			handlingX = false;
		} else {
			directionY = direction;
			handlingY = false;
		}

	}
	/**
	 * time is the number of readings in the run. Steps between 15 and 25 degrees add their excess
	 * over 15 to difference, which is taken off the size of the net change. The net change is
	 * wrapped into ±180 degrees. The acceleration diff/time²×100 is truncated to an int, and a
	 * value of 250 or more counts as 0. It must reach 40 on X or 50 on Y to fire a swipe. The
	 * direction is returned whether or not a swipe fires.
	 */
	public int sendMotionAction(float first, float last, int time, int plane) {

		float accX;
		float difference = 0;

		int direction = 0;

		if (plane == PLANE_X) {

			for (int i = 0; i < orientationHistoryX.size() - 1; i++) {
				float diff = Math.abs(orientationHistoryX.get(i)[0]
						- orientationHistoryX.get(i + 1)[0]);
				float fatal = Math.abs(orientationHistoryX.get(i)[1]
						- orientationHistoryX.get(i + 1)[0]);
				if (diff > 15 && diff < 25) {
					difference += (diff - 15);
					System.out.println("difference:" + difference + " i:" + i);
				} else if (fatal > 25) {
					System.out.println("fatal:" + fatal + " i:" + i);
					System.out.println("error data--X (" + fatal + ")");
					
				}

			}

		} else {

			for (int i = 0; i < orientationHistoryY.size() - 1; i++) {
				float diff = Math.abs(orientationHistoryY.get(i)[1]
						- orientationHistoryY.get(i + 1)[1]);
				float fatal = Math.abs(orientationHistoryY.get(i)[1]
						- orientationHistoryY.get(i + 1)[1]);
				if (diff > 15 && diff < 25) {

					difference += (diff - 15);

					System.out
							.println("Difference:" + difference + " i:" + i);
				} else if (fatal > 25) {
					System.out.println("Fatal:" + fatal + " i:" + i);
					System.out.println("error data--Y (" + fatal + ")");
					
				}

			}

		}

		float diff = last - first;

		if (diff < 0) {
			diff += difference;
		} else if (diff > 0) {
			diff -= difference;
		}

		if (Math.abs(diff) > 180) {
			if (diff > 0) {
				diff = diff - 360;
			} else if (diff < 0) {
				diff = diff + 360;
			}
		}

		if (diff < 0) {
			direction = DIRECTION_NEGATIVE;
		} else if (diff > 0) {
			direction = DIRECTION_POSITIVE;
		}

		// Worked example: a change from 10 to 70 over 5 readings gives 60/25×100 = 240, which
		// fires a swipe. Over 10 readings it gives 60, which still fires on both planes. Over 20
		// readings it gives 15, which fires nothing.
		accX = (diff / (time * time)) * 100;

		int treshold = plane == PLANE_X ? 40 : 50;

		int acc = (int)accX;
		if (Math.abs(acc) >= 250) {
			System.out.println("aCCX =" + accX);
			System.out.println("aCCX =" + 0);
			acc = 0;
		}
		if (acc >= 15) {
			Log.d("array", " " + accX + " plane " + plane + " time: " + time
					+ " " + first + "/" + last);
		}

		if (Math.abs(acc) >= treshold) {
			

			System.out.println("DIFF:" + diff + " DIFFEXTRA:" + difference
					+ " ACCX: " + Math.abs(accX) + " TRESHOLD: " + treshold
					+ " ACC: " + acc + " PLANE: " + plane + " DIRECTION: "
					+ direction + " FIRST: " + first + " LAST: " + last
					+ " TIME: " + time);

			if (plane == PLANE_X) {
				for (int m = 0; m < orientationHistoryX.size(); m++) {
					System.out.println("historyX:"
							+ orientationHistoryX.get(m)[0]);
				}

			} else {

				for (int m = 0; m < orientationHistoryY.size(); m++) {
					System.out.println("historyY:"
							+ orientationHistoryY.get(m)[1]);
				}

			}
			// Selects the handler for the current page before forwarding, so motion swipes reach
			// the page being shown.
			setCurrentPage();
			if (plane == PLANE_X) {

				planeXHandled = true;
				if (direction == DIRECTION_POSITIVE) {
					// The arrow image is shown for 600 ms. A positive X change swipes right, and a
					// positive Y change swipes up.
					stopAnimation(rightAnimImage, rightAnim, 600);
					this.gestureHandler.swipeRight();
				} else {
					stopAnimation(leftAnimImage, leftAnim, 600);
					this.gestureHandler.swipeLeft();
				}
			} else if (plane == PLANE_Y) {
				planeYHandled = true;
				if (direction == DIRECTION_POSITIVE) {
					stopAnimation(upAnimImage, upAnim, 600);
					this.gestureHandler.swipeUp();
				} else {
					stopAnimation(downAnimImage, downAnim, 600);
					this.gestureHandler.swipeDown();
				}
			}

			Log.d("array", "HAREKET VAR!!!!!!!!!!! accX " + accX + " plane "
					+ plane + " time: " + time + " " + first + "/" + last);
		}

		return direction;

	}

	
	/**
	 * Turns the rotation vector into a matrix and then into azimuth, pitch and roll in radians.
	 * Only azimuth and roll are used, converted to degrees and shifted into 0..360; for example,
	 * -30 becomes 330. Plane X is handled before plane Y for every reading.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);

			float[] orientation = new float[3];
			SensorManager.getOrientation(mRotationMatrix, orientation);
			// bearing to north, converted to degrees
			orientation[0] = orientation[0] * rad2deg; // AXIS_X
			// bank, rotation around longitudinal axis, converted to degrees
			orientation[2] = orientation[2] * rad2deg; // AXIS_Y

			if (orientation[0] < 0)
				orientation[0] += 360;
			if (orientation[2] < 0)
				orientation[2] += 360;

			float[] orientationVector = { orientation[0], orientation[2] };
			orientationHistoryX.add(orientationVector);
			orientationHistoryY.add(orientationVector);

			handleOrientation(orientationHistoryX, PLANE_X, directionX);
			handleOrientation(orientationHistoryY, PLANE_Y, directionY);

		}
	}



	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * ANDROID SPECIFIC METHODS
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// dispatchTouchEvent sees every touch before any view does, so a long press ends wherever
		// the finger is lifted.
		if (event.getAction() == MotionEvent.ACTION_UP && isOnLongPress) {
			isOnLongPress = false;
			endLongPress(event);
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Reselects the handler for the current page and hides the long-press animation.
	 */
	private boolean endLongPress(MotionEvent e) {
		setCurrentPage();
		longPressAnimation.setVisibility(View.INVISIBLE);
		longPressAnimationFrames.stop();
		return true;
	}

	/**
	 * onTouch feeds every event to the detector itself, so this return value does not stop later
	 * callbacks.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	/**
	 * The longer axis decides the direction, and a tie counts as horizontal. For example,
	 * (100,100) to (40,130) has dx 60 and dy 30, and x decreases, so it swipes left. Screen y
	 * grows downward, so a start lower on the screen than the end means up.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (!isScaling && e1 != null && e2 != null) {
			setCurrentPage();
			float dx = Math.abs(e1.getX() - e2.getX());
			float dy = Math.abs(e1.getY() - e2.getY());
			if (Math.abs(dx) >= Math.abs(dy)) {
				if (e1.getX() > e2.getX()) {
					gestureHandler.swipeLeft();
					leftAnimImage.startAnimation(leftAnim);
				} else {
					gestureHandler.swipeRight();
					rightAnimImage.startAnimation(rightAnim);
				}
			} else {
				if (e1.getY() > e2.getY()) {
					gestureHandler.swipeUp();
					upAnimImage.startAnimation(upAnim);
				} else {
					gestureHandler.swipeDown();
					downAnimImage.startAnimation(downAnim);
				}
			}
		}

		return true;
	}

	/**
	 * Does nothing in mouse mode. It picks the animation variant for the page, vibrates for 350 ms
	 * if enabled, and moves the pager's touch state from 0 to 1, which onScroll checks.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
		if(gestureHandler instanceof MouseHandler)
			return;
		
		if (!isScaling) {
			setCurrentLongPressAnimation(gesturePager.getCurrentPage());
			if (isVibrationOn) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(350);
			}
			longPressAnimation.setVisibility(View.VISIBLE);
			longPressAnimationFrames.start();
			isOnLongPress = true;
			if (isSwipeStarted) {
				isSwipeStarted = false;
				// The lift then skips the release branch in onTouch, so the timers end here.
				longSwipeTask.cancel();
				longSwipeTimer.cancel();
			}
			// android specific
			if (gesturePager.getTouchState() == 0)
				gesturePager.setTouchState(1);
		}

	}

	/**
	 * Returns the pager to touch state 0 after a page change, unless a long press has set state 1.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// android specific
		if (gesturePager.isPageChanged() && gesturePager.mTouchState != 1) {
			gesturePager.setTouchState(0);
		}

		return true;
	}
	
	/**
	 * Becomes false when a secondary finger lifts and true on the next first-finger down. While it
	 * is false, the swipe detector gets no events, so a finger left over from a pinch does not
	 * fling or tap.
	 */
	private Boolean actionFinished = true;
	
	/**
	 * In mouse mode raw events go straight to the handler. Otherwise each event passes through the
	 * swipe detector, then the scale detector, and then the long-swipe tracking below. Every
	 * branch returns true, so the touched view keeps receiving the gesture.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onTouch(View v, final MotionEvent event) {
		
		if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
			actionFinished = false;
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
			actionFinished = true;
		
		if(gestureHandler instanceof MouseHandler){
			gestureHandler.onTouch(event);
			return true;
		}else {
	
			if (v.getId() == R.id.null_imageview1 || v.getId() == R.id.null_imageview2)
				return true;
			else {
	
				if (actionFinished) //when scaling start,onfling call
					this.swipeDetector.onTouchEvent(event);
				
				mScaleDetector.onTouchEvent(event);
				
				// check is it began at scaling mode
				if (event.getPointerCount() == 2) {
					isScaling = true;
					gesturePager.setTouchState(0); // we set vertical
													// page pager scroll
													// default.
				}
	
				if (event.getAction() == MotionEvent.ACTION_DOWN && !isSwipeStarted) {
					gesturePager.setTouchState(0); // we set vertical
													// page pager scroll
													// default.
					isSwipeStarted = true;
					System.out.println("Action down-on touch");
					startX = event.getX();
					startY = event.getY();
	
					// Computes the direction and period at touch down; move events recompute both.
					longSwipePeriod = calculateLongSwipeDirectionAndPeriod();
					longSwipeTimer = new Timer();
					longSwipeTask = new Task();
					// The first long-swipe check runs 1000 ms after touch down. ACTION_UP, ACTION_CANCEL
					// when the pager takes the drag, or a long press cancels the task and the timer.
					longSwipeTimer.schedule(longSwipeTask, 1000, 120000);
				} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						&& isSwipeStarted) {
					// Hides the tap frames 550 ms after release, then ends the long-swipe timers.
					stopAnimation(tapAnimation, tapAnimationFrames, 550);
					isSwipeStarted = false;
					longSwipeTask.cancel();
					longSwipeTimer.cancel();
					isScaling = false;
				} else {
					// The new period is read only when Task.run first schedules the repeats, so a
					// repeat already running keeps its rate.
					endX = event.getX();
					endY = event.getY();
					longSwipePeriod = calculateLongSwipeDirectionAndPeriod();
				}
				return true;
			}
		}
	}

	/**
	 * Runs on a timer thread, so animations are posted to the UI thread. Repeats stay in the first
	 * direction fired. For example, after "left" fires, a drag turning upward fires nothing until
	 * Task.cancel clears the previous direction. Only left and right reselect the handler by page
	 * first.
	 */
	public void longSwipe() {
		if (longSwipePrevDirection.equalsIgnoreCase("")
				|| longSwipePrevDirection.equalsIgnoreCase(longSwipeDirection)) {
			if (longSwipeDirection.equalsIgnoreCase("left")) {
				setCurrentPage();
				swipeAnimOnUiThread(leftAnimImage, leftAnim);
				gestureHandler.swipeLeft();
				longSwipePrevDirection = longSwipeDirection;
			} else if (longSwipeDirection.equalsIgnoreCase("right")) {
				setCurrentPage();
				swipeAnimOnUiThread(rightAnimImage, rightAnim);
				gestureHandler.swipeRight();
				longSwipePrevDirection = longSwipeDirection;
			} else if (longSwipeDirection.equalsIgnoreCase("up")) {
				swipeAnimOnUiThread(upAnimImage, upAnim);
				gestureHandler.swipeUp();
				longSwipePrevDirection = longSwipeDirection;
			} else if (longSwipeDirection.equalsIgnoreCase("down")) {
				swipeAnimOnUiThread(downAnimImage, downAnim);
				gestureHandler.swipeDown();
				longSwipePrevDirection = longSwipeDirection;
			}
		}
	}

	/**
	 * Updates the span on every scale step, so onScaleEnd compares the first span with the last
	 * one.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		endDistance = detector.getCurrentSpan();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		startDistance = detector.getCurrentSpan();
		return true;
	}

	/**
	 * Compares the first and last spans. A shrinking span calls pinchOut and a growing one calls
	 * pinchIn, each showing its animation for 500 ms.
	 */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		setCurrentPage();
		// zoom etme gibi bir durum olusmasi icin elimiz birbirine
		// yapisacak kadar baslas olmamali

		if (!isOnLongPress && Math.abs(startDistance - endDistance) >= THRESHOLD) {
			if (startDistance > endDistance) {
				gestureHandler.pinchOut();
				pinchOutAnimation.setVisibility(View.VISIBLE);
				stopAnimation(pinchOutAnimation, pinchOutAnimationFrames, 500);
			} else if (startDistance < endDistance) {
				gestureHandler.pinchIn();
				pinchInAnimation.setVisibility(View.VISIBLE);
				stopAnimation(pinchInAnimation, pinchInAnimationFrames, 500);

			}

		}

	}

	/**
	 * The tap frames started here are hidden 550 ms after release by the release branch of
	 * onTouch.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		setCurrentPage();
		// tek parmak tiklamasiyla buton event'i tetikleniyor.
		if (!isScaling) {
			System.out.println("onSingleTapUp");
			tapAnimation.setVisibility(View.VISIBLE);
			tapAnimationFrames.start();
			gestureHandler.singleTap();
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}
	/**
	 * ANDROID SPECIFIC METHODS END
	 */

	private OnClickListener buttonListener = new OnClickListener() {
		// The view's tag is sent as the remote command, and failures are ignored.
		@Override
		public void onClick(View v) {

			new RemoteCommand(v.getTag().toString()) {
				@Override
				public void onFailure(BaseCommand.StatusCode status) {

				}
			}.sendToTV();
		}
	};

	/**
	 * The tag names the info image to show; devices without a gyroscope get the tag with "_v2"
	 * appended.
	 */
	private void infoButtonPressed(View v) {
		Intent intent = new Intent();
		intent.setClass(this, InfoActivity.class);

		PackageManager manager = getPackageManager();
		boolean gyroscope = manager
				.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		if (gyroscope) {
			intent.putExtra("infoimageviewresource", v.getTag().toString());
		} else {
			intent.putExtra("infoimageviewresource", v.getTag().toString()
					+ "_v2");
		}

		startActivity(intent);
	}

	/**
	 * The animation is chosen from the pager itself: page 0 uses the down variant, page 1 the
	 * default, and any other page the up variant.
	 */
	private void setCurrentLongPressAnimation(int currentpage) {
		if (gesturePager.getCurrentPage() == 0) {
			longPressAnimation.setBackgroundResource(R.anim.longpressanimdown);
			longPressAnimationFrames = (AnimationDrawable) longPressAnimation
					.getBackground();

		} else if (gesturePager.getCurrentPage() == 1) {
			longPressAnimation.setBackgroundResource(R.anim.longpressanim);
			longPressAnimationFrames = (AnimationDrawable) longPressAnimation
					.getBackground();
		} else {
			longPressAnimation.setBackgroundResource(R.anim.longpressanimup);
			longPressAnimationFrames = (AnimationDrawable) longPressAnimation
					.getBackground();
		}

	}

	/**
	 * Pages 0 and above 1 switch the handler at once. Page 1 goes through enableTouchPad or
	 * disableTouchPad, which set the handler in a UI-thread runnable, so that change happens after
	 * the runnable runs.
	 */
	private void setCurrentPage() {
		if (gesturePager.getCurrentPage() == 0) {
			gestureHandler = pvmHandler;
		} else if (gesturePager.getCurrentPage() == 1) {
			if(isOpenBrowser){
				enableTouchPad();
				System.out.println("SETCURRENTPAGE : open browser set mouse handler");
			}else{
				disableTouchPad();
				System.out.println("SETCURRENTPAGE navigation ");
			}
		} else {
			gestureHandler = playerHandler;
		}
	}

	/**
	 * Lets longSwipe, which runs on a timer thread, start view animations on the UI thread.
	 */
	private void swipeAnimOnUiThread(final ImageView imgView,
			final Animation anim) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				imgView.startAnimation(anim);

			}

		});
	}

	/**
	 * Hides the view and stops the frame animation after delay milliseconds; the caller must
	 * already have shown it and started it.
	 */
	private void stopAnimation(final ImageView img, final AnimationDrawable anim, int delay) {
		img.postDelayed(new Runnable() {

			@Override
			public void run() {
				img.setVisibility(View.INVISIBLE);
				anim.stop();
			}
		}, delay);
	}
	
	/**
	 * Shows the view, plays the tween, and hides the view after delay milliseconds.
	 */
	private void stopAnimation(final ImageView imgView, Animation anim, int delay) {
		imgView.setVisibility(View.VISIBLE);
		imgView.startAnimation(anim);
		imgView.postDelayed(new Runnable() {

			@Override
			public void run() {

				imgView.setVisibility(View.INVISIBLE);

			}
		}, delay);
	}

	/**
	 * Uses the same longer-axis rule as onFling. For example, a start at (50,50) and an end at
	 * (60,200) gives "down" with the vertical period.
	 */
	private long calculateLongSwipeDirectionAndPeriod() {
		long periodLong = 0;
		float dx = endX - startX;
		float dy = endY - startY;
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (startX > endX) {
				longSwipeDirection = "left";
				periodLong = gestureHandler.longSwipeHorizontalPeriod;
			} else {
				longSwipeDirection = "right";
				periodLong = gestureHandler.longSwipeHorizontalPeriod;
			}

		} else {
			if (startY > endY) {
				longSwipeDirection = "up";
				periodLong = gestureHandler.longSwipeVerticalPeriod;
			} else {
				longSwipeDirection = "down";
				periodLong = gestureHandler.longSwipeVerticalPeriod;
			}

		}

		return periodLong;
	}

	/**
	 * The outer task runs once after 1000 ms, with a 120000 ms period. It starts a second Timer
	 * that runs InternalTask at once and then every longSwipePeriod ms; with 300, repeats come at
	 * about 1000, 1300 and 1600 ms. Timer.schedule throws IllegalArgumentException for a period of
	 * zero or less. run and cancel are synchronized, so a cancel cannot fall between the check of
	 * cancelled and the scheduling.
	 */
	private class Task extends TimerTask{
		Timer internalTimer;
		// Set by cancel, so a run already under way schedules nothing on the ended internal timer.
		boolean cancelled = false;
		Task(){
			internalTimer = new Timer();
		}
		InternalTask internalTask;
		/**
		 * Skips each repeat once the swipe has ended or a pinch has begun.
		 */
		private class InternalTask extends TimerTask{
			@Override
			public boolean cancel() {
				return super.cancel();
			}
			
			@Override
			public void run() {
				if (!isSwipeStarted || isScaling) {

				} else {
					longSwipe();
				}
			}
		}
		@Override
		public synchronized void run() {
			if (cancelled)
				return;
			internalTask = new InternalTask();
			internalTimer.schedule(internalTask, 0,longSwipePeriod);
			// If the finger has already lifted by the time this runs, the task cancels itself,
			// which also stops the timer just scheduled.
			if (!isSwipeStarted ) {
				cancel();
			}
		}

		@Override
		public synchronized boolean cancel() {
			// Clears the remembered direction, so the next hold may repeat in any direction, and
			// ends the internal timer with its thread.
			longSwipePrevDirection = "";
			// internalTask is still null when cancel comes before the first run.
			if (internalTask != null)
				internalTask.cancel();
			cancelled = true;
			internalTimer.cancel();
			return super.cancel();
		}
	}

	
	
	/**
	 * Ignored when browser mode is already on. Otherwise forcedPrevActivity is cleared and
	 * touchpad mode is entered on the UI thread.
	 */
	@Override
			public void onTouchpadConnectionEstablished() {
				super.onTouchpadConnectionEstablished();
				if (isOpenBrowser)
					return;
				forcedPrevActivity = null;// prevent to forced
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						enableTouchPad();
						isOpenBrowser = true;
						System.out.println("mouse handler from gesture activity");
						
					}
				});

			}

	
	/**
	 * When the base-class flag isOpenBrowserOpened is false, this returns to the navigation
	 * handler and closes the touchpad connection.
	 */
	@Override
	public void onOpenBrowserStateChanged(boolean isOpened) {
		super.onOpenBrowserStateChanged(isOpened);
		
		if (!isOpenBrowserOpened) { 
			System.out.println("MOUSEHANDLER GESTURE navigation to handler");
			disableTouchPad();
			VSSuperTVCommunicator.getInstance().closeTouchPadConnection();
		}
	}

	/**
	 * Runs on the UI thread. The handler becomes the MouseHandler and is given the current
	 * ROTATION, so it starts with the right orientation. A 200 ms vibration runs whatever the
	 * vibration preference is.
	 */
	public void enableTouchPad(){
		runOnUiThread(new Runnable() {
			public void run() {
				for(View v : touchPadViewList)
					v.setVisibility(View.INVISIBLE);
				
				findViewById(R.id.nav_touchpad_icon).setVisibility(View.VISIBLE);
				gesturePager.snapToPage(1);
				gesturePager.setTouchState(0);
				gestureHandler = mouseHandler;
				gestureHandler.onConfigurationChanged(ROTATION);
				gestureMainLayout.setBackgroundResource(R.drawable.touchpad_bg);
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
			}
		});
	}
	
	
	
	/**
	 * The view changes are posted to the UI thread, but the forcedPrevActivity check runs at once
	 * on the calling thread. It brings that activity's class to the front without animation and
	 * then clears the field, so this happens only once.
	 */
	public void disableTouchPad(){
		runOnUiThread(new Runnable() {
			public void run() {
				gestureMainLayout.setBackgroundColor(Color.TRANSPARENT);
				for(View v : touchPadViewList)
					v.setVisibility(View.VISIBLE);
				
				findViewById(R.id.nav_touchpad_icon).setVisibility(View.INVISIBLE);
				gestureHandler = navigationHandler;
			}
		});
		if(forcedPrevActivity != null){
	     	Intent newIntent = new Intent(this,forcedPrevActivity.getClass());
	     	newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
	     	startActivity(newIntent);
	     	forcedPrevActivity = null;
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
