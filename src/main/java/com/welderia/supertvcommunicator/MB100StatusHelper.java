/*
 * Interprets one text status message pushed by the TV, stores any state it carries on the selected
 * TV, and notifies the registered StatusListeners on the main thread. Matching and state updates
 * run under the communicator singleton's lock, so callers on different threads handle messages one
 * at a time. The listener loops run later on the UI thread, outside that lock. Most messages must
 * match exactly after trimming, while tv_state, record, timer and channel-list messages match by
 * substring. The returned boolean tells the caller whether the message was recognised.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

/**
 * selectedTV, statusListenerList and uiThreadHandler are not declared here; they come from
 * VSSuperTVCommunicator.
 */
public class MB100StatusHelper extends VSSuperTVCommunicator {

    /**
     * Processes a single status message received from the TV.
     *
     * @param responseFromTV message received from the TV
     * @return <b>true</b> if the status message that is passed as argument is a legitimate status
     *         message that this class is capable of handling. <br> <b>false</b> otherwise.
     */
    public boolean processTVStatus(final String responseFromTV) {
        // This starts as true and is cleared only in the final else branch, so every matched
        // branch returns true without touching it.
        boolean processed = true;

        /**
         * Make sure that this part of code is not being executed simultaneously by
         * more than one thread.
         */
        synchronized (VSSuperTVCommunicator.getInstance()) {
            // Trimming lets the exact comparisons below match messages that arrive with
            // surrounding whitespace or a trailing newline. responseFromTV must be non-null, or
            // trim throws before any matching.
            String statusUpdateReceived = responseFromTV.trim();

            // Index 17 is the length of "<tv_state value='". For "<tv_state value='EPG'/>" the
            // substring is "EPG"; for "<tv_state value=''/>" it is "". The offset is right only
            // when the message begins with that prefix.
            if (statusUpdateReceived.contains("<tv_state value=")) {
                // The state value starts right after "<tv_state value='".
                String tvState = statusUpdateReceived.substring(17,
                        statusUpdateReceived.lastIndexOf("'"));
                // The state is only stored; this branch posts nothing, so listeners are not told
                // about tv_state changes.
                selectedTV.setTvState(getTVStateFromString(tvState));


            } else if (statusUpdateReceived.compareTo("keyboard_open_status:1") == 0) {
                // Keyboard opened on any widget visible on the TV
                selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_WIDGET);

                // The null check guards only the post. The list is read again when the runnable
                // runs, so the listeners called are those registered at that moment.
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onKeyboardStatusReceived(TV.KeyboardState.OPEN_WIDGET);
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.compareTo("keyboard_open_status:2") == 0) {
                // Keyboard opened on any application that has HTML inputs
                selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_HTML);

                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onKeyboardStatusReceived(TV.KeyboardState.OPEN_HTML);
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.compareTo("keyboard_open_status:0") == 0) {
                // Keyboard closed here.
                selectedTV.setKeyboardStatus(TV.KeyboardState.CLOSED);

                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onKeyboardStatusReceived(TV.KeyboardState.CLOSED);
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.compareTo("tv_status:0") == 0) {
                // TV turned off here.

                if (statusListenerList != null) {
                    // The post only queues this runnable, so setOnline(false) below runs first. By
                    // the time onTVShutDown is called, the TV is already marked offline.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A copy: a listener leaving the TV (BaseActivity.onBackPressed -> doCleanup)
                            // clears the list while this loop runs.
                            for (StatusListener statusListener : new java.util.ArrayList<StatusListener>(statusListenerList)) {
                                statusListener.onTVShutDown();
                            }
                        }
                    });
                }
                // This runs under the lock, ahead of the queued shutdown callbacks.
                selectedTV.setOnline(false);


            } else if (statusUpdateReceived.compareTo("timeshift_started_status:0") == 0) {
                // Follow TV session stopped.

                if (statusListenerList != null) {
                    // A stopped Follow TV session changes no stored TV state; listeners are only
                    // notified.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onFollowMeTVStopped();
                            }
                        }
                    });
                }


            } else if (statusUpdateReceived.compareTo("<open_browser_status value='0'/>") == 0) {
                // HTML Browser closed here.
                selectedTV.setOpenBrowserState(TV.OpenBrowserState.CLOSED);

                // The stored browser state is updated before the listeners run, so they read
                // CLOSED when they query the TV.
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener listener : statusListenerList) {
                                listener.onOpenBrowserStateChanged(false);
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.compareTo("<open_browser_status value='1'/>") == 0) {
                // HTML Browser opened
                selectedTV.setOpenBrowserState(TV.OpenBrowserState.OPEN);

                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener listener : statusListenerList) {
                                listener.onOpenBrowserStateChanged(true);
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.compareTo("tv_portal_status:0") == 0) {
                // Portal closed here.
                if (statusListenerList != null) {
                    // A closed portal only notifies listeners and leaves the stored TV state as it
                    // was. An opened portal, by contrast, sets the state to PORTAL.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener listener : statusListenerList) {
                                listener.onPortalStateChanged(false);
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.compareTo("tv_portal_status:1") == 0) {
                // Portal opened here.
                selectedTV.setTvState(TV.TVState.PORTAL);

                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener listener : statusListenerList) {
                                listener.onPortalStateChanged(true);
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.contains("<record id=")) {
                // The recording list has changed on the TV.
                if (statusListenerList != null) {
                    // Any message containing a record element counts. Its contents are not parsed,
                    // and listeners get only a bare change notice.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onRecordingListChanged();
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.contains("<timer id=")) {
                // The timer list has changed on the TV.
                if (statusListenerList != null) {
                    // Timer changes are reported as reminder-list changes, matching the timer
                    // paths the command sender uses for reminders.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onReminderListChanged();
                            }
                        }
                    });
                }

            } else if (statusUpdateReceived.contains("<channel_list_changed/>")) {
                // The channel list has changed on the TV.
                if (statusListenerList != null) {
                    // Channel list changes are matched by substring, so surrounding text in the
                    // message does not prevent a match.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onChannelListChanged();
                            }
                        }
                    });
                }
            } else {
                // An unrecognised message changes nothing and posts nothing; false reports it to
                // the caller as unhandled.
                processed = false;
            }

            // Returning inside the synchronized block releases the lock as the method exits.
            return processed;
        }
    }

    /**
     * Maps a tv_state value to a TVState. Null or empty gives null, while "OTHER" and any unlisted
     * value give DEFAULT; for example, "PORTAL" becomes DEFAULT.
     */
    private TV.TVState getTVStateFromString(String tvStateStr) {
        TV.TVState state;
        // TextUtils.isEmpty is true for both null and "". So the empty value from "<tv_state
        // value=''/>" is stored as a null state.
        if (TextUtils.isEmpty(tvStateStr))
            state = null;
        else if (tvStateStr.equals("MEDIA_BROWSER"))
            state = TV.TVState.MEDIA_BROWSER;
        else if (tvStateStr.equals("EPG"))
            state = TV.TVState.EPG;
        else if (tvStateStr.equals("BACKLIGHT_OFF"))
            state = TV.TVState.BACKLIGHT_OFF;
        else if (tvStateStr.equals("OTHER"))
            state = TV.TVState.DEFAULT;
        else {
            // Unknown strings fall through to DEFAULT, just like "OTHER". As a result, PORTAL is
            // set only by the portal status message.
            state = TV.TVState.DEFAULT;
        }
        return state;
    }
}
