package com.welderia.supertvcommunicator;

/**
 * Connection events, called on the UI thread.
 */
public interface ConnectionListener {

	void onConnectionEstablished();

	/**
	 * @param problemType VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET or PROBLEM_TYPE_TCP_SOCKET
	 */
	void onConnectionProblemOccured(int problemType);

	void onTouchpadConnectionEstablished();
}
