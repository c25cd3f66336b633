package com.welderia.supertvcommunicator;

/**
 * Moves the TV's pointer by dx, dy with the given button mask.
 */
public abstract class TouchCommand extends BaseCommand {

	private int dx, dy, buttons;

	public TouchCommand(int dx, int dy, int buttons) {
		this.dx = dx;
		this.dy = dy;
		this.buttons = buttons;
	}

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildSendTouchBody(dx, dy, buttons);
		VSSuperTVCommunicator.commandSender.sendSendTouchCommand(this, body);
	}
}
