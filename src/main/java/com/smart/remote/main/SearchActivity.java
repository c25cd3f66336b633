/*
 * Lists the TVs found by the shared VSSuperTVCommunicator singleton and hands the chosen one to a
 * remote-control activity. onCreate registers this activity as the detection listener. After that,
 * onTvDetectionStarted clears the list, onTVFound adds each result through the adapter, and
 * onTvDetectionStopped hides the progress bar. onResume reloads preferences and restarts
 * detection. Tapping a row connects at once when auto-connection is on and the MAC matches the
 * saved tvAddress preference; otherwise it first asks for a PIN derived from the TV's key and MAC.
 * For two specific package names, audio prompts replace the Wi-Fi alert and different target
 * activities are launched.
 */
package com.smart.remote.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ElneRix.R;
import com.smart.remote.views.TVListAdapter;
import com.smart.remote.voice.VoiceRecognitionDisabledActivity;
import com.smart.remote.voice.VoiceRecognitionDisabledDemo;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.supertvcommunicator.VerificationPopupCommand;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchActivity extends Activity implements TVDetectionListener {

	/**
	 * Given to TVListAdapter in onCreate, and read by onTvDetectionStopped to decide whether the
	 * no-TV dialog is shown.
	 */
	private ArrayList<TV> tvList = new ArrayList<TV>();
	EditText macControlDialog_edit;
	AlertDialog macControlDialog;
	/**
	 * Set by a row tap or by the demo button, and passed to communicator.setTV before any remote
	 * activity starts.
	 */
	protected TV selectedTV;
	private VSSuperTVCommunicator communicator;
	private ListView tvListView;
	private TVListAdapter myAdapter;

	private ProgressBar progressBar;
	private AlertDialog.Builder builder;
	ImageButton refresh;
	ImageButton demo;
	ImageButton smartSettings;
	Boolean starting = false;
	protected Intent intent;
	private MediaPlayer mp;
	/**
	 * Last TV picked by tap or auto-connect. onTVFound re-marks a newly found TV with the same IP
	 * as selected. onResume treats a non-null value as a return from a session.
	 */
	protected TV previousTV = null;
	/**
	 * Loaded from autoconnection_pref in checkSystemPreference and on a row tap. It is cleared by
	 * refresh and by onResume after a previous pick, which keeps onTVFound from auto-launching
	 * again.
	 */
	Boolean isAutoConnectionOn;
	
	@Override
	protected void onDestroy() {
		VSSuperTVCommunicator.getInstance().closeTouchPadConnection();
		communicator.stopDetectTvs(false);
		// Release frees the player's native resources once the screen is destroyed.
		if (mp != null)
			mp.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Only stops playback; the player itself is released in onDestroy or before a new prompt
		// is created.
		if (mp != null && mp.isPlaying()) {
			mp.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the demo button, which onTVFound disables when it auto-launches a session.
		demo.setEnabled(true);
		demo.setPressed(false);
		// Must run before startDetectTVs below, because onTVFound reads isAutoConnectionOn.
		checkSystemPreference();
		VSSuperTVCommunicator.getInstance().closeTouchPadConnection();
		// Back from a session: auto-connect is switched off for this visit so the same TV is not
		// relaunched straight away.
		if (previousTV != null) {
			isAutoConnectionOn = false;
			if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())) {
				// A new prompt starts only when nothing is playing; the old player is released
				// first so it is not leaked.
				if (mp == null || !mp.isPlaying()) {
				    if (mp != null)
				    	mp.release();
				    mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_selectwithtouch);
				    mp.start();
				    } else
				    	Log.d("SearchActivity","onresume: mp3 is not null");
			}
		}
		communicator.startDetectTVs();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The communicator is a singleton. init and listener registration happen here, before the
		// first startDetectTVs call in onResume.
		communicator = VSSuperTVCommunicator.getInstance();

		communicator.init(this);
		communicator.setTVDetectionListener(this);

		
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.searchactivityview);

		// Initialization of Progress Bar
		progressBar = (ProgressBar) findViewById(R.id.pbDefault);

		// Kept for onTvDetectionStopped, which shows it when a scan ends with nothing found.
		builder = new AlertDialog.Builder(this);

		// Initialization of AlertDialog
		builder.setTitle(getString(R.string.no_tv));
		builder.setMessage(getString(R.string.tvcommunicator_connectionerror_message))
				.setCancelable(false)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Initialization of ListView
		tvListView = (ListView) findViewById(R.id.tvSearchList);
		tvListView.setOnItemClickListener(listViewClickListener);

		myAdapter = new TVListAdapter(tvList, this);
		tvListView.setAdapter(myAdapter);

		refresh = (ImageButton) findViewById(R.id.refreshButton);
		demo = (ImageButton) findViewById(R.id.demo);
		smartSettings = (ImageButton) findViewById(R.id.settinsbuttons);

		smartSettings.setOnClickListener(buttonListener);
		refresh.setOnClickListener(buttonListener);
		demo.setOnClickListener(buttonListener);
		ImageView img = (ImageView)findViewById(R.id.imageView2);
		img.setImageResource(R.drawable.tvsearch_logo);
		performBrandSpecificAdjustments();

		// Unreachable network: the two special package names play the connection prompt and all
		// others show the Wi-Fi alert. On a reachable network, those two packages play the
		// touch-selection prompt instead.
		if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
			if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())) {
					if (mp == null || !mp.isPlaying()) {
						mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_controlethernetconnection);
						mp.start();
					}
					else
						Log.d("SearchActivity","oncreate: mp3 is not null");
			}else
				showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
		} else 
			if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())) {
				if (mp != null && mp.isPlaying()) 
					Log.d("SearchActivity","oncreate: mp3 is not null");
				else {
					mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_selectwithtouch);
				    mp.start();
				}
			}		
	}

	/**
	 * Derives the PIN the user must type from the TV's numeric verification key and the last hex
	 * digit of its MAC address. A null key or MAC, or text that does not parse, returns -1.
	 */
	private int calculatePIN(TV tv) {
		int serial;
		int verificationKey;
		try {
			verificationKey = Integer.parseInt(tv.getVerificationKey());
			String macAddress = tv.getMacAddress();
			String last_number = macAddress.substring(macAddress.length() - 1, macAddress.length());
			serial = Integer.parseInt(last_number.toLowerCase(), 16);
		} catch (Exception e) {
			return -1;
		}
		// Formula (2*serial+1)*key mod 10000, raised by 1986 when under 1000. Example: key "1234"
		// and a MAC ending in "a" give serial 10, then 21*1234 = 25914, and 25914 mod 10000 =
		// 5914. Key "7" and a MAC ending in "3" give 7*7 = 49, raised to 2035.
		int result = (2 * serial + 1) * verificationKey;
		result = result % 10000;
		if (result < 1000)
			result += 1986;
		return result;
	}

	private void displayPinButtonEvent(int pinStatus) {
		VerificationPopupCommand pinMessage = new VerificationPopupCommand(pinStatus);
		pinMessage.sendToTV();
	}

	/**
	 * Runs action at once when the TV has no verification key. Otherwise it sends status 300 to
	 * the TV and opens a PIN dialog, and runs action only after the typed value equals
	 * calculatePIN(tv).
	 */
	private void askPin(final Runnable action, final TV tv) {
		if (tv.getVerificationKey() == null) {
			action.run();
			return;
		}

		// ask the TV to show its verification popup
		displayPinButtonEvent(300);
		macControlDialog = new AlertDialog.Builder(this).create();

		LayoutInflater myInflator = LayoutInflater.from(this);
		final View myDialog = myInflator.inflate(R.layout.mac_control_view, null);

		macControlDialog_edit = (EditText) myDialog.findViewById(R.id.dialogEditText);
		InputFilter[] filterArray = new InputFilter[1];
		// Four digits, matching the widest value calculatePIN yields.
		filterArray[0] = new InputFilter.LengthFilter(4);
		macControlDialog_edit.setFilters(filterArray);
		macControlDialog_edit.setInputType(InputType.TYPE_CLASS_NUMBER);

		macControlDialog.setView(myDialog);

		macControlDialog.setMessage(getString(R.string.writepin));
		macControlDialog.setTitle(getString(R.string.verification));
		final int pin = calculatePIN(tv);

		macControlDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.pair),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		macControlDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Status 0 is sent on cancel and on a correct PIN.
						displayPinButtonEvent(0);
					}
				});

		macControlDialog.show();

		// getButton returns the button only after show(). The listener is replaced here because a
		// DialogInterface button listener always dismisses the dialog, and a wrong PIN must keep
		// it open.
		macControlDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String inputText = macControlDialog_edit.getText().toString();

						if (pin == Integer.parseInt(inputText)) {
							displayPinButtonEvent(0);
							macControlDialog.dismiss();
							action.run();
						} else {
							// On a mismatch, the field is cleared and Pair is disabled until the
							// TextWatcher sees new text.
							macControlDialog_edit.setText("");
							macControlDialog_edit.setHint(R.string.wrongpin);
							macControlDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
									false);
						}

					}
				});

		// Starts disabled; the watcher enables Pair only while the field holds non-whitespace
		// text.
		macControlDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

		macControlDialog_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				macControlDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
						TextUtils.getTrimmedLength(s) > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Handles a row tap. It marks the TV selected, stops detection and picks the target activity
	 * from the package name. It connects directly when auto-connection is on and the tapped MAC
	 * matches the stored tvAddress, ignoring case. Otherwise it turns auto-connection off, runs
	 * the PIN check, and asks whether to remember this TV.
	 */
	private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

			// clear previous selections before marking the new one
			Iterator<TV> iter = tvList.iterator();
			while (iter.hasNext()) {
				TV t = iter.next();
				t.setSelected(false);
			}

			// Default Connection Confirming
			if (VSSuperTVCommunicator.getInstance().checkReachability()) {

				selectedTV = myAdapter.getItem(position);
				selectedTV.setSelected(true);
			
				previousTV = myAdapter.getItem(position);
				myAdapter.notifyDataSetChanged();
				communicator.stopDetectTvs(false);

				Intent myIntent;

				myIntent = new Intent();
				
				if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName()))
					myIntent.setClass(SearchActivity.this, VoiceRecognitionDisabledActivity.class);
				else {

					Bundle extras = new Bundle();
					// A manual pick passes "runFirst" as LAST_ACTIVITY, while auto-connect in
					// onTVFound passes "NotNull".
					extras.putString("LAST_ACTIVITY", "runFirst");
					myIntent.putExtras(extras);
					myIntent.setClass(SearchActivity.this, FullLayoutActivity.class);
				}

				final Intent myIntent2 = myIntent;
				final SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
				// Defaults to true when the preference was never stored.
				isAutoConnectionOn = myPref.getBoolean("autoconnection_pref", true); 
				final String macAddress = selectedTV.getMacAddress();

				if (communicator.checkReachability() && isAutoConnectionOn &&
						macAddress.equalsIgnoreCase(myPref.getString("tvAddress", "bos"))) {
					// use a selected TV
					selectedTV.saveTV(SearchActivity.this);
					communicator.setTV(selectedTV);

					if (communicator.checkReachability())
						startActivityForResult(myIntent2, 0);

				} else {

					// The TV is saved and set before the PIN check, so the communicator already
					// targets it while the dialog is open. autoconnection_pref stays off until the
					// user answers Yes.
					selectedTV.saveTV(SearchActivity.this);
					communicator.setTV(selectedTV);

					SharedPreferences.Editor editor2 = myPref.edit();
					editor2.putBoolean("autoconnection_pref", false);
					editor2.commit();

					askPin(new Runnable() {
						@Override
						public void run() {
							Log.d("searchactivity", "registered address"+ myPref.getString("tvAddress", "bos"));
							AlertDialog alertDialog5 = new AlertDialog.Builder(
									SearchActivity.this).create();
							alertDialog5.setTitle(R.string.connect_to_tv);

							alertDialog5.setMessage(getString(R.string.alert_same_tv));
							// Yes stores this MAC as tvAddress and turns auto-connection back on,
							// so a later onTVFound with auto-connection on launches this TV
							// without asking.
							alertDialog5.setButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// when yes is clicked
											SharedPreferences.Editor editor2 = myPref.edit();
											editor2.putBoolean("autoconnection_pref", true);
											editor2.putString("tvAddress", macAddress);
											editor2.commit();

											startActivityForResult(myIntent2, 0);
										}
									});

							// No keeps auto-connection off; both answers then start the remote
							// activity.
							alertDialog5.setButton2(getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// when no is clicked
											SharedPreferences.Editor editor2 = myPref.edit();
											editor2.putBoolean("autoconnection_pref", false);
											editor2.commit();
											startActivityForResult(myIntent2, 0);
										}
									});

							alertDialog5.show();
						}

					},selectedTV);

				}
			}

			else {
				// Unreachable network: the same prompt-or-alert split as in onCreate.
				if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())) {
					if (mp == null || !mp.isPlaying()) {
						if (mp != null)
							mp.release();
						mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_controlethernetconnection);
						mp.start();
					} else
						Log.d("SearchActivity","oncreate: mp3 is not null");
				}else
					showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
			}

		}

	};

	/**
	 * Tells the three header buttons apart by reference comparison with the stored views.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == demo) {
				// searchActivity start demo activity
				communicator.stopDetectTvs(false);
				// Demo mode uses a DemoTV instead of a detected TV.
				selectedTV = new DemoTV();
				communicator.setTV(selectedTV);

				Intent intent = new Intent();
				if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName()))
					intent.setClass(SearchActivity.this, VoiceRecognitionDisabledDemo.class);
				else{
					Bundle extras = new Bundle();
					extras.putString("LAST_ACTIVITY", "runFirst");
					intent.putExtras(extras);
					intent.setClass(SearchActivity.this, FullLayoutActivity.class);
				}
				startIntentActivity(intent);

			} else if (v == refresh) {
				// Refresh also disables auto-connect, so the restarted scan cannot auto-launch a
				// session.
				isAutoConnectionOn = false;
				// restart TV detection
				communicator.stopDetectTvs(false);
				communicator.startDetectTVs();
				if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
					if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName())) {
						if (mp == null || !mp.isPlaying()) {
							if (mp != null)
								mp.release();
							mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_controlethernetconnection);
							mp.start();
						}else
							Log.d("SearchActivity","oncreate: mp3 is not null");
					}			
					else
						showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
				}

			} else if (v == smartSettings) {
				try {
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, SmartSettings.class);
					startActivity(intent);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs on every onResume. The first time, guarded by the mac_control_patch flag, it writes
	 * autoconnection_pref=false. After that it only loads the value into isAutoConnectionOn,
	 * defaulting to true when unset.
	 */
	public void checkSystemPreference() {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Boolean macControlPatchDone = preferences.getBoolean("mac_control_patch", false);
		if (!macControlPatchDone) {
			// one-time migration: turn auto connection off
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("autoconnection_pref", false);
			editor.putBoolean("mac_control_patch", true); 
			editor.commit();
		}
		isAutoConnectionOn = preferences.getBoolean("autoconnection_pref", true);
	}
	
	public void startIntentActivity(Intent i) {
		// starting is set and cleared around the startActivity call on the calling thread.
		if (!starting) {
			starting = true;
			startActivity(i);
			starting = false;
		}
	}
	
	private void showAlertDialog(final int message, final int title) {

		// runOnUiThread runs the dialog code at once on the UI thread, or posts it there from any
		// other thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(SearchActivity.this).setMessage(message).setCancelable(false).setTitle(title)

				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(R.string.openWifi, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The negative button opens the system Wi-Fi settings; the positive one
						// just closes the dialog.
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

					}
				}).show();

			}
		});

	}

	@Override
	public void onTvDetectionStopped(boolean displayError) {
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		// The no-TV dialog needs the error flag, an empty list and an activity that is not
		// finishing.
		if (displayError && tvList.size() == 0 && !isFinishing()) {
				builder.show();
		}
	}

	@Override
	public void onTvDetectionStarted() {
		// The list is cleared only when the network is reachable, so an unreachable restart leaves
		// old entries on screen.
		if (communicator.checkReachability()) {
			myAdapter.clearItemList();
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}
	}

	private void performBrandSpecificAdjustments() {
		String appPackageName = getApplicationContext().getPackageName();
		// Brand tweak keyed on a substring of the package name.
		if (appPackageName.contains("medion")) {
			// pad the title horizontally by 30dp
			View title = findViewById(R.id.textView2);
			// Converts dp to px with rounding: at density 2.0, 30*2+0.5 = 60.5, which truncates to
			// 60.
			int margin = (int)(30 * getResources().getDisplayMetrics().density + 0.5f);
			title.setPadding(margin, title.getPaddingTop(), margin, title.getPaddingBottom());
		}
	}

	@Override
	public int onTVFound(TV aTV) {
		if (aTV.getMacAddress() == null) {
			return 0; // does not add items without a MAC address
		}
		// Keeps the selection mark across rescans by matching IP address, ignoring case.
		if (previousTV != null) {
			if (previousTV.getIpAddress().equalsIgnoreCase(aTV.getIpAddress())) {
				aTV.setSelected(true);
			}
		}
		myAdapter.add(aTV);
		myAdapter.notifyDataSetChanged();
		SharedPreferences myPref2 = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
		// Auto-launch needs auto-connection on, a MAC equal to tvAddress (case-sensitive here,
		// unlike a row tap), and no auto-connect extra on the launching intent.
		if (isAutoConnectionOn 
				&& aTV.getMacAddress().equals(myPref2.getString("tvAddress", "bos"))
				&& !this.getIntent().hasExtra("auto-connect")) {
			// Blocks the demo button during the auto-launch; onResume enables it again.
			demo.setEnabled(false);
			previousTV = aTV;
			previousTV.setSelected(true);
			myAdapter.notifyDataSetChanged();
			communicator.stopDetectTvs(false);
			aTV.saveTV(this);

			Intent intent = new Intent();
			if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName()))
				intent.setClass(SearchActivity.this, VoiceRecognitionDisabledActivity.class);
			else{
				Bundle extras = new Bundle();
				extras.putString("LAST_ACTIVITY", "NotNull");
				intent.putExtras(extras);
				intent.setClass(SearchActivity.this, FullLayoutActivity.class);
			}
			communicator.setTV(aTV);
			startIntentActivity(intent);
		}
		return 0;
	}

}
