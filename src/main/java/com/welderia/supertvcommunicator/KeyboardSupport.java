/*
 * Tells whether a keyboard of the given type accepts a Unicode code point.
 */
package com.welderia.supertvcommunicator;

interface KeyboardSupport {

	boolean supportsUnicode(int unicode, TV.KeyboardType keyboardType);
}
