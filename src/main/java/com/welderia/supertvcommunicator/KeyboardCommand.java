package com.welderia.supertvcommunicator;

/**
 * Types one key on the TV's keyboard. The value is the decimal code point of the character, "8"
 * for delete and "13" for return.
 */
public abstract class KeyboardCommand extends BaseCommand {

	private String value;

	public KeyboardCommand(String value) {
		this.value = value;
	}

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildKeyboardCommandBody(value);
		VSSuperTVCommunicator.commandSender.sendKeyboardCommand(this, body);
	}
}
