package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

import java.io.PrintWriter;

/**
 * Writes one MB90 key line to the command socket. As on MB100, success gives no callback; a
 * write that cannot be made is posted to the UI thread as onFailure(VS_STATUS_ERROR).
 */
class RemoteCommandSender implements Runnable {

    /**
     * Handler will be used to call callbacks from UI Thread
     */
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private final BaseCommand baseCommand;

    private final String commandBody;

    RemoteCommandSender(BaseCommand baseCommand, String commandBody) {
        this.baseCommand = baseCommand;
        this.commandBody = commandBody;
    }

    @Override
    public void run() {
        PrintWriter out = VSSuperTVCommunicator.out;
        if (out != null) {
            out.println(commandBody);
        }
        // checkError flushes, and reports any failed write on this stream so far.
        if (out == null || out.checkError()) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                }
            });
        }
    }
}
