/*
 * Declares one body builder per TV command; each returns the request text for its arguments, and a
 * TV hands out its concrete builder through getCommandBuilder. The methods are package-private and
 * abstract, so only classes in this package can implement them. MB100CommandBuilder formats XML,
 * while DemoTV's builder returns null throughout.
 */
package com.welderia.supertvcommunicator;

public abstract class GenericCommandBuilder {

	abstract String buildStopFollowTVBody();
	
	abstract String buildStartFollowTVBody();
	
	abstract String buildSetVolumeBody(int volumeLevel);
	
	abstract String buildSetFollowTVDeviceStatusBody(boolean isSendStatus);
	
	abstract String buildSetChannelBody(String channelRsn);
	
	abstract String buildSendTouchBody(int dx, int dy, int button);
	
	abstract String buildSetBrowserURLBody(String url);
	
	abstract String buildRemoteCommandBody(String command);
	
	abstract String buildKeyboardCommandBody(String value);
	
	abstract String buildGetVolumeBody();
	
	abstract String buildGetStateBody();
	
	abstract String buildChangeChannelInfoCommandBody(int oldRsn, String oldChannelName,
			int newRsn, String newChannelName);
	
	abstract String buildGetSpecialPortalAppsBody();
	
	abstract String buildGetReminderListBody();
	
	abstract String buildGetRecordListBody();
	
	abstract String buildGetProgramBody();
	
	abstract String buildGetActiveChannelListBody();
	
	abstract String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum ecoMode);

	abstract String buildDeleteReminderBody(int timerId);

	abstract String buildDeleteRecordBody(int recId);
	
	abstract String buildAmazonTopicBody(String topicName);
	
	/**
	 * The add-record and add-reminder builders take identical arguments; MB100CommandBuilder
	 * derives both from one timed-object XML and only renames the root tags.
	 */
	abstract String buildAddRecordBody(VSChannelFromTV channel, String epgId, VSTimedObject timedObject);
	
	abstract String buildAddReminderBody(VSChannelFromTV channel, String epgId, VSTimedObject timedObject);
	
	abstract String buildVerifcationPinPopupBody(int tvConnectionRequestId);
}
