package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

/**
 * A command the TV answers. MB100 replies come from the sender as onTVResponded on a pool thread;
 * MB90 replies come from MB90ResponseHandler, which hands each reply line to the oldest command in
 * VSSuperTVCommunicator.waitingCommands. The result, or the failure, is delivered on the UI thread.
 */
abstract class ResponsiveCommand extends BaseCommand {

	/**
	 * A reply that has not come within this many milliseconds fails with VS_STATUS_TIMEOUT.
	 */
	static final int RESPONSE_TIMEOUT = 5000;

	private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set by the first of the reply and the timeout; the other is then dropped.
	 */
	private boolean finished = false;

	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (finish())
				onFailure(StatusCode.VS_STATUS_TIMEOUT);
		}
	};

	/**
	 * Turns the raw reply into the result handed to deliverResponse. Runs on the replying thread.
	 */
	abstract Object parseResponse(String response);

	/**
	 * Runs on the UI thread with the result of parseResponse.
	 */
	abstract void deliverResponse(Object result);

	/**
	 * Called by sendToTV just before the sender: an MB90 command waits in line for its reply line,
	 * and every command starts its timeout.
	 */
	void waitForResponse() {
		TV tv = VSSuperTVCommunicator.selectedTV;
		if (tv != null && "MB90".equalsIgnoreCase(tv.getVersion())) {
			synchronized (VSSuperTVCommunicator.getInstance()) {
				VSSuperTVCommunicator.waitingCommands.add(this);
			}
		}
		uiThreadHandler.postDelayed(timeoutTask, RESPONSE_TIMEOUT);
	}

	/**
	 * A null reply fails with VS_STATUS_ERROR, as does one the parser cannot read. A reply after
	 * the timeout is dropped.
	 */
	void onTVResponded(final String response) {
		if (!finish())
			return;
		uiThreadHandler.removeCallbacks(timeoutTask);

		Object result = null;
		boolean parsed = false;
		if (response != null) {
			try {
				result = parseResponse(response);
				parsed = true;
			} catch (RuntimeException e) {
				Util.logd("ResponsiveCommand", "Unreadable reply: " + response);
			}
		}
		final Object finalResult = result;
		final boolean success = parsed;
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success)
					deliverResponse(finalResult);
				else
					onFailure(StatusCode.VS_STATUS_ERROR);
			}
		});
	}

	/**
	 * Returns true only for the first caller, and takes this command out of waitingCommands.
	 */
	private boolean finish() {
		synchronized (VSSuperTVCommunicator.getInstance()) {
			if (finished)
				return false;
			finished = true;
			VSSuperTVCommunicator.waitingCommands.remove(this);
			return true;
		}
	}
}
