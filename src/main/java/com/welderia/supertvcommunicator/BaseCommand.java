package com.welderia.supertvcommunicator;

/**
 * Base of every command. A command builds its body with the selected TV's builder and hands it,
 * with itself, to that TV's sender. Setters and keys report failures only.
 */
public abstract class BaseCommand {

	public enum StatusCode {
		VS_STATUS_ERROR,
		VS_STATUS_TIMEOUT
	}

	/**
	 * Called on the UI thread.
	 */
	public abstract void onFailure(StatusCode status);

	public abstract void sendToTV();
}
