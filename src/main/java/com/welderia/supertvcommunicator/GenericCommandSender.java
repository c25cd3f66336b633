/*
 * Declares one package-private send method per TV command, each taking the command object and a
 * body string. Set-channel adds the channel RSN and set-browser-URL adds a timeout. The class
 * itself is package-private, so only TVs in this package can supply a sender, as DemoTV does with
 * empty methods.
 */
package com.welderia.supertvcommunicator;

abstract class GenericCommandSender {

    abstract void sendStopFollowTVCommand(BaseCommand command, String body);

    /**
     * The fifteen senders that take a ResponsiveCommand match one to one the parse methods that
     * DemoTV's response parser implements. The others take a BaseCommand and have no parse
     * counterpart there.
     */
    abstract void sendStartFollowTVCommand(ResponsiveCommand command, String body);

    abstract void sendSetVolumeCommand(BaseCommand command, String body);

    abstract void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand command, String body);

    /**
     * The channel RSN travels alongside the body.
     */
    abstract void sendSetChannelCommand(BaseCommand command, String body, String channelRsn);

    abstract void sendSendTouchCommand(BaseCommand command, String body);

    abstract void sendSetBrowserURLCommand(ResponsiveCommand command, String body, int timeout);

    abstract void sendRemoteCommand(BaseCommand command, String body);

    abstract void sendKeyboardCommand(BaseCommand command, String body);

    abstract void sendGetVolumeCommand(ResponsiveCommand command, String body);

    abstract void sendGetStateCommand(ResponsiveCommand command, String body);

    abstract void sendGetSpecialPortalAppsCommand(ResponsiveCommand command, String body);

    abstract void sendGetReminderListCommand(ResponsiveCommand command, String body);

    abstract void sendGetRecordListCommand(ResponsiveCommand command, String body);

    abstract void sendGetProgramCommand(ResponsiveCommand command, String body);

    abstract void sendGetActiveChannelListCommand(ResponsiveCommand command, String body);

    abstract void sendEnableEcoModeCommand(BaseCommand command, String body);

    abstract void sendDeleteReminderCommand(ResponsiveCommand command, String body);

    abstract void sendDeleteRecordCommand(ResponsiveCommand command, String body);

    abstract void sendChangeChannelInfoCommand(ResponsiveCommand command, String body);

    abstract void sendAmazonTopic(BaseCommand command, String body);

    abstract void sendAddRecordCommand(ResponsiveCommand command, String body);

    abstract void sendAddReminderCommand(ResponsiveCommand command, String body);

    abstract void sendWOLCommand(BaseCommand command, String body);

    abstract void sendVerificationPoupRequest(BaseCommand command, String body);
}
