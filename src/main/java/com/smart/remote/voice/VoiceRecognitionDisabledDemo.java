package com.smart.remote.voice;

import android.os.Bundle;
import android.view.View;

import com.welderia.supertvcommunicator.GetStateCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSChannelFromTV;

import java.util.ArrayList;

/**
 * The voice screen on the demo TV. The demo TV never connects and never answers, so what the
 * screen waits for from the TV is skipped: the "connecting" dialog (closed only by
 * onConnectionEstablished) is not shown, the speak button listens without first asking for the
 * volume and program, and a recognized command is matched as on a TV that is on, with no channels.
 * Everything else is the voice screen as it is.
 */
public class VoiceRecognitionDisabledDemo extends VoiceRecognitionDisabledActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TVChannelList = new ArrayList<VSChannelFromTV>();
    }

    @Override
    public void showLoadingDialog(final String message) {
    }

    @Override
    public void speakButtonClicked(View v) {
        if ((mp != null && mp.isPlaying()) || (tts != null && tts.isSpeaking())) {
            super.speakButtonClicked(v); // only silences
        } else {
            startVoiceRecognitionDisabledActivity();
        }
    }

    @Override
    void askTVState(GetStateCommand command) {
        command.onResponseReady(TV.TVState.DEFAULT);
    }
}
