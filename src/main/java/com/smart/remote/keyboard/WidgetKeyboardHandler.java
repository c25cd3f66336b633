package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.TV;

/**
 * The TV's keyboard is open on a widget (keyboard_open_status:1).
 */
public class WidgetKeyboardHandler extends KeyboardBaseHandler {

    @Override
    public TV.KeyboardType getKeyboardType() {
        return TV.KeyboardType.WIDGET;
    }
}
