package com.welderia.supertvcommunicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * MB100TV is the TV implementation for TV system MB100.
 * It enables the communication with MB100 model TVs.
 */
public class MB100TV extends TV {

    /**
     * VERSION value to be used as ID of MB100TV
     */
    public static final String VERSION = "MB100";

    /**
     * TAG value to be used in Logs
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Key used to save and restore the apps URL of the TV which is used
     * in HTTP POST/GET requests.
     */
    protected static final String KEY_APPS_URL = "SAVED_TV_APPS_URL";

    /**
     * Partial URL used to send GET and POST requests to the TV.
     */
    private String appsUrl = null;


    /**
     * Wires the MB100 helpers into the fields inherited from TV and fixes the version to "MB100".
     */
    public MB100TV() {
        keyboardSupport = new MB100KeyboardSupport();
        mouseSupport = new MB100MouseSupport();
        connectionHandler = new MB100ConnectionHandler();
        commandSender = new MB100CommandSender();
        tvResponseParser = new MB100TVResponseParser();
        commandBuilder = new MB100CommandBuilder();
        version = VERSION;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean isSmartCenterCompatible() {
        return true;
    }

    @Override
    public boolean supportsMultipleConnections() {
        return true;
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
        edit.putString("SAVED_TV_VERSION", getVersion());
        edit.putString("tvAddress", getMacAddress());
        edit.putString("SAVED_TV_NAME", getName());
        edit.putString("SAVED_TV_IP_ADDRESS", getIpAddress());
        edit.putBoolean("SAVED_TV_IS_3D_ACTIVE", is3DActive());
        edit.putInt("SAVED_TV_SOFTWARE_VERSION_CODE", getSoftwareVersionCode());
        // OPERA is stored as 1. Every other browser type is stored as 0.
        edit.putInt("SAVED_TV_BROWSER_TYPE", getBrowserType() == TV.BrowserType.OPERA ? 1 : 0);
        // Android's SharedPreferences treats a null value as removing the key, so an unset apps
        // URL clears the saved one.
        edit.putString(MB100TV.KEY_APPS_URL, getAppsUrl());
        // commit writes on the calling thread and blocks until done.
        edit.commit();
    }

    /**
     * MB100CommandSender appends paths like "vr/volume" directly, so this value must already end
     * with a path separator. A null value yields URLs starting with "null".
     */
    public String getAppsUrl() {
        return appsUrl;
    }

    public void setAppsUrl(String appsUrl) {
        this.appsUrl = appsUrl;
    }

    @Override
    public boolean isRtspOverHttp() {
        return true;
    }

    @Override
    public String getRtspPort() {
        return "8554";
    }
}
