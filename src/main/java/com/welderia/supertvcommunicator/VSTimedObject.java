package com.welderia.supertvcommunicator;

/**
 * A timed entry on the TV: a recording, or a reminder (the TV's timer).
 */
public class VSTimedObject {

	private boolean record;

	VSTimedObject(boolean record) {
		this.record = record;
	}

	boolean isRecord() {
		return record;
	}
}
