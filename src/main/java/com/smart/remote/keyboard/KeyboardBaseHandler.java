package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

/**
 * Mirrors the keyboard screen's text field on the TV's keyboard, one key at a time. Each key is
 * sent as its decimal code point; delete is "8" and return is "13". Subclasses name the kind of TV
 * keyboard, which decides the characters the TV accepts.
 */
public abstract class KeyboardBaseHandler {

    /**
     * The zero-width space KeyboardActivity keeps at the start of the field. It is never sent.
     */
    private static final char SEED = (char) 8203;

    /**
     * Maximum length of the text field, the seed included, so it must stay above 1.
     */
    public int lengthLimit = 256;

    /**
     * The kind of TV keyboard, passed to TV.supportsUnicode.
     */
    public abstract TV.KeyboardType getKeyboardType();

    /**
     * Gets the whole field after one character was typed and sends only that new, last character.
     * A character the TV's keyboard does not accept is not sent; the screen then takes it back out
     * of the field and shows its error.
     */
    public void sendMessageToTV(CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        int codePoint = Character.codePointBefore(text, text.length());
        TV tv = VSSuperTVCommunicator.getInstance().getTV();
        if (codePoint == SEED || tv == null || !tv.supportsUnicode(codePoint, getKeyboardType())) {
            return;
        }
        sendKey(Integer.toString(codePoint));
    }

    public void handleDeleteKey() {
        sendKey("8");
    }

    public void handleReturnKey() {
        sendKey("13");
    }

    /**
     * The phone's keyboard was hidden or the screen left. The TV's keyboard stays as it is, and
     * this handler keeps no state, so nothing is sent.
     */
    public void handleClosed() {
    }

    /**
     * Send failures are ignored and nothing is retried, as with the remote's buttons.
     */
    private void sendKey(String value) {
        new KeyboardCommand(value) {
            @Override
            public void onFailure(StatusCode statusCode) {
            }
        }.sendToTV();
    }
}
