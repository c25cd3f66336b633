package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.TV;

/**
 * No TV keyboard is known to be open, or no TV is set. Keys are still sent, limited to the
 * characters every TV keyboard accepts, which are those of the HTML keyboard.
 */
public class UnknownKeyboardHandler extends KeyboardBaseHandler {

    @Override
    public TV.KeyboardType getKeyboardType() {
        return TV.KeyboardType.HTML;
    }
}
