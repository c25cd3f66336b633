package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.TV;

/**
 * The TV's keyboard is open on an HTML input (keyboard_open_status:2).
 */
public class HTMLKeyboardHandler extends KeyboardBaseHandler {

    @Override
    public TV.KeyboardType getKeyboardType() {
        return TV.KeyboardType.HTML;
    }
}
