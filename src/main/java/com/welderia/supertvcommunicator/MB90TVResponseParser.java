/*
 * Turns MB90 TV replies into values for callers. Channel, program, state, reminder and record
 * lists go through the shared VSSuperTVCommunicator.messageParser. Volume, new record and reminder
 * ids, delete results and the follow-TV start result are read from the string here. Each method
 * returns Object, so callers must know whether it gives a list, a String, a Boolean, a
 * StartFollowTVResponse or null. Follow-TV start replies use timeshift_started_status codes, and
 * portal app flags go into selectedTV instead of being returned.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;

public class MB90TVResponseParser extends GenericTVResponseParser {
	
	@Override
	Object parseGetActiveChannelListResponse(String response) {
		
		
		// A null reply leaves this null, so an empty list only ever means the TV reported zero
		// channels.
		ArrayList<VSChannelFromTV> activeChannelList = null;
		
		if (response != null) {
			String tempChannelList = response.replace("&", "&amp;");		// replace must be before parse
			
			// Check the response if no channels are sent
			if(tempChannelList.startsWith("channel_list_size = 0")) {		// channel_list_size = 0, returned when the tv has no active channels
				activeChannelList = new ArrayList<VSChannelFromTV>();
			} else {
				activeChannelList = VSSuperTVCommunicator.messageParser.getActiveChannelList(new StringReader(tempChannelList));
			}
		}
		return activeChannelList;		
	}
	
	@Override
	Object parseGetSpecialPortalAppsResponse(String response) {
		
		if(response == null)
			return null;
		
		// A reply without a colon is ignored; a single "a:1" needs no pipe. Every segment must
		// contain a colon, or parts[1] throws. Always returns null; values go into selectedTV.
		if(response.contains(":")) {
			String[] responseSplit = response.split("\\|");
			for (int index=0; index<responseSplit.length; index++) {
				// For "a:1|b:0" app a is set true and b false; only "1", ignoring case, counts as
				// true.
				String[] parts = responseSplit[index].split(":");
				VSSuperTVCommunicator.selectedTV.setAppValue(parts[0], parts[1].equalsIgnoreCase("1"));
			}
		}
		return null;
	}
	
	@Override
	Object parseGetVolumeResponse(String response) {

		// A null reply gives the Integer 0 and any other reply gives a String of digits, so
		// callers must accept both.
		if(response == null)
			return 0;
		// Keeps the text after the last '=' with non-digits removed, so "volume = 25\n" gives
		// "25". With no '=' the whole reply is scanned, and no digits give an empty string.
		String volumeValueParam = response.substring(response.lastIndexOf('=')+1);
		volumeValueParam = volumeValueParam.replaceAll("\\D+", "");
		return volumeValueParam;
	}

	
	@Override
	Object parseGetProgramResponse(String response) {
		if(response == null)
			return null;
		return VSSuperTVCommunicator.messageParser.getProgram(response);
	}

	@Override
	Object parseGetStateResponse(String response) {
		if(response == null)
			return null;
		// For example "<tv_state value='ACTIVESTNDBY'/>" gives ACTIVESTNDBY.
		return VSSuperTVCommunicator.messageParser.getTVState(response);
	}

	@Override
	Object parseGetReminderListResponse(String response) {
		
		System.out.println("Response = " + response);		
		return VSSuperTVCommunicator.messageParser.getReminderList(response);
	}

	@Override
	Object parseGetRecordListResponse(String response) {
		return VSSuperTVCommunicator.messageParser.getRecordList(response);
	}

	@Override
	Object parseAddRecordResponse(String response) {
		// Takes the eight characters after the first single quote, so "<timer id='12345678'/>"
		// gives "12345678". With no quote, indexOf is -1 and the first eight characters are taken.
		String modifiedResponse = response.substring(response.indexOf("\'") + 1, response.indexOf("\'") + 9);
		return modifiedResponse;
	}

	@Override
	Object parseAddReminderResponse(String response) {
		// Same eight-character id cut as for records.
		String modifiedResponse = response.substring(response.indexOf("\'") + 1, response.indexOf("\'") + 9);
		return modifiedResponse;
	}
	
	@Override
	Object parseDeleteRecordResponse(String response) {
		
		// Any non-null reply, even an empty one, counts as success.
		return (response != null);
	}

	@Override
	Object parseDeleteReminderResponse(String response) {
		
		return (response != null);
	}

	@Override
	Object parseSetBrowserURLResponse(String response) {
		
		return response;
	}

	@Override
	Object parseStartFollowTVCommand(String response) {
		
		// A constant matches only when it equals the entire reply; a reply equal to none of them
		// leaves errorStatus null.
		final String STATUS_STOPPED = "timeshift_started_status:0";
		final String STATUS_IS_ALREADY_PLAYING = "timeshift_started_status:2"; 
		final String STATUS_NO_USB = "timeshift_started_status:3";
		final String STATUS_DVRMODULE_ERROR = "timeshift_started_status:4";
		final String STATUS_FOLLOWTV_DISABLED = "timeshift_started_status:5";
		final String STATUS_DLNA_DISABLED = "timeshift_started_status:6";
		final String STATUS_CHANNEL_ENCRYPTED = "timeshift_started_status:7";
		final String STATUS_CHANNEL_HD = "timeshift_started_status:8";
		final String STATUS_NO_USB_SPACE = "timeshift_started_status:9";
		final String STATUS_USB_NEEDS_FORMAT = "timeshift_started_status:10";
		final String STATUS_DUAL_VIEW_ACTIVE = "timeshift_started_status:11";
		final String STATUS_FOLLOW_TV_RTSP_HD_CONTENT = "timeshift_started_status:12";
		
		StartFollowTVCommand.StartFollowTVResponse followTVResponse = null;
		StartFollowTVCommand.StartFollowTVErrorStatus errorStatus = null;
		
		// An empty reply, like null, yields null instead of a response object.
		if (!TextUtils.isEmpty(response)){
			followTVResponse = new StartFollowTVCommand.StartFollowTVResponse();
			String tempUrl = response.substring(response.lastIndexOf("_url:") + 5);
			String url = null;
			url = (tempUrl.startsWith("http") || tempUrl.startsWith("rtsp")) ? tempUrl : null;
			followTVResponse.streamUrl = url;
			if (response.equals(STATUS_STOPPED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_STOPPED;
			} else if (response.equals(STATUS_IS_ALREADY_PLAYING)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.WEB_BROWSER_RUNNING;
			} else if (response.equals(STATUS_NO_USB)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.NO_USB_CONNECTED;
			} else if (response.equals(STATUS_DVRMODULE_ERROR)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.DVR_MODULE_ERROR;
			} else if (response.equals(STATUS_FOLLOWTV_DISABLED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_DISABLED;
			} else if (response.equals(STATUS_DLNA_DISABLED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.DLNA_DISABLED;
			} else if (response.equals(STATUS_CHANNEL_ENCRYPTED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_ENCRYPTED;
			} else if (response.equals(STATUS_CHANNEL_HD)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_HD;
			} else if (response.equals(STATUS_NO_USB_SPACE)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.NO_USB_SPACE;
			} else if (response.equals(STATUS_USB_NEEDS_FORMAT)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.USB_NEEDS_FORMAT;
			} else  if (response.equals(STATUS_DUAL_VIEW_ACTIVE)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.DUAL_VIEW_ACTIVE;
			} else if (response.equals(STATUS_FOLLOW_TV_RTSP_HD_CONTENT)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOW_TV_RTSP_HD_CONTENT;
			}
			// A status reply has no "_url:", and its text from index 4 starts with "shift", so at
			// most one of streamUrl and errorStatus is set.
			followTVResponse.errorStatus =  errorStatus;
		}
		
		return followTVResponse;
	}

	@Override
	Object parseChangeChannelInfoCommand(String response) {
		
		// Returned as received for the caller to interpret.
		return response;
	}

	@Override
	Object parseSetFollowTVDeviceStatusCommand(String response) {
		return response;
	}



}
