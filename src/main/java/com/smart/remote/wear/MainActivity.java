/*
 * Runs on a watch as a TV remote that turns button presses into Wearable messages for the paired
 * handheld, whose replies drive the connection state. onCreate builds the shared spinner dialog,
 * the page pager and the GoogleApiClient, and onResume then connects that client. onConnected
 * registers this activity as message listener, and resolveNodes picks a node and sends it
 * "Connect". Replies arrive in onMessageReceived as path strings that set the connectedToTV,
 * connectedToMobile and multipleConnectionSupported flags. enableInteraction binds the buttons of
 * the visible page; each button sends its command only while both flags are set and otherwise
 * calls validateConnection. onPause may send "Disconnect", then unregisters and disconnects the
 * client.
 */
package com.smart.remote.wear;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ElneRix.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the callback object passed to the API client builder, the message
 * listener and the TV detection interface, so every connection event lands on this one instance
 * and its fields.
 */
public class MainActivity extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		MessageApi.MessageListener, TVDetectionListener {

	/**
	 * Log tag built from the runtime class name, shared by every log call below.
	 */
	private final String TAG = getClass().getSimpleName();

	private GoogleApiClient googleApiClient;
	private ProgressDialog progress;

	/**
	 * The flags are written from lifecycle methods, API callbacks, message handling and send
	 * results. Every button handler requires connectedToTV and connectedToMobile both true before
	 * it sends anything.
	 */
	private boolean connectedToMobile = false;
	private boolean connectedToTV = false;
	/**
	 * Set only by the handheld's "MultipleConnectionSupported" and
	 * "MultipleConnectionNotSupported" messages; onPause reads it to decide whether to send
	 * "Disconnect".
	 */
	private boolean multipleConnectionSupported = false;
	/**
	 * Id of the node chosen by resolveNodes. It is null until that asynchronous lookup answers,
	 * and it is the target of every sendMessageToMobile call.
	 */
	private String connectedNode;
	private ViewPager viewPager;
	/**
	 * Updated by onPageSelected and read only in the scroll-state log; the button binding uses
	 * viewPager.getCurrentItem() instead.
	 */
	private int pagePosition = 0;

	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	// Connection Messages
	private static final String MESSAGE_CONNECT = "Connect";
	/**
	 * Together with MESSAGE_CONNECT, this is one of the two paths this activity sends. The paths
	 * below are compared with incoming message paths in onMessageReceived using equals, so they
	 * must match the sending side character for character.
	 */
	private static final String MESSAGE_DISCONNECT = "Disconnect";
	private static final String MESSAGE_MULTIPLE_CONNECTION_NOT_SUPPORTED = "MultipleConnectionNotSupported";
	private static final String MESSAGE_MULTIPLE_CONNECTION_SUPPORTED = "MultipleConnectionSupported";
	private static final String MESSAGE_TV_CONNECTION_LOST = "TVConnectionLost";
	private static final String MESSAGE_CONNECTION_LOST = "onConnectionProblemOccured";
	private static final String MESSAGE_HANDHELD_CONNECTION_LOST = "HandheldWearConnectionLost";
	private static final String MESSAGE_HANDHELD_CONNECTION = "HandheldWearConnection";
	private static final String MESSAGE_TV_CONNECTION_ESTABLISHED = "TVConnectionEstablished";
	private static final String MESSAGE_NO_SAVED_TV_AVAILABLE = "NoSavedTVAvailable";
	private static final String MESSAGE_CONNECTION_REJECTED = "ConnectionRejected";

	// program down
	private View programDownButton;
	// program up
	private View programUpButton;
	// power on button
	private View powerOnButton;

	// navigation buttons
	private View navigateDown;
	/**
	 * The view fields are looked up again inside enableInteraction each time it runs, so they hold
	 * whatever the pager currently contains and may be null.
	 */
	private View navigateUp;
	private View navigateLeft;
	private View navigateRight;
	private View navigateOK;

	// volume
	private View voiceUpButton;
	private View voiceDownButton;
	private View muteButton;

