/*
 * Delivers built command bodies to the MB90 TV. Most commands are queued on one background thread
 * that prints the body to the shared VSSuperTVCommunicator.out stream. Touch events go to
 * TouchpadHandler.out on that same thread, so they stay in order with the rest. Remote, keyboard,
 * stop-follow-TV and the channel fallback bypass the queue and go through VSSuperTVCommunicator or
 * RemoteCommand.sendToTV on the caller's thread. Amazon topic and wake-on-LAN do nothing, and no
 * reply is read here.
 */
package com.welderia.supertvcommunicator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MB90CommandSender extends GenericCommandSender {
	
	/**
	 * One pool thread runs the sends, so the caller does not wait for the write, and commands are
	 * written in the order they were sent (their replies are matched in that order).
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	@Override
	void sendGetActiveChannelListCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		
		executorService.execute(new Runnable() {
			public void run() {
				// Runs later on the pool thread, so this method returns before the body is
				// written.
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetSpecialPortalAppsCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetVolumeCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetStateCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetProgramCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendGetReminderListCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendGetRecordListCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				// Skips the write while out is null, so the request is dropped rather than held
				// for later.
				if(VSSuperTVCommunicator.out != null)
					VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendRemoteCommand(BaseCommand baseCommand, final String commandBody) {
		
		// Not queued: the communicator singleton sends it directly, so this class puts no order on
		// it relative to the queued writes.
		VSSuperTVCommunicator.getInstance().sendRemoteCommand(baseCommand, commandBody);
	}

	@Override
	void sendAddRecordCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendAddReminderCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendDeleteRecordCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendDeleteReminderCommand(ResponsiveCommand responsiveCommand,	final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendSetVolumeCommand(BaseCommand baseCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendSetChannelCommand(BaseCommand baseCommand, final String commandBody, final String channelNumber) {
		TV currentTV = VSSuperTVCommunicator.selectedTV;
		// Both flags are read from the shared selectedTV, which must be set before this call.
		if(currentTV.isSetChannelEnabled() && !currentTV.isInPortalMode()) {
			executorService.execute(new Runnable() {
				public void run() {
					VSSuperTVCommunicator.out.println(commandBody);
				}
			});
		} else {
			// Fall back to typing the channel number digit by digit with remote buttons
			String[] temp = channelNumber.split("");
			
			// For "105" the presses include BUTTON_1, BUTTON_0 and BUTTON_5, each followed by a
			// 300 ms pause, so this path blocks the caller for about 0.3 s per digit.
			for (String number : temp) {
				RemoteCommand command = new RemoteCommand("BUTTON_" + number) {
					@Override
					public void onFailure(StatusCode status) {}
				};
				command.sendToTV();
				
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// An interrupt only cuts the current pause short; the remaining digits are
					// still sent.
					e.printStackTrace();
				}				
			}
		}
	}

	@Override
	void sendSetBrowserURLCommand(ResponsiveCommand responsiveCommand, final String commandBody, int secondsToWait) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendStartFollowTVCommand(ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendKeyboardCommand(BaseCommand baseCommand, String commandBody) {
		// The keyboard action string is used directly as the remote command name and is sent at
		// once on the caller's thread.
		RemoteCommand command = new RemoteCommand(commandBody) {
			@Override
			public void onFailure(StatusCode status) {}
		};
		command.sendToTV();
	}

	@Override
	void sendChangeChannelInfoCommand(
			ResponsiveCommand responsiveCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendSendTouchCommand(BaseCommand baseCommand,
			final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				// Touch events use the touchpad's own stream and are dropped while it is null, but
				// they still share the single pool thread with the other writes.
				if(TouchpadHandler.out != null)
					TouchpadHandler.out.println(commandBody);
			}
		});
	}

	@Override
	void sendEnableEcoModeCommand(BaseCommand baseCommand,final String commandBody) {

		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

	@Override
	void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand responsiveCommand,final String commandBody) {

		executorService.execute(new Runnable() {
			public void run() {
				VSSuperTVCommunicator.out.println(commandBody);
			}
		});
		
	}

	@Override
	void sendStopFollowTVCommand(BaseCommand baseCOmmand,final String commandBody) {
		// Follow TV is stopped with a STOP button press, not with a text body.
		RemoteCommand command = new RemoteCommand("BUTTON_STOP") {
			@Override
			public void onFailure(StatusCode status) {
			}
		};
		command.sendToTV();
		
	}

	@Override
	void sendAmazonTopic(BaseCommand baseCommand, String commandBody) {
		// Not used for MB90.
	}

	@Override
	void sendWOLCommand(BaseCommand baseCommand, String commandBody) {
		// Not used for MB90.
	}

	@Override
	void sendVerificationPoupRequest(BaseCommand baseCommand, final String commandBody) {
		executorService.execute(new Runnable() {
			public void run() {
				// Skipped while there is no connection; the PIN is checked on the phone anyway.
				if(VSSuperTVCommunicator.out != null)
					VSSuperTVCommunicator.out.println(commandBody);
			}
		});
	}

}
