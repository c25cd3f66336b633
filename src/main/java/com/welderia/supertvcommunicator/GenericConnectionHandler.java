package com.welderia.supertvcommunicator;

/**
 * Opens the selected TV's connection. It returns at once; the outcome reaches the
 * ConnectionListeners.
 */
public abstract class GenericConnectionHandler {

	abstract void startConnection();
}
