package com.welderia.supertvcommunicator;

/**
 * Status pushed by the TV, called on the UI thread (see MB100StatusHelper).
 */
public interface StatusListener {

	void onTVShutDown();

	void onKeyboardStatusReceived(TV.KeyboardState keyboardState);

	void onOpenBrowserStateChanged(boolean isOpen);

	void onPortalStateChanged(boolean isOpen);

	void onChannelListChanged();

	void onRecordingListChanged();

	void onReminderListChanged();

	void onFollowMeTVStopped();
}
