package com.smart.remote.voice;

/**
 * The voice screen on the demo TV. The demo TV never connects, so onConnectionEstablished, the only
 * place that closes the "connecting" dialog, never runs: the dialog is not shown at all. Everything
 * else is the voice screen as it is.
 */
public class VoiceRecognitionDisabledDemo extends VoiceRecognitionDisabledActivity {

    @Override
    public void showLoadingDialog(final String message) {
    }
}
