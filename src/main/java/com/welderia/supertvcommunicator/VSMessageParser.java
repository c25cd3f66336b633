package com.welderia.supertvcommunicator;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the TV's XML replies and writes the timed-object XML. Attribute values are quoted with '.
 * <ul>
 * <li>channel list: &lt;channel_list&gt;&lt;channel rsn='1' channel_name='TRT 1'/&gt;...&lt;/channel_list&gt;</li>
 * <li>program: &lt;channel rsn='5' channel_name='Name'/&gt;</li>
 * <li>timers and records: &lt;timer_list&gt;&lt;timer id='00000001'/&gt;&lt;/timer_list&gt;,
 * &lt;record_list&gt;&lt;record id='00000002'/&gt;&lt;/record_list&gt;</li>
 * <li>state: &lt;tv_state value='EPG'/&gt;</li>
 * </ul>
 */
class VSMessageParser {

	private static final String TAG = "VSMessageParser";

	/**
	 * Every channel element, in order. Null if the text is not such XML.
	 */
	ArrayList<VSChannelFromTV> getActiveChannelList(StringReader reader) {
		ArrayList<VSChannelFromTV> channels = null;
		try {
			channels = new ArrayList<VSChannelFromTV>();
			for (String[] channel : readElements(reader, "channel", "rsn", "channel_name")) {
				channels.add(new VSChannelFromTV(channel[1], Integer.parseInt(channel[0])));
			}
		} catch (Exception e) {
			Util.logd(TAG, "Channel list cannot be parsed: " + e);
			channels = null;
		}
		return channels;
	}

	/**
	 * The channel on screen, or null if the reply names none.
	 */
	VSChannelFromTV getProgram(String response) {
		// Names arrive unescaped, as in the channel list, whose parsers escape them.
		ArrayList<VSChannelFromTV> channels = getActiveChannelList(new StringReader(response.replace("&", "&amp;")));
		return (channels == null || channels.isEmpty()) ? null : channels.get(0);
	}

	/**
	 * The ids of the timer elements, or null.
	 */
	Object getReminderList(String response) {
		return getIdList(response, "timer");
	}

	/**
	 * The ids of the record elements, or null.
	 */
	Object getRecordList(String response) {
		return getIdList(response, "record");
	}

	/**
	 * The state in a tv_state element; DEFAULT for a value that is no TVState, null if there is no
	 * such element.
	 */
	TV.TVState getTVState(String response) {
		ArrayList<String[]> states;
		try {
			states = readElements(new StringReader(response), "tv_state", "value");
		} catch (Exception e) {
			Util.logd(TAG, "State cannot be parsed: " + e);
			return null;
		}
		if (states.isEmpty())
			return null;
		try {
			return TV.TVState.valueOf(states.get(0)[0]);
		} catch (RuntimeException e) {
			return TV.TVState.DEFAULT;
		}
	}

	/**
	 * For example &lt;rec&gt;&lt;channel rsn='5' channel_name='Name'/&gt;&lt;epg id='1234'/&gt;&lt;/rec&gt;,
	 * with root timer for a reminder. The TV is not needed for this form.
	 */
	String createTimedObjXML(VSChannelFromTV channel, String epgId, VSTimedObject timedObject, TV tv) {
		String root = timedObject.isRecord() ? "rec" : "timer";
		return String.format(Locale.US, "<%s><channel rsn='%d' channel_name='%s'/><epg id='%s'/></%s>",
				root, channel.getServiceRSN(), TextUtils.htmlEncode(channel.getName()), epgId, root);
	}

	private ArrayList<String> getIdList(String response, String tag) {
		if (response == null)
			return null;
		ArrayList<String> ids = new ArrayList<String>();
		try {
			for (String[] element : readElements(new StringReader(response), tag, "id")) {
				ids.add(element[0]);
			}
		} catch (Exception e) {
			Util.logd(TAG, "List cannot be parsed: " + e);
			return null;
		}
		return ids;
	}

	/**
	 * The given attributes of every element named tag, in document order; a missing attribute is
	 * null.
	 */
	private ArrayList<String[]> readElements(Reader reader, String tag, String... attributes) throws Exception {
		ArrayList<String[]> elements = new ArrayList<String[]>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(reader);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
				String[] values = new String[attributes.length];
				for (int i = 0; i < attributes.length; i++) {
					values[i] = parser.getAttributeValue(null, attributes[i]);
				}
				elements.add(values);
			}
		}
		return elements;
	}
}
