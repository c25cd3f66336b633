package com.welderia.supertvcommunicator;

import java.util.ArrayList;

/**
 * Asks the TV for its active channels. The list is empty when the TV has none, and null when the
 * reply cannot be read as a channel list.
 */
public abstract class GetActiveChannelListCommand extends ResponsiveCommand {

	public abstract void onResponseReady(ArrayList<VSChannelFromTV> result);

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildGetActiveChannelListBody();
		waitForResponse();
		VSSuperTVCommunicator.commandSender.sendGetActiveChannelListCommand(this, body);
	}

	@Override
	Object parseResponse(String response) {
		return VSSuperTVCommunicator.responseParser.parseGetActiveChannelListResponse(response);
	}

	@SuppressWarnings("unchecked")
	@Override
	void deliverResponse(Object result) {
		onResponseReady((ArrayList<VSChannelFromTV>) result);
	}
}
