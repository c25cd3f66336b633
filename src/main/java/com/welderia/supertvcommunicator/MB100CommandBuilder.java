/*
 * Formats request bodies as single-line XML documents, each opened by the same XML declaration,
 * with argument values placed in quoted attributes. Formatting uses Locale.US, so numbers written
 * with %d, as in the touch body, use ASCII digits whatever the device locale. Add-record and
 * add-reminder reuse the timed-object XML from the communicator's message parser and swap its root
 * tags. The get, follow, topic and verification builders return null.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.util.Locale;

public class MB100CommandBuilder extends GenericCommandBuilder {

	@Override
	String buildRemoteCommandBody(String code) {
		// The raw code is first replaced by the Mapper's value for it, and that value fills the
		// double-quoted code attribute; a mapped value V yields <remote><key code="V"/></remote>.
		code = Mapper.getInstance().getValueForMessage(code);
		return String.format(Locale.US, "<?xml version=\"1.0\" ?><remote><key code=\"%s\"/></remote>", code);
	}

	@Override
	String buildAddRecordBody(VSChannelFromTV channel, String epgId, VSTimedObject timedObject) {
		String xml = VSSuperTVCommunicator.messageParser.createTimedObjXML(channel, epgId, timedObject,
				VSSuperTVCommunicator.selectedTV);
		// String.replace swaps every occurrence, so <rec>...</rec> becomes
		// <addrecord>...</addrecord>; XML without those tags passes through unchanged.
		return xml.replace("<rec>", "<addrecord>").replace("</rec>", "</addrecord>");
	}

	@Override
	String buildAddReminderBody(VSChannelFromTV channel, String epgId, VSTimedObject timedObject) {
		String xml = VSSuperTVCommunicator.messageParser.createTimedObjXML(channel, epgId, timedObject,
				VSSuperTVCommunicator.selectedTV);
		// Same renaming for reminders: <timer> and </timer> become <addtimer> and </addtimer>.
		return xml.replace("<timer>", "<addtimer>").replace("</timer>", "</addtimer>");
	}

	@Override
	String buildDeleteRecordBody(int recId) {
		// A recId of 42 gives <deleterecord><record id='42'/></deleterecord> after the
		// declaration.
		return String.format(Locale.US, "<?xml version=\"1.0\" ?><deleterecord><record id='%s'/></deleterecord>",
				recId);
	}

	@Override
	String buildDeleteReminderBody(int timerId) {
		return String.format(Locale.US, "<?xml version=\"1.0\" ?><deletetimer><timer id='%s'/></deletetimer>",
				timerId);
	}

	@Override
	String buildSetVolumeBody(int volumeLevel) {
		// A level of 15 is written as level='15'.
		return String.format(Locale.US, "<?xml version=\"1.0\" ?><setvolume><volume level='%s' /></setvolume>",
				volumeLevel);
	}

	@Override
	String buildSetChannelBody(String channelRsn) {
		return String.format(Locale.US,
				"<?xml version=\"1.0\" ?><setcurrentchannel><channel rsn='%s'/></setcurrentchannel>", channelRsn);
	}

	@Override
	String buildSetBrowserURLBody(String url) {
		// htmlEncode escapes &, <, > and quotes, so "a?x=1&y=2" is written as a?x=1&amp;y=2 and a
		// single quote cannot end the attribute.
		return String.format(Locale.US, "<?xml version=\"1.0\" ?><browserseturl><load url='%s'/></browserseturl>",
				TextUtils.htmlEncode(url));
	}

	@Override
	String buildKeyboardCommandBody(String value) {
		return String.format(Locale.US, "<?xml version=\"1.0\" ?><keyboard><key value='%s'/></keyboard>", value);
	}

	@Override
	String buildChangeChannelInfoCommandBody(int oldRsn, String rsnOldChannelName,
			int newRsn, String rsnNewChannelName) {
		// The four values fill the attributes in order: old rsn, old name, new rsn, new name. The
		// names are escaped for the quoted attributes.
		return String.format(Locale.US,
				"<?xml version=\"1.0\" ?><changechannelinfo><old_service rsn='%s' channel_name='%s'/><new_service rsn='%s' channel_name='%s'/></changechannelinfo>",
				oldRsn, TextUtils.htmlEncode(rsnOldChannelName), newRsn, TextUtils.htmlEncode(rsnNewChannelName));
	}

    /**
     * From here through buildStopFollowTVBody, each builder returns null because this builder
     * produces no body for those commands.
     */
    @Override
    String buildAmazonTopicBody(String topicName) {
        return null;
    }

	@Override
	String buildGetActiveChannelListBody() {
		return null;
	}

	@Override
	String buildGetProgramBody() {
		return null;
	}

	@Override
	String buildGetRecordListBody() {
		return null;
	}

	@Override
	String buildGetReminderListBody() {
		return null;
	}

	@Override
	String buildGetSpecialPortalAppsBody() {
		return null;
	}

	@Override
	String buildGetStateBody() {
		return null;
	}

	@Override
	String buildGetVolumeBody() {
		return null;
	}

	@Override
	String buildSetFollowTVDeviceStatusBody(boolean enableStatus) {
		return null;
	}

	@Override
	String buildStartFollowTVBody() {
		return null;
	}

	@Override
	String buildStopFollowTVBody() {
		return null;
	}

	@Override
	String buildSendTouchBody(int dx, int dy, int button) {
		// The arguments (5, -3, 1) give dx='5' dy='-3' button='1'.
		return String.format(Locale.US,
				"<?xml version=\"1.0\" ?><mouseevent><event_data dx='%d' dy='%d' button='%d'/></mouseevent>",
				dx, dy, button);
	}

	@Override
	String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum ecoMode) {
		// dim_value holds the enum's getValue() result, not its name.
		return String.format(Locale.US, "<?xml version=\"1.0\" ?><setdimmode><dim_mode dim_value='%s'/></setdimmode>",
				ecoMode.getValue());
	}

	private String modifyIfArabic(String commandCode) {

		System.out.println("commandCode = " + commandCode);

		if(!TextUtils.isEmpty(commandCode)) {
			int code = Integer.parseInt(commandCode);

			if (MB100KeyboardSupport.isPartOfArabic(code)) {
				commandCode = String.valueOf(code);
				System.out.println("commandCode now = " + commandCode);
			}
		}

		return commandCode;
	}

	/**
	 * Returns null, so no verification popup body is built here.
	 */
	@Override
	String buildVerifcationPinPopupBody(int verificationPin) {
		return null;
	}

}
