package com.welderia.supertvcommunicator;

/**
 * TV detection events, called on the UI thread.
 */
public interface TVDetectionListener {

	void onTvDetectionStarted();

	/**
	 * The returned value is not used.
	 */
	int onTVFound(TV tv);

	void onTvDetectionStopped(boolean notifyUser);
}
