/*
 * Turns raw TV replies into values for callers. Channel, program, state, reminder and record lists
 * are parsed by the shared VSSuperTVCommunicator.messageParser. Volume, new record and reminder
 * ids, delete results and the follow-TV start result are cut from the string here. Every method
 * returns Object, so the caller must know whether it gets a list, a String, a Boolean, a
 * StartFollowTVResponse or null. Portal app flags are the one result written into
 * VSSuperTVCommunicator.selectedTV instead of being returned.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;

public class MB100TVResponseParser extends GenericTVResponseParser {

	@Override
	Object parseGetActiveChannelListResponse(String response) {
		// A null reply leaves this null, so an empty list only ever means the TV reported zero
		// channels.
		ArrayList<VSChannelFromTV> activeChannelList = null;
		
		if (response != null) {
			// Every ampersand becomes the &amp; entity, so channel names containing & reach the
			// reader-based parser escaped.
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
		// contain a colon, or parts[1] throws.
		if(response.contains(":")) {
			String[] responseSplit = response.split("\\|");
			for (int index=0; index<responseSplit.length; index++) {
				// For "a:1|b:0" app a is set to true and b to false; only "1", ignoring case,
				// counts as true, and the method still returns null.
				String[] parts = responseSplit[index].split(":");
				VSSuperTVCommunicator.selectedTV.setAppValue(parts[0], parts[1].equalsIgnoreCase("1"));
			}
		}
		return null;	
	}

	@Override
	Object parseGetVolumeResponse(String response) {
		// A null reply gives the Integer 0 and every other reply gives a String, so callers must
		// accept both types.
		if(response == null)
			return 0;
		// Keeps the text after the last '=' and drops all non-digits, so "volume = 25\n" gives
		// "25". With no '=' the whole reply is scanned, and a reply without digits gives an empty
		// string.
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
		if(response == null)
			return null;
		return VSSuperTVCommunicator.messageParser.getReminderList(response);
	}

	@Override
	Object parseGetRecordListResponse(String response) {
		if(response == null)
			return null;
		return VSSuperTVCommunicator.messageParser.getRecordList(response);	
	}

	@Override
	Object parseAddRecordResponse(String response) {	
		if (response == null)
			return null;
		
		// Takes the eight characters after the first single quote, so "<record id='12345678'/>"
		// gives "12345678". With no quote, indexOf is -1 and the first eight characters are taken
		// instead.
		String modifiedResponse = response.substring(response.indexOf("\'") + 1, response.indexOf("\'") + 9);
		return modifiedResponse;
	}

	@Override
	Object parseAddReminderResponse(String response) {
		if (response == null)
			return null;
		
		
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
		// A status matches only when it equals the whole reply; any other reply leaves errorStatus
		// null.
		final String STATUS_START_FAILED = "followtv_started_status:3";
		final String STATUS_ACTION_NOT_ALLOWED = "followtv_started_status:4";
		final String STATUS_RECORDING_ENCRYPTED = "followtv_started_status:5";
		final String STATUS_CHANNEL_ENCRYPTED = "followtv_started_status:6";
		final String STATUS_ACTION_BROWSERRUNNING = "followtv_started_status:7";
		final String STATUS_MEDIAPLAYERRUNNING = "followtv_started_status:8";
		final String STATUS_UNSUPPORTED_SOURCE = "followtv_started_status:9";
		final String STATUS_FOLLOWTV_NOT_ALLOWED = "followtv_started_status:10";
		final String STATUS_FOLLOW_TV_RTSP_HD_CONTENT = "followtv_started_status:12";
		
		StartFollowTVCommand.StartFollowTVResponse followTVResponse = null;
		StartFollowTVCommand.StartFollowTVErrorStatus errorStatus = null;
		
		// An empty reply is treated like null and yields null, not a response object.
		if (!TextUtils.isEmpty(response)){
			followTVResponse = new StartFollowTVCommand.StartFollowTVResponse();
			String tempUrl = response.substring(response.lastIndexOf("_url:") + 5);
			String url = null;
			url = (tempUrl.startsWith("http") || tempUrl.startsWith("rtsp")) ? tempUrl : null;
			followTVResponse.streamUrl = url;
			if (response.equals(STATUS_START_FAILED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.START_FAILED;
			} else if (response.equals(STATUS_ACTION_NOT_ALLOWED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.ACTION_NOT_ALLOWED;
			} else if (response.equals(STATUS_RECORDING_ENCRYPTED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.RECORDING_ENCRYPTED;
			} else if (response.equals(STATUS_CHANNEL_ENCRYPTED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_ENCRYPTED;
			} else if (response.equals(STATUS_ACTION_BROWSERRUNNING)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.WEB_BROWSER_RUNNING;
			} else if (response.equals(STATUS_MEDIAPLAYERRUNNING)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.MEDIA_PLAYER_RUNNING;
			} else if (response.equals(STATUS_UNSUPPORTED_SOURCE)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.UNSUPPORTED_SOURCE;
			} else if (response.equals(STATUS_FOLLOWTV_NOT_ALLOWED)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_DISABLED;
			} else if (response.equals(STATUS_FOLLOW_TV_RTSP_HD_CONTENT)) {
				errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOW_TV_RTSP_HD_CONTENT;
			}
			// A status reply such as "followtv_started_status:3" has no "_url:", and its text from
			// index 4 starts with "owtv", so at most one of streamUrl and errorStatus is set.
			followTVResponse.errorStatus =  errorStatus;
		}
		
		return followTVResponse;
	}


	@Override
	Object parseChangeChannelInfoCommand(String response) {
		return response;
	}

	@Override
	Object parseSetFollowTVDeviceStatusCommand(String response) {
		return response;
	}

		
}
