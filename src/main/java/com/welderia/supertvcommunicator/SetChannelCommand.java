package com.welderia.supertvcommunicator;

/**
 * Switches the TV to the channel with the given service RSN. The RSN also travels beside the body,
 * for a TV that has to type it out digit by digit.
 */
public abstract class SetChannelCommand extends BaseCommand {

	private String channelRsn;

	public SetChannelCommand(String channelRsn) {
		this.channelRsn = channelRsn;
	}

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildSetChannelBody(channelRsn);
		VSSuperTVCommunicator.commandSender.sendSetChannelCommand(this, body, channelRsn);
	}
}
