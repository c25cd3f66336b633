package com.welderia.supertvcommunicator;

/**
 * Asks the TV for the channel it shows. The channel is null when the reply names none.
 */
public abstract class GetProgramCommand extends ResponsiveCommand {

	public abstract void onResponseReady(VSChannelFromTV channel);

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildGetProgramBody();
		waitForResponse();
		VSSuperTVCommunicator.commandSender.sendGetProgramCommand(this, body);
	}

	@Override
	Object parseResponse(String response) {
		return VSSuperTVCommunicator.responseParser.parseGetProgramResponse(response);
	}

	@Override
	void deliverResponse(Object result) {
		onResponseReady((VSChannelFromTV) result);
	}
}
