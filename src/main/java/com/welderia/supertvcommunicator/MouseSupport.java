/*
 * Declares one method giving the int code for the touch OK button.
 */
package com.welderia.supertvcommunicator;

interface MouseSupport {

	int getTouchOKButtonCode();
}
