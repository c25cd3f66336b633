package com.welderia.supertvcommunicator;

/**
 * Asks the TV for its state, e.g. ACTIVESTNDBY while it is in standby.
 */
public abstract class GetStateCommand extends ResponsiveCommand {

	public abstract void onResponseReady(TV.TVState state);

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildGetStateBody();
		waitForResponse();
		VSSuperTVCommunicator.commandSender.sendGetStateCommand(this, body);
	}

	@Override
	Object parseResponse(String response) {
		return VSSuperTVCommunicator.responseParser.parseGetStateResponse(response);
	}

	@Override
	void deliverResponse(Object result) {
		// A reply that is not a tv_state element gives no state.
		if (result == null)
			onFailure(StatusCode.VS_STATUS_ERROR);
		else
			onResponseReady((TV.TVState) result);
	}
}
