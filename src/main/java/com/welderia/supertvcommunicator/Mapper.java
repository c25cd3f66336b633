package com.welderia.supertvcommunicator;

import java.util.HashMap;

/**
 * Maps the app's button names to the key codes sent to the TV. Codes count from 1 in the order of
 * buttonList; a "_2" name (a second copy of a button in a layout) has the code of its twin.
 */
public class Mapper {

	private static final Mapper instance = new Mapper();

	/**
	 * Every button name the app sends or tags a layout button with.
	 */
	public final String[] buttonList = {
			"BUTTON_POWER", "BUTTON_SOURCE", "BUTTON_MUTE",
			"BUTTON_VOL_UP", "BUTTON_VOL_DOWN", "BUTTON_PROG_UP", "BUTTON_PROG_DOWN",
			"BUTTON_UP", "BUTTON_DOWN", "BUTTON_LEFT", "BUTTON_RIGHT", "BUTTON_OK",
			"BUTTON_BACK", "BUTTON_EXIT", "BUTTON_HOME", "BUTTON_MENU", "BUTTON_INFO", "BUTTON_FAV",
			"BUTTON_PLAY", "BUTTON_PAUSE", "BUTTON_STOP", "BUTTON_REWIND", "BUTTON_FORWARD",
			"BUTTON_0", "BUTTON_1", "BUTTON_2", "BUTTON_3", "BUTTON_4",
			"BUTTON_5", "BUTTON_6", "BUTTON_7", "BUTTON_8", "BUTTON_9",
			"BUTTON_VOL_UP_2", "BUTTON_VOL_DOWN_2", "BUTTON_EXIT_2"
	};

	private final HashMap<String, String> keyCodes = new HashMap<String, String>();

	private Mapper() {
		int code = 0;
		for (String name : buttonList) {
			String twin = name.endsWith("_2") ? name.substring(0, name.length() - 2) : null;
			if (twin != null && keyCodes.containsKey(twin))
				keyCodes.put(name, keyCodes.get(twin));
			else
				keyCodes.put(name, String.valueOf(++code));
		}
	}

	public static Mapper getInstance() {
		return instance;
	}

	/**
	 * @return the key code as a decimal string, or null for a name not in buttonList
	 */
	public String getValueForMessage(String buttonName) {
		return keyCodes.get(buttonName);
	}
}
