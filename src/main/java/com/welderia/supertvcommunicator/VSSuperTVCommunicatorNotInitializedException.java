/*
 * An unchecked exception, so callers need not declare it; it carries only a message.
 */
package com.welderia.supertvcommunicator;

public class VSSuperTVCommunicatorNotInitializedException extends RuntimeException {

	public VSSuperTVCommunicatorNotInitializedException(String message) {
		super(message);
	}
}
