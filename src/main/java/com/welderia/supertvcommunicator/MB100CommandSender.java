/*
 * Sends each MB100 command as one HTTP request on a shared cached thread pool, building the URL
 * from the selected TV's apps URL plus a fixed "vr/..." path. Read-style commands use GET and hand
 * the raw response to a ResponsiveCommand on the worker thread. Commands that change state use
 * POST with the given body and report only a null response, as VS_STATUS_ERROR posted to the main
 * thread. Every call returns at once and requests may overlap, so completion order across calls is
 * not fixed. Each task reads VSSuperTVCommunicator.selectedTV when it runs, not when it is queued.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MB100CommandSender is in charge of sending commands to the MB100TV.
 */
class MB100CommandSender extends GenericCommandSender {

    /**
     * Thread pool for these command executions.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Handler will be used to call callbacks from UI Thread.
     */
    protected Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetches the active channel list with a GET, so commandBody never reaches the TV.
     * onTVResponded receives whatever sendHTTPGet returns, null included, on the pool thread. Any
     * UI work in that callback needs its own hop to the main thread.
     */
    @Override
    void sendGetActiveChannelListCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        // execute returns immediately. A cached pool reuses an idle thread or starts a new one, so
        // several calls run side by side rather than waiting in a queue.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The cast happens when the task runs. If selectedTV is not an MB100TV by then, a
                // ClassCastException ends the task and no callback is made. The path is joined
                // with no separator, so any slash between the two parts has to come from the
                // stored apps URL.
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/activechannellist";
                String response = HttpUtilities.sendHTTPGet(url);
                // Nothing here checks for null, unlike the BaseCommand senders. The
                // ResponsiveCommand alone decides what a null response means.
                responsiveCommand.onTVResponded(response);
            }
        });

    }

    /**
     * Uses the same GET-and-forward pattern as the channel list request, against the special
     * portal apps path.
     */
    @Override
    void sendGetSpecialPortalAppsCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/specialportalapps";
                String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });

    }

    @Override
    void sendGetVolumeCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Volume is read here with a GET. Setting it goes through the separate setvolume
                // POST, which returns nothing to the caller on success.
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/volume";
                String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetStateCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The TV state comes back as the raw response. Pushed tv_state updates take a
                // different route, through MB100StatusHelper.
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/tvstate";
                String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetProgramCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/program";
                String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetReminderListCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Reminders are read from the TV's timer list path. Adding and deleting reminders
                // likewise use the addtimer and deletetimer paths.
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/timerlist";
                String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetRecordListCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/recordlist";
                String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Posts a remote-key body and expects no data back. The BaseCommand hears about the call only
     * when it fails.
     */
    @Override
    void sendRemoteCommand(final BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/remote";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                // Only null counts as failure. Any non-null body, even an error text from the TV,
                // is treated as success and dropped.
                if(response == null){
                    // Posting to the main looper makes onFailure run on the UI thread, queued
                    // after this worker code returns.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });

    }

    /**
     * Unlike the fire-and-forget POSTs, the reply to a record request is forwarded raw, null
     * included, on the pool thread.
     */
    @Override
    void sendAddRecordCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/addrecord";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    @Override
    void sendAddReminderCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/addtimer";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Deletes a recording with the same POST-and-forward pattern; which recording is chosen
     * depends only on commandBody.
     */
    @Override
    void sendDeleteRecordCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/deleterecord";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    @Override
    void sendDeleteReminderCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/deletetimer";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Setting the volume is fire-and-forget: success produces no callback, and only a null
     * response reaches onFailure.
     */
    @Override
    void sendSetVolumeCommand(final BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/setvolume";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                if(response==null){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * Changes the channel through a POST to setcurrentchannel; the only callback is onFailure when
     * the response is null.
     */
    @Override
    void sendSetChannelCommand(final BaseCommand baseCommand, String commandBody, String channelNo) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/setcurrentchannel";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                if(response==null){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * The timeout goes to the three-argument sendHTTPPost overload. All other POSTs here use
     * whatever timeout the two-argument overload applies.
     */
    @Override
    void sendSetBrowserURLCommand(final ResponsiveCommand responsiveCommand, String commandBody, final int timeout) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/browserseturl";
                String response = HttpUtilities.sendHTTPPost(url, commandBody, timeout);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Starting Follow TV is a GET whose reply goes back raw through the ResponsiveCommand.
     * Stopping it, below, reports only failure.
     */
    @Override
    void sendStartFollowTVCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/startfollowtv";
                String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Each keyboard event is a separate POST. Because the pool runs tasks in parallel, events sent
     * in quick succession may reach the TV out of order.
     */
    @Override
    void sendKeyboardCommand(final BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/keyboard";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                if(response==null){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendChangeChannelInfoCommand(final ResponsiveCommand responsiveCommand, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The channel-info change is a POST whose reply is forwarded unchanged on the pool
                // thread.
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/changechannelinfo";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    @Override
    void sendSendTouchCommand(final BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Touch input is posted to the mouse event path, with the same failure-only
                // reporting as the keyboard.
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/mouseevent";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                if(response==null){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        // Not used for MB100.
    }

    @Override
    void sendAmazonTopic(BaseCommand baseCommand, String commandBody) {
        // Not used for MB100.
    }

    @Override
    void sendWOLCommand(BaseCommand baseCommand, String commandBody) {
        // Not used for MB100.
    }

    @Override
    void sendVerificationPoupRequest(BaseCommand baseCommand, String commandBody) {
        // Not used for MB100.
    }

    /**
     * Stopping Follow TV is a GET, so commandBody is not sent. A null response is the only result
     * the BaseCommand sees.
     */
    @Override
    void sendStopFollowTVCommand(final BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/stopfollowtv";
                String response = HttpUtilities.sendHTTPGet(url);
                if(response==null){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendEnableEcoModeCommand(final BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The eco mode request is sent to the dim mode path, and failure is reported the
                // same way as the other fire-and-forget POSTs.
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/setdimmode";
                String response = HttpUtilities.sendHTTPPost(url, commandBody);
                if(response==null){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }
}
