/*
 * Builds the text bodies of the MB90 TV's line protocol, one per command. Queries use fixed
 * keywords. Records, timers, channel edits and the browser URL use a keyword plus XML, and touch
 * events use a JSON object. Record and timer XML comes from the shared
 * VSSuperTVCommunicator.messageParser for the selected TV. Nothing is sent here, and
 * stop-follow-TV and Amazon topic yield null.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.util.Locale;

public class MB90CommandBuilder extends GenericCommandBuilder {

	@Override
	String buildGetActiveChannelListBody() {
		return "GETINFO ACTIVECHANNELLIST \n";
	}

	@Override
	String buildGetSpecialPortalAppsBody() {
		return "GETSPECIALPORTALAPPS \n";
	}

	@Override
	String buildGetVolumeBody() {
		return "GETVOLUME";
	}

	@Override
	String buildGetProgramBody() {
		return "GETINFO PROGRAM \n";
	}

	@Override
	String buildGetStateBody() {
		return "GETINFO TVSTATE \n";
	}

	@Override
	String buildGetReminderListBody() {
		return "GETINFO TIMER_LIST \n";
	}

	@Override
	String buildGetRecordListBody() {
		return "GETINFO RECORD_LIST \n";
	}

	@Override
	String buildRemoteCommandBody(String type) {
		// A type the Mapper knows is replaced by its mapped value; a type with no mapped value is
		// sent as given.
		String new_type = Mapper.getInstance().getValueForMessage(type);
		if(new_type == null)
			new_type = type;
		return new_type;
	}

	@Override
	String buildAddRecordBody(VSChannelFromTV ch, String epgId, VSTimedObject tObj) {
		String timedObjXML = VSSuperTVCommunicator.messageParser.createTimedObjXML(ch, epgId, tObj, VSSuperTVCommunicator.selectedTV);
		String command = "ADD_RECORD " + timedObjXML + " \n";
		return command;
	}

	@Override
	String buildAddReminderBody(VSChannelFromTV ch, String epgId, VSTimedObject tObj) {
		String timedObjXML = VSSuperTVCommunicator.messageParser.createTimedObjXML(ch, epgId, tObj, VSSuperTVCommunicator.selectedTV);
		String command = "ADD_TIMER  " + timedObjXML + " \n";
		return command;
	}

	@Override
	String buildDeleteRecordBody(int recordId) {
		// recordId 42 gives "DELETE_RECORD  <record id='42'/> \n".
		String record = "<record id="+ "'" +	recordId + "'/>";
		String command = "DELETE_RECORD  " + record + " \n";
		return command;
	}

	@Override
	String buildDeleteReminderBody(int reminderID) {
		String reminder = "<timer id="+ "'" + reminderID +"'/>";
		String command = "DELETE_TIMER  " + reminder + " \n";
		return command;
	}

	@Override
	String buildSetVolumeBody(int volumeLvl) {
		String message = "VOLUME " + String.valueOf(volumeLvl);
		return message;
	}

	@Override
	String buildSetChannelBody(String channelNumber) {
		return "SETCHANNEL " + channelNumber + " \n";
	}

	@Override
	String buildSetBrowserURLBody(String browserUrl) {
		// htmlEncode turns & and quotes into entities, so "a?x=1&y=2" arrives as "a?x=1&amp;y=2"
		// and no quote in the URL can end the url attribute early.
		return "SETURL <load url=\'" + TextUtils.htmlEncode(browserUrl) + "'/>\n";
	}

	@Override
	String buildStartFollowTVBody() {
		return "STARTFOLLOWTV\n";
	}

	@Override
	String buildKeyboardCommandBody(String keyboardAction) {
		return keyboardAction;
	}

	@Override
	String buildChangeChannelInfoCommandBody(int oldSourceId, String oldChName,	int newSourceId, String newChName) {
		// Channel names are escaped for the single-quoted attributes.
		String command = "CHANGECHANNELINFO <editchannel><old_service rsn='%d' channel_name='%s'/><new_service rsn='%d' channel_name='%s'/></editchannel>";
		
		// Locale.US keeps the %d ids in ASCII digits whatever the device locale; for 5, "A&B", 7,
		// "C" the old name is sent as A&amp;B.
		return String.format(Locale.US, command, oldSourceId, TextUtils.htmlEncode(oldChName), newSourceId,
				TextUtils.htmlEncode(newChName));
	}

	@Override
	String buildSendTouchBody(int x, int y, int buttons) {
		String command = "{ \"type\":\"mouseevent\", \"source\":\"touchpad\", \"dx\":%d, \"dy\":%d, \"dz\":0, \"buttons\":%d }";
		// x and y fill dx and dy, and dz is fixed at 0: (3, -2, 1) gives "dx":3, "dy":-2, "dz":0,
		// "buttons":1.
		return String.format(Locale.US, command, x, y, buttons);
	}

	@Override
	String buildEnableEcoModeBody(
			EnableEcoModeCommand.EcoModeParameterEnum ecoMode) {

		return "BACKLIGHTDIM " + ecoMode.getValue();
	}

	@Override
	String buildSetFollowTVDeviceStatusBody(boolean status) {
		// true sends "SETFOLLOWTVDEVICESTATUS 1\n", and false sends the same with 0.
		return "SETFOLLOWTVDEVICESTATUS " + (status ? "1": "0") + "\n";

	}

	@Override
	String buildStopFollowTVBody() {
		return null;
	}

	@Override
	String buildAmazonTopicBody(String topicName) {
		return null;
	}

	@Override
	String buildVerifcationPinPopupBody(int verificationPin) {
		// 300 asks the TV to show its PIN popup, 0 to close it.
		return "VERIFICATIONPOPUP " + verificationPin + " \n";
	}

}