	/**
	 * Views of the last page, which is bound by the final else branch of enableInteraction for any
	 * page index other than 0, 1 or 2.
	 */
	private View buttonBack;
	private View buttonPortal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_main);

		// Initialize progress dialog
		progress = new ProgressDialog(this);
		// Cancelable, so the user can close the spinner with back even while an error message is
		// shown.
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMax(100);
		progress.setIndeterminate(true);
		progress.setTitle("SMARTRemote");

		// Show a hint toast only on the first launch
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The flag defaults to true when it is absent, so the hint appears on the very first
		// launch. It is then written as false, so later launches skip it.
		boolean first = settings.getBoolean("first_time", true);
		if (first) {
			Toast.makeText(this,
					getString(R.string.watch_first_initialization_error),
					Toast.LENGTH_LONG).show();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("first_time", false);
			// commit writes synchronously, so the flag is stored before the rest of onCreate runs.
			editor.commit();
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// The pager may not have built its pages yet, so this lookup can return null.
		// enableInteraction looks the view up again before using it.
		programUpButton = viewPager.findViewById(R.id.program_up);

		Log.d(TAG, "onCreate Showloading connecting");
		// This spinner stays up until enableInteraction or a "TVConnectionEstablished" message
		// dismisses it.
		showLoadingDialog("connecting");

		initGoogleApiClient();

		// If the communicator singleton reports the TV unreachable, the "connecting" text is
		// replaced. showLoadingDialog dismisses the open spinner and reopens it with the new
		// message.
		if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
			Log.d(TAG, "onCreate Showloading message:"
					+ getString(R.string.watch_command_TV_connection_error));
			showLoadingDialog(getString(R.string.watch_command_TV_connection_error));

		}

		// Switching pages calls enableInteraction, which binds the newly shown page's buttons and
		// also dismisses any open spinner, including an error message.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				pagePosition = position;
				Log.d(TAG, "Selected page position: " + position);
				enableInteraction();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "state:" + state + "   pagePosition" + pagePosition);
			}

		});

	}

	@Override
	public void onTvDetectionStarted() {

	}

	/**
	 * Detection events are not used here; the activity reaches the TV only through messages to the
	 * handheld, and this callback simply returns 0.
	 */
	@Override
	public int onTVFound(TV tv) {
		return 0;
	}

	@Override
	public void onTvDetectionStopped(boolean notifyUser) {

	}

	/**
	 * This method shows a loading dialog with the given message
	 */

	public void showLoadingDialog(String message) {
		// progress is created in onCreate, so this method must not be called before onCreate has
		// run.
		Log.d(TAG, "message:" + message);

		// Dismissing first means a new call replaces the old message instead of stacking a second
		// dialog, so at most one spinner is visible at a time.
		if (progress != null && progress.isShowing()) {
			Log.d(TAG, "progress.dismiss()");
			progress.dismiss();
		}

		progress.setMessage(message);
		progress.show();
	}

	/**
	 * This method dismisses the loading dialog
	 */
	public void dismissLoadingDialog() {
		Log.d(TAG, "dismissLoadingDialog");

		// Does nothing when no dialog is showing, so callers such as onDestroy and
		// enableInteraction may call it at any time.
		if (progress != null && progress.isShowing()) {
			Log.d(TAG, "progress.dismiss()");
			progress.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");

		// Availability is checked on every resume. The result code is passed on so the platform
		// can show its matching error dialog.
		int connectionResult = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());

		if (connectionResult != ConnectionResult.SUCCESS) {
			Log.d(TAG, "GooglePlayServices not available");
			showNoGooglePlayServiceAlert(connectionResult);
			connectedToMobile = false;
		} else {
			// Set for connection established with the mobile
			connectedToMobile = true;
			// Connect to Google Play Service
			Log.d(TAG, "Connecting to GooglePlay");
			// googleApiClient must already exist; initGoogleApiClient built it in onCreate, which
			// always runs before onResume.
			googleApiClient.connect();
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");

		// The TV session is released only when one is held and the handheld has not reported
		// support for multiple connections. The send is issued before removeListeners disconnects
		// the client.
		if (connectedToTV && !multipleConnectionSupported) {
			sendMessageToMobile(MESSAGE_DISCONNECT);
			connectedToTV = false;
			Log.d(TAG, "onPause send to Mobile : " + MESSAGE_DISCONNECT);
		}

		removeListeners();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Clearing the flags and the dialog here keeps a finished activity from holding an open
		// dialog window.
		connectedToMobile = false;
		connectedToTV = false;
		dismissLoadingDialog();
	}

	@Override
	public void onMessageReceived(final MessageEvent messageEvent) {
		// The whole command travels as the message path; any data payload is ignored.
		final String message = messageEvent.getPath();

		Log.d(TAG, "onMessageReceived in wear. message = " + message);

		// Empty paths and paths that match none of the constants below fall through without
		// changing any state.
		if (!TextUtils.isEmpty(message)) {

			if (message.equals(MESSAGE_TV_CONNECTION_ESTABLISHED)) {
				Log.d(TAG, "MESSAGE_TV_CONNECTION_ESTABLISHED");
				dismissLoadingDialog();
				// The flag is set before enableInteraction so that buttons bound now, and pressed
				// later, see the TV as connected.
				connectedToTV = true;
				enableInteraction();
			} else if (message.equals(MESSAGE_NO_SAVED_TV_AVAILABLE)) {
				Log.d(TAG, "MESSAGE_NO_SAVED_TV_AVAILABLE");
				connectedToTV = false;
				showNoSavedTVAlert();
			} else if (message.equals(MESSAGE_CONNECTION_REJECTED)) {
				Log.d(TAG, "MESSAGE_CONNECTION_REJECTED");
				connectedToTV = false;
				// This path ends the activity, because showConnectionNotPossibleAlert calls
				// finish.
				showConnectionNotPossibleAlert();
			} else if (message.equals(MESSAGE_MULTIPLE_CONNECTION_SUPPORTED)) {
				Log.d(TAG, "MESSAGE_MULTIPLE_CONNECTION_SUPPORTED");
				// These two messages only set the flag that onPause reads; they change nothing on
				// screen.
				multipleConnectionSupported = true;
			} else if (message.equals(MESSAGE_MULTIPLE_CONNECTION_NOT_SUPPORTED)) {
				Log.d(TAG, "MESSAGE_MULTIPLE_CONNECTION_NOT_SUPPORTED");
				multipleConnectionSupported = false;
			} else if (message.equals(MESSAGE_TV_CONNECTION_LOST)) {
				Log.d(TAG, "MESSAGE_TV_CONNECTION_LOST");
				connectedToTV = false;
				// The TV flag is cleared and the spinner blocks the remote until a later message
				// or page change dismisses it.
				showLoadingDialog(getString(R.string.watch_command_TV_close));

			} else if (message.equals(MESSAGE_HANDHELD_CONNECTION_LOST)) {
				Log.d(TAG, "MESSAGE_HANDHELD_CONNECTION_LOST");
				connectedToMobile = false;
			} else if (message.equals(MESSAGE_HANDHELD_CONNECTION)) {
				Log.d(TAG, "MESSAGE_HANDHELD_CONNECTION");
				connectedToMobile = true;
			} else if (message.equals(MESSAGE_CONNECTION_LOST)) {
				Log.d(TAG, "MESSAGE_CONNECTION_LOST");
				connectedToTV = false;
			}

		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected");

		// The listener is registered before resolveNodes sends "Connect", so the handheld's reply
		// can be received.
		Wearable.MessageApi.addListener(googleApiClient, this);
		resolveNodes();

		// connectedToMobile is normally true here because onResume set it. It is false only if
		// another callback cleared it in the meantime.
		if (!connectedToMobile) {
			validateConnection();
		} else {
			enableInteraction();
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended");
		connectedToMobile = false;
		// Suspension and failure both mark the phone link as lost and show the same phone error.
		showLoadingDialog(getString(R.string.watch_command_phone_connection_error));
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG,
				"onConnectionFailed " + connectionResult.getErrorMessage());
		connectedToMobile = false;
		showLoadingDialog(getString(R.string.watch_command_phone_connection_error));
	}

	private void initGoogleApiClient() {
		Log.d(TAG, "initGoogleApiClient");

		// Only the Wearable API is added, and this activity receives both connection results.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	public void sendMessageToMobile(final String message) {
		Log.d(TAG, "sendMessageToMobile from wear. message = " + message);

		// The send has a null payload and is asynchronous. The result callback sets
		// connectedToMobile from the send status, so after a failed send the next button press
		// goes to validateConnection.
		Wearable.MessageApi
				.sendMessage(googleApiClient, connectedNode, message, null)
				.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
					@Override
					public void onResult(MessageApi.SendMessageResult sendMessageResult) {
						if (!sendMessageResult.getStatus().isSuccess()) {
							Log.d(TAG, "Wear failed sending message: " + message);
							connectedToMobile = false;
						} else {
							connectedToMobile = true;
							Log.d(TAG, "Wear sent message successfully: " + message);
						}
					}
				});
	}

	private void resolveNodes() {
		Log.d(TAG, "Wear resolving nodes...");

		// The node list arrives later through this callback, so connectedNode and
		// connectedToMobile are updated only after resolveNodes has returned.
		Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
				new ResultCallback<NodeApi.GetConnectedNodesResult>() {

					@Override
					public void onResult(
							NodeApi.GetConnectedNodesResult getConnectedNodesResult) {

						List<Node> nodes = getConnectedNodesResult.getNodes();
						ArrayList<String> connectedNodes = new ArrayList<String>();

						for (Node node : nodes) {

							connectedNodes.add(node.getId());
						}

						// For two nodes returned as [a, b], findNodeId picks a; an empty list
						// gives null and shows the phone error.
						connectedNode = findNodeId(connectedNodes);

						if (connectedNode != null) {
							Log.d(TAG, "Found remote node " + connectedNode);
							connectedToMobile = true;
							// Finding a node immediately announces the watch with "Connect"; the
							// handheld's reply is then handled in onMessageReceived.
							sendMessageToMobile(MESSAGE_CONNECT);
						} else {
							connectedToMobile = false;
							showLoadingDialog(getString(R.string.watch_command_phone_connection_error));
						}

					}
				});
	}

	/**
	 * This method removes listener
	 */
	private void removeListeners() {
		Log.d(TAG, "removeListeners");

		// Disconnect from Google Play Service
		Wearable.MessageApi.removeListener(googleApiClient, this);

		if (googleApiClient != null && googleApiClient.isConnected()) {

			googleApiClient.disconnect();
			connectedToMobile = false;
		}

	}

	private String findNodeId(ArrayList<String> connectedNodes) {
		Log.d(TAG, "findNodeId");

		// Returns null for a null or empty list; otherwise it returns the first id, in the order
		// getConnectedNodes reported.
		if (connectedNodes != null && connectedNodes.size() > 0) {
			return connectedNodes.get(0);
		}
		return null;
	}

	/**
	 * This methods enables buttons
	 */
	private void enableInteraction() {

		// Binding buttons also closes the spinner, so every caller that reaches here clears any
		// loading or error message.
		dismissLoadingDialog();

		// Only the buttons of the current page index are looked up and bound: 0 for channel and
		// power, 1 for volume, 2 for navigation, and any other index for back and portal. Missing
		// views are skipped by the null checks.
		if (viewPager.getCurrentItem() == 0) {
			programUpButton = viewPager.findViewById(R.id.program_up);
			programDownButton = viewPager.findViewById(R.id.program_down);
			powerOnButton = viewPager.findViewById(R.id.power_on);

			if (programDownButton != null) {
				programDownButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {

								// Returning true only after a send means that, when connected, a
								// long press sends one command and the plain click does not
								// follow. When not connected, it returns false, so
								// validateConnection runs here and again in the click listener.
								if (connectedToTV && connectedToMobile) {
									Log.d(TAG,
											"Wear programDownButton onClick");

									sendMessageToMobile("BUTTON_PROG_DOWN");
									return true;
								} else {
									validateConnection();
								}

								return false;
							}
						});

				// A plain tap checks the same two flags as the long press and sends the same
				// "BUTTON_PROG_DOWN" path.
				programDownButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear programDownButton onClick");

							sendMessageToMobile("BUTTON_PROG_DOWN");
						} else {
							validateConnection();
						}

					}
				});
			}

			if (programUpButton != null) {
				programUpButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {

								if (connectedToTV && connectedToMobile) {
									Log.d(TAG, "Wear programUpButton onClick");

									sendMessageToMobile("BUTTON_PROG_UP");
									return true;
								} else {
									validateConnection();
								}

								return false;
							}
						});
				programUpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear programUpButton onClick");

							sendMessageToMobile("BUTTON_PROG_UP");
						} else {
							validateConnection();
						}

					}
				});

			}

			if (powerOnButton != null) {
				powerOnButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {

								if (connectedToTV && connectedToMobile) {
									Log.d(TAG, "Wear powerOnButton onClick");

									sendMessageToMobile("BUTTON_POWER");
									return true;
								} else {
									validateConnection();
								}

								return false;
							}
						});

				powerOnButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear powerOnButton onClick");

							sendMessageToMobile("BUTTON_POWER");
						} else {
							validateConnection();
						}

					}
				});
			}
		} else if (viewPager.getCurrentItem() == 1) {
			voiceUpButton = viewPager.findViewById(R.id.voice_up);
			voiceDownButton = viewPager.findViewById(R.id.voice_down);
			muteButton = viewPager.findViewById(R.id.mute);

			// The volume and mute buttons get only click listeners, so a long press on them falls
			// through to a single click.
			if (voiceDownButton != null) {
				voiceDownButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								if (connectedToTV && connectedToMobile) {
									Log.d(TAG,
											"Wear programDownButton onClick");

									sendMessageToMobile("BUTTON_VOL_DOWN");
								} else {
									validateConnection();
								}

							}
						});
			}

			if (voiceUpButton != null) {
				voiceUpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear programUpButton onClick");

							sendMessageToMobile("BUTTON_VOL_UP");
						} else {
							validateConnection();
						}

					}
				});
			}

			if (muteButton != null) {
				muteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear MuteButton onClick");

							sendMessageToMobile("BUTTON_MUTE");
						} else {
							validateConnection();
						}

					}
				});
			}
		} else if (viewPager.getCurrentItem() == 2) {

			navigateDown = viewPager.findViewById(R.id.navigate_down);
			navigateUp = viewPager.findViewById(R.id.navigate_up);
			navigateLeft = viewPager.findViewById(R.id.navigate_left);
			navigateRight = viewPager.findViewById(R.id.navigate_right);
			navigateOK = viewPager.findViewById(R.id.navigate_ok);

			// Each navigation button sends its own direction path or "BUTTON_OK" under the same
			// two-flag check.
			if (navigateDown != null) {
				navigateDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear navigateDown onClick");

							sendMessageToMobile("BUTTON_DOWN");
						} else {
							validateConnection();
						}

					}
				});
			}

			if (navigateUp != null) {
				navigateUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear navigateUp onClick");

							sendMessageToMobile("BUTTON_UP");
						} else {
							validateConnection();
						}

					}
				});
			}

			if (navigateLeft != null) {
				navigateLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear navigateLeft onClick");

							sendMessageToMobile("BUTTON_LEFT");
						} else {
							validateConnection();
						}

					}
				});
			}

			if (navigateRight != null) {
				navigateRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear navigateRight onClick");

							sendMessageToMobile("BUTTON_RIGHT");
						} else {
							validateConnection();
						}

					}
				});
			}

			if (navigateOK != null) {
				navigateOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear navigateOK onClick");

							sendMessageToMobile("BUTTON_OK");
						} else {
							validateConnection();
						}

					}
				});
			}

		} else {
			buttonBack = viewPager.findViewById(R.id.back_button);
			buttonPortal = viewPager.findViewById(R.id.portal_button);

			if (buttonBack != null) {
				buttonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear buttonBack onClick");

							sendMessageToMobile("BUTTON_BACK");
						} else {
							validateConnection();
						}

					}
				});

				// This long-click listener always returns true, so a long press never also
				// triggers the click: it sends "BUTTON_EXIT" instead of "BUTTON_BACK", or runs
				// validateConnection once.
				buttonBack
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {

								if (connectedToTV && connectedToMobile) {
									Log.d(TAG, "Wear buttonExit onClick");

									sendMessageToMobile("BUTTON_EXIT");
								} else {
									validateConnection();
								}

								return true;
							}
						});
			}

			if (buttonPortal != null) {
				buttonPortal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (connectedToTV && connectedToMobile) {
							Log.d(TAG, "Wear buttonPortal onClick");

							sendMessageToMobile("BUTTON_HOME");
						} else {
							validateConnection();
						}

					}
				});
			}

		}

	}

	private void validateConnection() {
		// The checks below read the flags as they are now. The node lookup answers later through
		// its own callback, which may send "Connect" or show the phone error itself.
		resolveNodes();

		// The phone link is checked before the TV, so only one message shows, with a missing phone
		// taking priority over a missing TV.
		if (!connectedToMobile) {
			Log.d(TAG, "validateConnection  connectedToMobile:"
					+ connectedToMobile);
			showLoadingDialog(getString(R.string.watch_command_phone_connection_error));
		} else if (!connectedToTV) {
			Log.d(TAG, "validateConnection  connectedToTV:" + connectedToTV);
			showLoadingDialog(getString(R.string.watch_command_TV_connection_error));
		}
	}

	private void showNoSavedTVAlert() {

		Log.d(TAG, "showNoSavedTVAlert message:"
				+ getString(R.string.watch_command_saved_tv));
		// The saved-TV message stays in the spinner until a later message, page change or
		// dismissal clears it.
		showLoadingDialog(getString(R.string.watch_command_saved_tv));

	}

	private void showConnectionNotPossibleAlert() {

		Log.d(TAG,
				"showConnectionNotPossibleAlert message:"
						+ getString(R.string.watch_command_TV_connection_possible_not));
		// finish ends the activity right after the message is shown, and onDestroy then dismisses
		// this dialog.
		showLoadingDialog(getString(R.string.watch_command_TV_connection_possible_not));
		finish();

	}

	/**
	 * This method shows an alert view for not available Google Play Service.
	 * 
	 * @param errorCode
	 *            error code of Google Play Service, used to show the matching
	 *            error dialog.
	 */
	private void showNoGooglePlayServiceAlert(int errorCode) {

		// The loading message is shown under the platform error dialog. Cancelling that dialog
		// finishes the activity; the request code passed is 0.
		showLoadingDialog(getString(R.string.watch_command_wifii_connection));
		GooglePlayServicesUtil.showErrorDialogFragment(errorCode, this, 0,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
	}

}
