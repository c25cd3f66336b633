package com.welderia.supertvcommunicator;

/**
 * Shows (300) or closes (0) the TV's PIN popup while the phone pairs with it.
 */
public class VerificationPopupCommand extends BaseCommand {

	private int tvConnectionRequestId;

	public VerificationPopupCommand(int tvConnectionRequestId) {
		this.tvConnectionRequestId = tvConnectionRequestId;
	}

	@Override
	public void sendToTV() {
		String body = VSSuperTVCommunicator.commandBuilder.buildVerifcationPinPopupBody(tvConnectionRequestId);
		VSSuperTVCommunicator.commandSender.sendVerificationPoupRequest(this, body);
	}

	@Override
	public void onFailure(StatusCode status) {
		Util.logd("VerificationPopupCommand", "Popup request failed: " + status);
	}
}
