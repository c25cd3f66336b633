/*
 * Sets the TV volume to a given level: sendToTV has the shared command builder make the body, then
 * the shared sender sends it.
 */
package com.welderia.supertvcommunicator;

public abstract class SetVolumeCommand extends BaseCommand {

	private int volumeLevel;

	public SetVolumeCommand(int volumeLevel) {
		this.volumeLevel = volumeLevel;
	}

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildSetVolumeBody(volumeLevel);
		VSSuperTVCommunicator.commandSender.sendSetVolumeCommand(this, body);
	}
}
