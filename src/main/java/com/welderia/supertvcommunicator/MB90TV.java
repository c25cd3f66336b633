package com.welderia.supertvcommunicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * MB90TV is the TV implementation for TV system MB90.
 * It talks to the TV over a TCP command socket on port and a TCP status socket on statusPort.
 */
public class MB90TV extends TV {

    /**
     * VERSION value to be used as ID of MB90TV
     */
    public static final String VERSION = "MB90";

    /**
     * TAG value to be used in Logs
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Keys used to save and restore the command and status ports of the TV.
     */
    protected static final String KEY_PORT = "SAVED_TV_PORT";
    protected static final String KEY_STATUS_PORT = "SAVED_TV_STATUS_PORT";

    /**
     * TCP port of the command socket. The touchpad socket uses port + 1.
     */
    private int port;

    /**
     * TCP port of the status socket.
     */
    private int statusPort;

    /**
     * Wires the MB90 helpers into the fields inherited from TV and fixes the version to "MB90".
     * Keyboard characters go to the TV as their code points, so the MB100 character set applies.
     */
    public MB90TV() {
        keyboardSupport = new MB100KeyboardSupport();
        connectionHandler = new MB90ConnectionHandler();
        commandSender = new MB90CommandSender();
        tvResponseParser = new MB90TVResponseParser();
        commandBuilder = new MB90CommandBuilder();
        version = VERSION;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean isSmartCenterCompatible() {
        return false;
    }

    /**
     * The TV serves one command socket at a time, so a watch releases the link when it pauses.
     */
    @Override
    public boolean supportsMultipleConnections() {
        return false;
    }

    /**
     * Method used to save the TV Info to save and restore later.
     *
     * @param ctx Application Context to enable Shared Preference operations.
     */
    @Override
    public void saveTV(Context ctx) {

        Log.d(TAG, "saveTV");
        SharedPreferences myPref = PreferenceManager.
                getDefaultSharedPreferences(ctx);

        SharedPreferences.Editor edit = myPref.edit();
        edit.putString(KEY_VERSION, getVersion());
        edit.putString(KEY_MAC_ADDRESS, getMacAddress());
        edit.putString(KEY_NAME, getName());
        edit.putString(KEY_IP_ADDRESS, getIpAddress());
        edit.putBoolean(KEY_3D_ACTIVE, is3DActive());
        edit.putInt(KEY_SOFTWARE_VERSION_CODE, getSoftwareVersionCode());
        // OPERA is stored as 1. Every other browser type is stored as 0.
        edit.putInt(KEY_BROWSER_TYPE, getBrowserType() == TV.BrowserType.OPERA ? 1 : 0);
        edit.putInt(KEY_PORT, getPort());
        edit.putInt(KEY_STATUS_PORT, getStatusPort());
        edit.commit();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getStatusPort() {
        return statusPort;
    }

    public void setStatusPort(int statusPort) {
        this.statusPort = statusPort;
    }
}
