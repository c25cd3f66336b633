package com.welderia.supertvcommunicator;

/**
 * Presses a remote button, named as in Mapper.buttonList (e.g. "BUTTON_OK").
 */
public abstract class RemoteCommand extends BaseCommand {

	private String buttonName;

	public RemoteCommand(String buttonName) {
		this.buttonName = buttonName;
	}

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildRemoteCommandBody(buttonName);
		VSSuperTVCommunicator.commandSender.sendRemoteCommand(this, body);
	}
}
