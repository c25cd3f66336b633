/*
 * Supplies a TV that does no I/O. Its four collaborators are anonymous stubs created with each
 * instance and handed out unchanged by the getters. The connection handler's startConnection does
 * nothing, every command sender method has an empty body, and every response parser and command
 * builder method returns null. The remaining overrides give fixed answers: dial version "0",
 * version "DemoTV", smart-center compatible, no multiple connections, and a saveTV that stores
 * nothing.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;

public class DemoTV extends TV{

	/**
	 * startConnection returns at once; it opens nothing and calls no listener.
	 */
	protected GenericConnectionHandler connectionHandler = new GenericConnectionHandler() {

		@Override
		void startConnection() {

		}

	};

	/**
	 * Each send method ignores its command and body, so nothing is transmitted.
	 */
	protected GenericCommandSender commandSender = new GenericCommandSender() {

		@Override
		void sendStopFollowTVCommand(BaseCommand command, String body) {

		}

		@Override
		void sendStartFollowTVCommand(ResponsiveCommand command, String body) {

		}

		@Override
		void sendSetVolumeCommand(BaseCommand command, String body) {
			
		}

		@Override
		void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand command,
				String body) {

		}

		@Override
		void sendSetChannelCommand(BaseCommand command, String body, String channelRsn) {
			
		}

		@Override
		void sendSendTouchCommand(BaseCommand command, String body) {
			
		}

		@Override
		void sendSetBrowserURLCommand(ResponsiveCommand command, String body, int timeout) {
			
		}

		// The remote-key sender drops its body like every other sender here.
		@Override
		void sendRemoteCommand(BaseCommand command, String body) {
			
		}

		@Override
		void sendKeyboardCommand(BaseCommand command, String body) {
			
		}

		@Override
		void sendGetVolumeCommand(ResponsiveCommand command, String body) {
			
		}

		@Override
		void sendGetStateCommand(ResponsiveCommand command, String body) {
			
		}

		@Override
		void sendGetSpecialPortalAppsCommand(ResponsiveCommand command,
				String body) {
			
		}

		@Override
		void sendGetReminderListCommand(ResponsiveCommand command, String body) {

		}

		@Override
		void sendGetRecordListCommand(ResponsiveCommand command, String body) {
			
		}

		@Override
		void sendGetProgramCommand(ResponsiveCommand command, String body) {
			
		}

		@Override
		void sendGetActiveChannelListCommand(ResponsiveCommand command,
				String body) {
			
		}

		@Override
		void sendEnableEcoModeCommand(BaseCommand command, String body) {
			
		}

		@Override
		void sendDeleteReminderCommand(ResponsiveCommand command, String body) {

		}

		@Override
		void sendDeleteRecordCommand(ResponsiveCommand command, String body) {
			
		}

		@Override
		void sendChangeChannelInfoCommand(ResponsiveCommand command, String body) {
			
		}

		@Override
		void sendAmazonTopic(BaseCommand command, String body) {
			
		}

		@Override
		void sendAddRecordCommand(ResponsiveCommand command, String body) {
			
		}

		@Override
		void sendAddReminderCommand(ResponsiveCommand command, String body) {

		}

		@Override
		void sendWOLCommand(BaseCommand command, String body) {
			
		}

		@Override
		void sendVerificationPoupRequest(BaseCommand command, String body) {
			
		}

	};

	/**
	 * Every parse method returns null whatever response text it gets.
	 */
	protected GenericTVResponseParser tvResponseParser = new GenericTVResponseParser() {

		@Override
		Object parseStartFollowTVCommand(String response) {
			return null;
		}

		@Override
		Object parseSetFollowTVDeviceStatusCommand(String response) {
			return null;
		}

		@Override
		Object parseSetBrowserURLResponse(String response) {
			return null;
		}

		@Override
		Object parseGetSpecialPortalAppsResponse(String response) {
			return null;
		}

		@Override
		Object parseGetVolumeResponse(String response) {
			return null;
		}

		@Override
		Object parseGetStateResponse(String response) {
			return null;
		}

		@Override
		Object parseGetRecordListResponse(String response) {
			return null;
		}

		@Override
		Object parseGetReminderListResponse(String response) {
			return null;
		}

		@Override
		Object parseGetProgramResponse(String response) {
			return null;
		}

		@Override
		Object parseGetActiveChannelListResponse(String response) {
			return null;
		}

		@Override
		Object parseDeleteRecordResponse(String response) {
			return null;
		}

		@Override
		Object parseDeleteReminderResponse(String response) {
			return null;
		}

		@Override
		Object parseChangeChannelInfoCommand(String response) {
			return null;
		}

		@Override
		Object parseAddRecordResponse(String response) {
			return null;
		}

		@Override
		Object parseAddReminderResponse(String response) {
			return null;
		}

	};

	/**
	 * Every builder returns null regardless of its arguments; for example, buildSetVolumeBody(30)
	 * and buildDeleteRecordBody(7) both give null.
	 */
	protected GenericCommandBuilder commandBuilder = new GenericCommandBuilder() {

		@Override
		String buildStopFollowTVBody() {

			return null;
		}

		@Override
		String buildStartFollowTVBody() {

			return null;
		}

		@Override
		String buildSetVolumeBody(int volumeLevel) {

			return null;
		}

		@Override
		String buildSetFollowTVDeviceStatusBody(boolean enableStatus) {

			return null;
		}

		@Override
		String buildSetChannelBody(String channelRsn) {

			return null;
		}

		@Override
		String buildSendTouchBody(int dx, int dy, int button) {

			return null;
		}

		@Override
		String buildSetBrowserURLBody(String url) {

			return null;
		}

		// The code argument is not read, so a remote key yields a null body here, unlike the XML
		// from MB100CommandBuilder.
		@Override
		String buildRemoteCommandBody(String code) {

			return null;
		}

		@Override
		String buildKeyboardCommandBody(String command) {

			return null;
		}

		@Override
		String buildGetVolumeBody() {

			return null;
		}

		@Override
		String buildGetStateBody() {

			return null;
		}

		@Override
		String buildChangeChannelInfoCommandBody(int oldRsn,
												 String oldChannelName, int newRsn,
												 String newChannelName) {

			return null;
		}

		@Override
		String buildGetSpecialPortalAppsBody() {

			return null;
		}

		@Override
		String buildGetReminderListBody() {

			return null;
		}

		@Override
		String buildGetRecordListBody() {

			return null;
		}

		@Override
		String buildGetProgramBody() {

			return null;
		}

		@Override
		String buildGetActiveChannelListBody() {

			return null;
		}

		// The mode argument is not read, so even a null mode gives null.
		@Override
		String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum mode) {

			return null;
		}

		@Override
		String buildDeleteReminderBody(int timerId) {

			return null;
		}

		@Override
		String buildDeleteRecordBody(int recordId) {

			return null;
		}

		@Override
		String buildAmazonTopicBody(String topicName) {

			return null;
		}

		@Override
		String buildAddRecordBody(VSChannelFromTV channel, String epgId,
				VSTimedObject timedObject) {

			return null;
		}

		@Override
		String buildAddReminderBody(VSChannelFromTV channel, String epgId,
				VSTimedObject timedObject) {

			return null;
		}

		@Override
		String buildVerifcationPinPopupBody(int verificationPin) {

			return null;
		}

	};

	/**
	 * Each getter returns its field, so repeated calls yield the same stub instance unless a
	 * subclass replaces the protected field.
	 */
	@Override
	public GenericConnectionHandler getConnectionHandler() {

		return connectionHandler;
	}

	@Override
	public GenericCommandSender getCommandSender() {

		return commandSender;
	}

	@Override
	public GenericTVResponseParser getTvResponseParser() {

		return tvResponseParser;
	}

	@Override
	public GenericCommandBuilder getCommandBuilder() {

		return commandBuilder;
	}

	/**
	 * The dial version is the string "0", not a number.
	 */
	@Override
	public String getDialVersion() {
		return "0";
	}

	/**
	 * Empty, so calling saveTV on a DemoTV writes nothing to the given context.
	 */
	@Override
	public void saveTV(Context context) {
		
	}

	/**
	 * Always reports true.
	 */
	@Override
	public boolean isSmartCenterCompatible() {
		return true;
	}

	/**
	 * The version string is the fixed text "DemoTV".
	 */
	@Override
	public String getVersion() {
		return "DemoTV";
	}

	/**
	 * Returns false, so when a DemoTV is active, ListenerServiceFromWear.onConnectionEstablished
	 * sends MultipleConnectionNotSupported to the wearable.
	 */
	@Override
	public boolean supportsMultipleConnections() {
		return false;
	}
}
