package com.welderia.supertvcommunicator;

class MB100MouseSupport implements MouseSupport {

	/**
	 * A tap is the left button: mask 1 pressed, then 0.
	 */
	@Override
	public int getTouchOKButtonCode() {
		return 1;
	}
}
