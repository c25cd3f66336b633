package com.welderia.supertvcommunicator;

/**
 * Only the parameter type is used: the builders send its value as the backlight dim mode.
 */
public abstract class EnableEcoModeCommand extends BaseCommand {

	public enum EcoModeParameterEnum {
		OFF(0),
		ON(1);

		private final int value;

		EcoModeParameterEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
