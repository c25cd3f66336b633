/*
 * Base class for the remote-control screens. Each subclass sets layoutResId and className before
 * onCreate, which inflates the layout, wires the three tab buttons, registers a connectivity
 * receiver and sends the user to SearchActivity when no TV is selected. The static fields
 * currentActivity, prevActivity and forcedPrevActivity are shared by every screen: onResume
 * records the visible screen, onPause records the last non-keyboard screen, and tab switches
 * replace the current screen's intent so the LAST_ACTIVITY extra steers the popup logic in
 * onResume. As a listener on the TV communicator, it sends keyboard openings to the keyboard tab,
 * browser state to the long-click repeat mode and gesture screen, and connection loss or recovery
 * to a set of dialogs.
 */
package com.smart.remote.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ElneRix.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class BaseActivity extends Activity implements ConnectionListener, StatusListener {

	/**
	 * Must be assigned by the subclass before it calls super.onCreate, because onCreate passes it
	 * straight to setContentView.
	 */
	protected int layoutResId;
	protected Mapper mapper = Mapper.getInstance();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	/**
	 * Tab tag of the subclass, compared case-insensitively with clicked tab tags. The value
	 * "keyboardlayout" marks the keyboard screen, which finishes itself after launching another
	 * tab. The empty default matches no tab.
	 */
	protected String className = "";
	/**
	 * Set on every onResume to the screen now in front and shared by all subclasses. Tab switches
	 * and onTouchpadConnectionEstablished read it and expect some screen to have resumed.
	 */
	protected static BaseActivity currentActivity = null;
	/**
	 * True from onPause until the next onResume. The wifi receiver uses it to choose between
	 * reconnecting silently and asking the user.
	 */
	private boolean activityPaused;
	private AlertDialog connectionProblemAlertDialog;
	/**
	 * Keeps connection-problem alerts from stacking. It is cleared by the alert's OK button, by
	 * showAlertDialogReconnection and by onConnectionEstablished. While it is set on a visible
	 * screen, regaining wifi offers the reconnect question.
	 */
	private boolean isAlertDialogShown = false;
	LongClickRepeatPeriod longClickRepeatPeriod = LongClickRepeatPeriod.getInstance();
	/**
	 * Last paused screen that is not the keyboard screen, or the first screen created.
	 * getCurrentTab returns it, and keyboard-open events run forceKeyboardTab on it.
	 */
	protected static BaseActivity prevActivity = null;
	/**
	 * Starts true, so a first broadcast with wifi already up is not treated as a reconnection. Any
	 * broadcast without connected wifi clears it, and the next connected-wifi broadcast triggers
	 * the reconnect handling.
	 */
	private boolean isWifiEnabled = true;
	private Dialog reconnectProgressDialog;
	private AlertDialog reconnectAlertDialog;
	/**
	 * Lets onDestroy unregister the receiver only if onCreate registered it, since
	 * unregisterReceiver throws IllegalArgumentException for an unknown receiver.
	 */
	private boolean isRegistered = false;
	/**
	 * Flips between 0 and 1 and, together with the LAST_ACTIVITY extra, decides whether onResume
	 * starts PopUpWindowActivity.
	 */
	private int checkRunPopup = 0;

	/**
	 * @return prev tab(virtual keyboard or browser activity)
	 */
	public static BaseActivity getCurrentTab() {
		return prevActivity;
	}

	/**
	 * force user to keyboard tab activity
	 */
	public void forceKeyboardTab() {

		// On the keyboard screen the keyboard state is handled in place through getCurrentTab.
		// Every other screen brings the keyboard screen to the front instead.
		if (className.equalsIgnoreCase("keyboardlayout")) {
			((KeyboardActivity) getCurrentTab()).handleKeyboardStatus();
		} else {
			Intent intent = new Intent(getApplicationContext(), KeyboardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			Bundle bundle = new Bundle();
			bundle.remove("LAST_ACTIVITY");
			// With "NotNull" the screen later falls into onResume's else branch, which stores
			// "null" instead of starting the popup.
			bundle.putString("LAST_ACTIVITY", "NotNull");
			intent.putExtras(bundle);

			if (currentActivity != null && currentActivity.getIntent() != null) {
				// The screen in front takes this intent as its own, so its next onResume reads
				// these extras.
				currentActivity.setIntent(intent);
			}

			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Turns off the transition when a tab intent reorders an existing screen to the front.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		System.out.println("WIFI ENABLED :: " + isWifiEnabled);

		System.out.println(this.getClass().getSimpleName() + " onResume");
		// Listeners and init are applied again on every resume, handing the communicator the
		// screen now in front.
		tvCommunicator.addStatusListener(this);
		tvCommunicator.addConnectionListener(this);
		VSSuperTVCommunicator.getInstance().init(this);
		activityPaused = false;

		System.out.println("ACTIVITY RESUME");

		currentActivity = this;

		System.out.println("ONRESUME" + currentActivity.getClass().getName());

		if ((currentActivity != null) && (currentActivity.getIntent() != null)
				&& (currentActivity.getIntent().getExtras() != null)) {
			String lastActivity = currentActivity.getIntent().getExtras()
					.getString("LAST_ACTIVITY");
			// Example: extra "runFirst" with the toggle at 0 starts the popup and sets the toggle
			// to 1. The next resume takes the else branch and stores "null". The one after sees
			// "null" with 1, so it starts the popup again and resets the toggle to 0.
			if ("null".equals(lastActivity) && (checkRunPopup == 1)) {
				checkRunPopup = 0;
				startActivity(new Intent(this, PopUpWindowActivity.class));
			} else if ("runFirst".equals(lastActivity) && (checkRunPopup == 0)) {
				checkRunPopup = 1;
				startActivity(new Intent(this, PopUpWindowActivity.class));
			} else {
				checkRunPopup = 1;
				currentActivity.getIntent().removeExtra("LAST_ACTIVITY");
				currentActivity.getIntent().putExtra("LAST_ACTIVITY",
						"null");
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The keyboard screen never becomes prevActivity by pausing, so forceKeyboardTab runs on
		// some other screen.
		if (!getClass().getName().contains("KeyboardActivity")) {
			prevActivity = this;
		}

		activityPaused = true;

		System.out.println("BASE ACTIVITY PAUSE");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregister receiver
		if (isRegistered) {
			unregisterReceiver(wifiConnectionReceiver);
			isRegistered = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);

		System.out.println(this.getClass().getSimpleName() + " onCreate");

		// The result is only logged and does not change the flow.
		Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		System.out.println("Google Play Services resultCode = " + resultCode);
		if (resultCode == ConnectionResult.SUCCESS) {
			System.out.println("Google Play Services connected");
		}

		// Each screen instance registers its own receiver, so every live screen handles
		// connectivity broadcasts with its own flags.
		registerReceiver(wifiConnectionReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		isRegistered = true;

		// The search screen is started with CLEAR_TOP, but this onCreate goes on and still wires
		// the tab buttons.
		if (tvCommunicator.getTV() == null) {
			System.out.println("selected tv is null!");

			Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(searchIntent);
		}

		// Gives onKeyboardStatusReceived a target before any screen has paused.
		if (prevActivity == null) {
			prevActivity = this;
		}

		((Button) findViewById(R.id.fulllout_button)).setOnClickListener(tabClickListener);

		((Button) findViewById(R.id.gesture_button)).setOnClickListener(tabClickListener);

		((Button) findViewById(R.id.keyboard_button)).setOnClickListener(tabClickListener);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Method for taking action when user clicks on app tab.
	 * Only needs to be customized by respective activity for behavior when user
	 * clicks on virtual keyboard tab.
	 * 
	 * @param tag
	 *            - tag of the clicked tab
	 */
	public void checkKeyboardStatus(String tag) {
        // Default hook that does nothing. Subclasses override it to act before another tab opens.
        System.out.println("checkKeyboardStatus in base..");
	}

	protected View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The view's tag must be a non-null String, because getAdjustedKeyCode calls
			// equalsIgnoreCase on it. The tag itself is the command name sent to the TV.
			String tag = (String) v.getTag();

			RemoteCommand remoteCmd = new RemoteCommand(getAdjustedKeyCode(tag)) {

				@Override
				public void onFailure(BaseCommand.StatusCode errorCode) {
				}
			};

			remoteCmd.sendToTV();
		}
	};

	/**
	 * this is key handler listenser of top tab buttons
	 */
	protected View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Clicking the current screen's own tab switches nothing. On the keyboard screen it
			// calls openVirtualKeyboard instead.
			if (v.getTag().toString().equalsIgnoreCase(className)) {
				if (v.getTag().toString().equalsIgnoreCase("keyboardlayout")) {
					openVirtualKeyboard();
				}

				return;
			}

			// The subclass hook runs before the new screen is started.
			checkKeyboardStatus(v.getTag().toString());

			if (v.getTag().toString().equalsIgnoreCase("fullayout")) {
				Intent intent = new Intent(getApplicationContext(), FullLayoutActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				Bundle bundle = new Bundle();
				bundle.remove("LAST_ACTIVITY");
				bundle.putString("LAST_ACTIVITY", "NotNull");
				intent.putExtras(bundle);
				startActivity(intent);

				if ((currentActivity != null) && (currentActivity.getIntent() != null)) {
					currentActivity.setIntent(intent);
				}

			} else if (v.getTag().toString().equalsIgnoreCase("gesturelayout")) {
				Intent intent = new Intent(getApplicationContext(), GestureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				Bundle bundle = new Bundle();
				bundle.remove("LAST_ACTIVITY");
				bundle.putString("LAST_ACTIVITY", "NotNull");
				intent.putExtras(bundle);

				if ((currentActivity != null) && (currentActivity.getIntent() != null)) {
					currentActivity.setIntent(intent);
				}

				startActivity(intent);
			} else if (v.getTag().toString().equalsIgnoreCase("keyboardlayout")) {
				Intent intent = new Intent(getApplicationContext(), KeyboardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				Bundle bundle = new Bundle();
				bundle.remove("LAST_ACTIVITY");
				bundle.putString("LAST_ACTIVITY", "NotNull");
				intent.putExtras(bundle);

				if ((currentActivity != null) && (currentActivity.getIntent() != null)) {
					currentActivity.setIntent(intent);
				}

				startActivity(intent);
			}

			// After launching the chosen tab, the keyboard screen finishes without animation, so
			// it does not stay in the stack.
			if (className.equalsIgnoreCase("keyboardlayout")) {
				// force to quit keyboard and then launch activity.
				overridePendingTransition(0, 0);
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {

		// Volume keys are consumed by returning true, so the phone's own volume does not change.
		// Each key event sends one command, and failures are ignored.
		if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {

			RemoteCommand command = new RemoteCommand("BUTTON_VOL_UP") {

				@Override
				public void onFailure(BaseCommand.StatusCode errorCode) {
				}
			};
			command.sendToTV();

			return true;
		} else if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			RemoteCommand command = new RemoteCommand("BUTTON_VOL_DOWN") {

				@Override
				public void onFailure(BaseCommand.StatusCode errorCode) {
				}
			};
			command.sendToTV();

			return true;
		}

		return super.onKeyDown(keycode, e);
	}

	@Override
	public void onBackPressed() {
		// Tears down the touchpad connection, then the main connection, then cleans up. It then
		// returns to search with auto-connect false. CLEAR_TOP finishes any screens above
		// SearchActivity if it is already in the stack.
		VSSuperTVCommunicator.getInstance().closeTouchPadConnection();
		VSSuperTVCommunicator.getInstance().endConnection();
		VSSuperTVCommunicator.getInstance().doCleanup();
		Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("auto-connect", false);
		System.out.println("Set autoconnect false");
		startActivity(intent);
		// Clears the browser flag so onTouchpadConnectionEstablished no longer returns early.
		GestureActivity.isOpenBrowser = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("on stop");
	}

	/**
	 * Type 0 makes the OK button also leave to search through onBackPressed; any other type only
	 * closes the alert. If the screen is finishing, nothing is shown and the flag set by the
	 * caller stays set.
	 */
	private void showAlertDialog(final int title, final int message, final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// show alert dialog only if activity is running
				if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
							.setTitle(title)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											if (type == 0) {
												onBackPressed();
											}
											isAlertDialogShown = false;
										}
									});
					connectionProblemAlertDialog = builder.show();
				}
			}
		});
	}

	/**
	 * Shows reconnect progress dialog
	 */
	public void showReconnectProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only one progress dialog exists at a time: a new one is built only when none is
				// showing. It has no title, cannot be cancelled and has a transparent background.
				if (reconnectProgressDialog == null || !reconnectProgressDialog.isShowing()) {
					reconnectProgressDialog = new Dialog(BaseActivity.this);
					reconnectProgressDialog.setCancelable(false);
					reconnectProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					reconnectProgressDialog.setContentView(R.layout.progress_dialog_full_screen);
					reconnectProgressDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					// On a finishing screen the dialog is built but never shown.
					if (!isFinishing()) {
						reconnectProgressDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Hides reconnect progress dialog
	 */
	public void hideReconnectProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing if the dialog was never built.
				if (reconnectProgressDialog != null) {
					reconnectProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Show alert dialog, informing that connection can be re-established
	 * 
	 * @param ctx
	 *            - activity's context; nothing is shown if null
	 */
	public void showAlertDialogReconnection(final Context ctx) {
		if (ctx == null) {
			System.out.println("Context is null. Alert not shown.");
			return;
		}
		// The demo TV has no connection to restore, so no reconnection dialog is shown for it.
		if (VSSuperTVCommunicator.getInstance().getTV().isInDemoMode()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// show alert dialog only if activity is running
				if (!isFinishing()) {
					// Replaces the connection-problem alert with the reconnect question and clears
					// the flag, so a later problem can raise a new alert.
					if (connectionProblemAlertDialog != null) {
						connectionProblemAlertDialog.dismiss();
					}
					isAlertDialogShown = false;
					reconnectAlertDialog = new AlertDialog.Builder(ctx)
							.setTitle(R.string.tvcommunicator_reconnection_available_title)
							.setMessage(R.string.tvcommunicator_reconnection_message)
							.setPositiveButton(ctx.getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// "Yes" shows progress and asks the communicator to
											// reconnect, and onConnectionEstablished later
											// dismisses both. "No" leaves exactly as back does.
											showReconnectProgressDialog();
											VSSuperTVCommunicator.getInstance()
													.reconnectToTV();
										}
									})
							.setNegativeButton(ctx.getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											onBackPressed();
										}
									}).create();
					reconnectAlertDialog.show();
				}
			}
		});
	}

	private BroadcastReceiver wifiConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Example: wifi drops, so the flag goes false. When wifi returns, a paused screen
			// reconnects with the progress dialog (except in demo mode). A visible screen acts
			// only if a connection-problem alert is up, replacing it with the reconnect question.
			// The flag is then set true again.
			if (networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				if (!isWifiEnabled) {
					// reconnect here
					if (activityPaused) {
						if (!VSSuperTVCommunicator.getInstance().getTV().isInDemoMode()) {
							showReconnectProgressDialog();
							VSSuperTVCommunicator.getInstance().reconnectToTV();
						}
					} else { // activity is not paused
						if (isAlertDialogShown) {
							showAlertDialogReconnection(BaseActivity.this);
						}
					}
				}
				isWifiEnabled = true;
			} else {
				isWifiEnabled = false;
			}
		}
	};

	private String getAdjustedKeyCode(String keyCode) {
		// Only "BUTTON_EXIT_2", in any case, is remapped. Every other tag passes through
		// unchanged.
		if (keyCode.equalsIgnoreCase("BUTTON_EXIT_2")) {
			return "BUTTON_EXIT";
		}

		return keyCode;
	}

	/**
	 * When the browser opens, this sets the repeat mode, records the shared flag and opens the
	 * touchpad connection; that connection later triggers onTouchpadConnectionEstablished. When it
	 * closes, the mode and both browser flags are reset.
	 */
	public void onOpenBrowserStateChanged(boolean isBrowserOpened) {

		System.out.println("onOpenBrowserStateChanged " + isBrowserOpened);

		// This logs the shared flag as it was before this call.
		if (isOpenBrowserOpened) {
			System.out.println("isOpenBrowserOpened = " + isOpenBrowserOpened);

		} else {
			System.out.println("isOpenBrowserOpened = " + isOpenBrowserOpened);
		}
		if (isBrowserOpened) {
			System.out.println("openBrowserStatusHandle Passed checks");

			longClickRepeatPeriod.setPortalMode(LongClickRepeatPeriod.OPEN_BROWSER_OPENNED);
			isOpenBrowserOpened = true;
			VSSuperTVCommunicator.getInstance().createTouchpadConnection();
		} else {
			longClickRepeatPeriod.setPortalMode(LongClickRepeatPeriod.OPEN_BROWSER_CLOSED);
			isOpenBrowserOpened = false;
			GestureActivity.isOpenBrowser = false;

		}

	}

	/**
	 * Static so every screen sees the browser state. It changes only in onOpenBrowserStateChanged.
	 */
	protected static boolean isOpenBrowserOpened = false;
	final int OPEN_BROWSER_OPENNED = 1;
	final int OPEN_BROWSER_CLOSED = 0;

	/**
	 * open virtual keyboard
	 */
	protected void openVirtualKeyboard() {

	}

	protected void checkSystemPreference() {

	}

	/**
	 * A CLOSED state is ignored. Any other state makes prevActivity show the keyboard screen on
	 * its UI thread, whichever screen received the event.
	 */
	public void onKeyboardStatusReceived(final TV.KeyboardState state) {

		if (state == TV.KeyboardState.CLOSED) {

			return;
		}
		/*
		 * even if user is on keyboard or browser activity, this should force
		 * him to be on keyboard activity
		 */
		prevActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				prevActivity.forceKeyboardTab();
			}
		});

	}

	/**
	 * Set, when the gesture screen is started for the browser, to the prevActivity of that moment.
	 */
	protected static BaseActivity forcedPrevActivity = null;

	public void onConnectionEstablished() {
		// hide reconnect progress dialog
		if (reconnectProgressDialog != null && reconnectProgressDialog.isShowing() && !isFinishing()) {
			reconnectProgressDialog.dismiss();
		}

		hideReconnectProgressDialog();

		// hide alert dialog
		if (connectionProblemAlertDialog != null && connectionProblemAlertDialog.isShowing()) {
			connectionProblemAlertDialog.dismiss();
		}
		isAlertDialogShown = false;

		// hide Reconnect Alter Dialog box
		if (reconnectAlertDialog != null && reconnectAlertDialog.isShowing()) {
			reconnectAlertDialog.dismiss();
		}

	}

	/**
	 * The type is passed through to showAlertDialog, where 0 makes OK leave to search. Nothing
	 * happens while an alert is already up.
	 */
	public void onConnectionProblemOccured(int type) {
		// dismiss reconnect progress and Alert dialog if system is showing
		// already
		if (!isAlertDialogShown) {

			if (reconnectAlertDialog != null && reconnectAlertDialog.isShowing()) {
				reconnectAlertDialog.dismiss();
			}

			if (reconnectProgressDialog != null && reconnectProgressDialog.isShowing()) {
				reconnectProgressDialog.dismiss();
			}

			// Set before the dialog is posted, because showAlertDialog builds it later on the UI
			// thread. This keeps repeated problem callbacks from stacking alerts. It is cleared by
			// the OK button, by showAlertDialogReconnection or by onConnectionEstablished.
			isAlertDialogShown = true;

			// post alert dialog
			showAlertDialog(R.string.tvcommunicator_connectionerror_title,
					R.string.tvcommunicator_connectionerror_message, type);
		}
	}

	public void onTVShutDown() {

		// For any DIAL version other than exactly "2.0", a TV shutdown ends the session and
		// returns to search.
		if (!VSSuperTVCommunicator.getInstance().getTV().getDialVersion().equals("2.0")) {
			onBackPressed();
		}
	}

	/**
	 * Empty status callbacks that the listener interfaces require. Subclasses may override them.
	 */
	public void onPortalStateChanged(boolean isOpndSucc) {

	}

	public void onChannelListChanged() {

	}

	public void onRecordingListChanged() {

	}

	public void onTouchpadConnectionEstablished() {

		/**
		 * check for some conitoin like if onTouchpadConnectionEstablished call
		 * and open browser is opened
		 * */

		if (GestureActivity.isOpenBrowser) {
			// browser already opened
			return;
		}

		// The gesture screen is started for the browser only when the browser is open and the
		// front screen is not already the gesture screen. Setting isOpenBrowser first makes later
		// touchpad callbacks return early.
		if (!BaseActivity.currentActivity.getClass().getName().contains("GestureActivity")) {

			/**
			 * touch pad connection is esbilisted so start gesture acrtivity
			 * */

			if (isOpenBrowserOpened) {
				System.out.println("start Gesture activity ");
				GestureActivity.isOpenBrowser = true;
				Intent intent = new Intent(this, GestureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("isComingForBrowser", true);
				startActivity(intent);
				forcedPrevActivity = prevActivity;
			}

		}
	}

	public void onReminderListChanged() {

	}

	public void onFollowMeTVStopped() {

	}

}
