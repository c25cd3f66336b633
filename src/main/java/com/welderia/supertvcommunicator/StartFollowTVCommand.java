/*
 * Declares the reply of a follow-TV start: a stream URL, or one of the error statuses listed
 * below.
 */
package com.welderia.supertvcommunicator;

/**
 * Only the reply types are used: the parsers fill a StartFollowTVResponse.
 */
public abstract class StartFollowTVCommand extends ResponsiveCommand {

	public static class StartFollowTVResponse {
		/**
		 * These fields are package-private, so only code in this package can set or read them.
		 */
		String streamUrl;
		StartFollowTVErrorStatus errorStatus;
	}

	public enum StartFollowTVErrorStatus {
		START_FAILED,
		ACTION_NOT_ALLOWED,
		RECORDING_ENCRYPTED,
		CHANNEL_ENCRYPTED,
		WEB_BROWSER_RUNNING,
		MEDIA_PLAYER_RUNNING,
		UNSUPPORTED_SOURCE,
		FOLLOWTV_DISABLED,
		FOLLOW_TV_RTSP_HD_CONTENT,
		FOLLOWTV_STOPPED,
		NO_USB_CONNECTED,
		DVR_MODULE_ERROR,
		DLNA_DISABLED,
		CHANNEL_HD,
		NO_USB_SPACE,
		USB_NEEDS_FORMAT,
		DUAL_VIEW_ACTIVE
	}
}
