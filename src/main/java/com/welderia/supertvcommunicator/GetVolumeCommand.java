package com.welderia.supertvcommunicator;

/**
 * Asks the TV for its volume level.
 */
public abstract class GetVolumeCommand extends ResponsiveCommand {

	public abstract void onResponseReady(int volume);

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildGetVolumeBody();
		waitForResponse();
		VSSuperTVCommunicator.commandSender.sendGetVolumeCommand(this, body);
	}

	@Override
	Object parseResponse(String response) {
		// The parsers give the reply's digits as a String, "" when it has none.
		String digits = String.valueOf(VSSuperTVCommunicator.responseParser.parseGetVolumeResponse(response));
		return digits.length() == 0 ? null : Integer.valueOf(digits);
	}

	@Override
	void deliverResponse(Object result) {
		if (result == null)
			onFailure(StatusCode.VS_STATUS_ERROR);
		else
			onResponseReady((Integer) result);
	}
}
