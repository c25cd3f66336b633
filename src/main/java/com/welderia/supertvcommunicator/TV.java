/*
 * Holds the identity, capability flags and live screen state of one networked TV, while subclasses
 * supply the version, saving and the protocol helpers held in the protected fields, which this
 * class only hands out. Feature checks at the end compare softwareVersionCode with fixed
 * thresholds, so the two static calculate methods that produce that code decide which features a
 * TV reports. A per-app map starts with a fixed set of apps disabled and is read with two
 * different defaults for names it does not hold.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Contains all data related to a TV in the network
 * It is also used in order to save and load saved TVs
 */
abstract public class TV
{
	// TV Attributes
	
	protected GenericCommandSender commandSender;
	
	protected GenericConnectionHandler connectionHandler;

	
	protected GenericTVResponseParser tvResponseParser;
	
	protected String version;
	
	protected GenericCommandBuilder commandBuilder;
	
	
	protected KeyboardSupport keyboardSupport;
	
	protected MouseSupport mouseSupport;

	/**
	 * name of the TV
	 */
	private String name;

	/**
	 * macAddress of the TV
	 */
	private String macAddress;
	
	/**
	 * IP Address of the TV
	 */
	private String ipAddress;
	
	/**
	 * Raw String Response
	 */
	private String rawStringResponse;
	
	/**
	 * Software Version Code
	 */
	private int softwareVersionCode;
	
	/**
	 * ID of the TV
	 */
	private int tvId;
	
	
	private boolean selected;
	
	private boolean online;
	
	private boolean autoConnect;
	
	private boolean is3DActive;
	
	
	private boolean isNewUIEnabled;
	
	private boolean isQui;
	
	/**
	 * Key for the pairing PIN; null when the TV asks for none.
	 */
	private String verificationKey;
	
	private String dialVersion;
	
	
	
	private KeyboardState keyboardStatus;
	private OpenBrowserState openBrowserState;
	
	private TVState tvState;
	
	private BrowserType browserType;
	
	/**
	 * Hash map that contains app names and their booleans that are enabled or disabled 
	 */
	private HashMap<String,Boolean> portalAppMap;
	
	
	
	/**
	 * Storage key names for subclasses; no method here reads them, and changing a value means
	 * entries saved under the old key are no longer found.
	 */
	protected static final String KEY_3D_ACTIVE = "SAVED_TV_IS_3D_ACTIVE";		  	
	protected static final String KEY_IP_ADDRESS = "SAVED_TV_IP_ADDRESS";	 		
    protected static final String KEY_MAC_ADDRESS = "tvAddress"; 				
    protected static final String KEY_SOFTWARE_VERSION_CODE = "SAVED_TV_SOFTWARE_VERSION_CODE"; 	
    protected static final String KEY_NAME = "SAVED_TV_NAME";
    protected static final String KEY_VERSION = "SAVED_TV_VERSION";
    protected static final String KEY_BROWSER_TYPE = "SAVED_TV_BROWSER_TYPE";
    
    
    public TV()
    {
    	this.name = null;
    	this.macAddress = null;
    	this.ipAddress = null;
    	this.rawStringResponse = null;
    	this.softwareVersionCode = 0;
    	
    	// Starts at -1 rather than 0, so a TV whose id was never set stands apart from one whose
    	// id is 0.
    	this.tvId = -1;
    	
    	this.is3DActive = false;
    	this.isNewUIEnabled = false;
    	// Stays "1.0" until setDialVersion is called.
    	this.dialVersion = "1.0";
    	this.selected = false;
    	this.online = false;
    	this.autoConnect = false;
    	
    	keyboardStatus = KeyboardState.CLOSED;
    	openBrowserState = OpenBrowserState.CLOSED;
    	
    	
    	tvState = TVState.DEFAULT;
    	browserType= BrowserType.ACCESS;
    	
    	// Built here so the app lookups below always have a map to read unless setPortalAppMap
    	// later replaces it.
    	setPortalAppMapDefault();
    }
    
    
    
    public GenericConnectionHandler getConnectionHandler() {
		return connectionHandler;
	}
    
    public GenericCommandSender getCommandSender() {
		return commandSender;
	}
    
    public GenericTVResponseParser getTvResponseParser() {
		return tvResponseParser;
	}
    
    
    public GenericCommandBuilder getCommandBuilder() {
		return commandBuilder;
	}
    
    
    public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
    
    public void setTvId(int tvId) {
		this.tvId = tvId;
	}
    
    public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
    
    /**
     * Returns the live map itself, so changes the caller makes to it change this TV's app flags.
     */
    public HashMap<String, Boolean> getPortalAppMap() {
		return portalAppMap;
	}
    
    public void setName(String name) {
		this.name = name;
	}
    
    public KeyboardState getKeyboardStatus() {
		return keyboardStatus;
	}
    
    public void setKeyboardStatus(KeyboardState keyboardStatus) {
		this.keyboardStatus = keyboardStatus;
	}
    
    public OpenBrowserState getOpenBrowserState() {
		return openBrowserState;
	}
    
    public void setOpenBrowserState(OpenBrowserState openBrowserState) {
		this.openBrowserState = openBrowserState;
	}
    
    /**
     * Base defaults of no RTSP over HTTP and port "0"; these methods are not final, so subclasses
     * can override them.
     */
    public boolean isRtspOverHttp() {
    	return false;
    }
    
    public String getRtspPort() {
    	return "0";
    }
    
    public TVState getTvState()
    {
    	return tvState;
    }
    
    public void setTvState(TVState tvState) {
		this.tvState = tvState;
	}
    
    public BrowserType getBrowserType() {
		return browserType;
	}
    
    public void setBrowserType(BrowserType browserType) {
		this.browserType = browserType;
	}
    
    
    
   
    /**
     * Replaces the whole default map; it must not be null, because isAppEnabled and
     * isAppEnabledGeneric call containsKey on it.
     */
    public void setPortalAppMap(HashMap<String, Boolean> portalAppMap) {
		this.portalAppMap = portalAppMap;
	}
    
    
	public int getTvId()
	{
		return tvId;
	}


	/**
	 * Gets the address of the TV
	 * 
	 * @return Address of the TV
	 */
	public String getIpAddress()
	{
		return ipAddress;
	}

	
	/**
	 * Gets the mac address of the TV
	 * 
	 * @return mac address of the TV
	 */
	public String getMacAddress()
	{
		return macAddress;
	}
	
	/**
	 * Gets the name of the TV
	 * 
	 * @return Name of the TV
	 */
	public String getName()
	{
		return name;
	}


	public boolean isSelected()
	{
		return selected;
	}


	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}


	public boolean is3DActive()
	{
		return is3DActive;
	}

	public void setIs3DActive(boolean is3dActive)
	{
		is3DActive = is3dActive;
	}

	public abstract boolean supportsMultipleConnections();

	public abstract boolean isSmartCenterCompatible();

	@Override
	public String toString()
	{
		// A null name or address prints as the text "null".
		return name + " " + ipAddress;
	}

	/**
	 * 
	 * @return returns MAC Address in format like <b>001122334455</b>
	 */
	public String getMacAddressDLNAFormat()
	{
		// Drops the colons only, for example "00:11:22:33:44:55" becomes "001122334455"; an
		// address without colons comes back unchanged, and a null address gives null.
		StringBuilder macSB = new StringBuilder();
		if (macAddress == null)
		{
			return null;
		}
		String[] macArray = macAddress.split(":");
		for (String macPart : macArray)
		{
			macSB.append(macPart);
		}

		return macSB.toString();
	}


	public void setAppValue(String appName, boolean value)
	{
		// Adds names outside the default list too, after which isAppEnabledGeneric follows the
		// stored value instead of treating the app as enabled.
		portalAppMap.put(appName, value);
	}
	
	
	private void setPortalAppMapDefault()
	{
		portalAppMap = new HashMap<String, Boolean>();
		portalAppMap.put("Skype", false);
		portalAppMap.put("OpenBrowser", false);
		portalAppMap.put("Maxdome", false);
		portalAppMap.put("Netflix", false);
		portalAppMap.put("Nowtilus", false);
		portalAppMap.put("Topfun", false);
		portalAppMap.put("Turkcell", false);
		portalAppMap.put("Antix", false);
		portalAppMap.put("PVR", false);
	}
	
	/**
	 * Unknown apps count as disabled; containsKey is checked first because get would return null
	 * for them and unboxing null would throw.
	 */
	public boolean isAppEnabled(String appName)
	{
		// set to false as default
		return portalAppMap.containsKey(appName) && portalAppMap.get(appName);
	}
	
	/**
	 * Differs from isAppEnabled only for unknown names: "Foo" gives true here and false there,
	 * while a default entry such as "Skype" gives false in both until set.
	 */
	public boolean isAppEnabledGeneric(String appName)
	{
		// apps not in the map are treated as enabled
		return !portalAppMap.containsKey(appName) || isAppEnabled(appName);
	}

	public String getRawStringResponse()
	{
		return rawStringResponse;
	}



	public void setRawStringResponse(String rawStringResponse)
	{
		this.rawStringResponse = rawStringResponse;
	}



	public int getSoftwareVersionCode()
	{
		return softwareVersionCode;
	}



	public void setSoftwareVersionCode(int softwareVersionCode)
	{
		this.softwareVersionCode = softwareVersionCode;
	}
	
	abstract public String getVersion();
	
	abstract public void saveTV(Context context);
	

	/**
	 * Takes the first three characters as a number times 1000 and adds the character code of a
	 * fourth character, if any, on top of 1000000: "123A" gives 1000000 + 123000 + 65 = 1123065,
	 * and null gives 1000000. A string shorter than three characters, or with non-digits among
	 * them, throws.
	 */
	static int calculateSoftwareVersionCode(String softwareVersion)
	{
		int softwareVersionNumber = 0;
		// Zero so a three-character version adds nothing for the missing fourth character.
		char softwareVersionChar = 0;

		if (softwareVersion != null)
		{

			softwareVersionNumber = Integer.parseInt(softwareVersion.substring(0,
																			   3)
																	.toString());

			if (softwareVersion.length() > 3)
			{
				softwareVersionChar = softwareVersion.subSequence(3, 4)
													.toString()
													.charAt(0);
			}

		}
		return 1000000 + 1000 * softwareVersionNumber + softwareVersionChar;
	}
	
	/**
	 * Keeps digits and dots, removes the dots, left-pads to six digits and prefixes "2": "V1.2.3"
	 * becomes "123", then "000123", then 2000123. Results are therefore at least 2000000 and pass
	 * every feature threshold below. Null input throws before the try.
	 */
	static int calculateSoftwareVersionCodeMB100(String softwareVersion)
	{
		int result;
		// Keep only digits and dots, then remove all . 's
		softwareVersion = softwareVersion.replaceAll("[^\\d.]", "").replace(".", "");
		int size = softwareVersion.length();
		
		// Fill starting with zeros to parse version to int
		for (int i = 0; i < 6 - size; i++)
		{
			softwareVersion = "0" + softwareVersion;
		}
		
		// 2 is added to indicate that it is a MB100 TV
		softwareVersion = "2" + softwareVersion;
		try
		{
			// Digit strings long enough to exceed the int range fail here and fall back to
			// 2000000.
			result = Integer.parseInt(softwareVersion);
		}
		catch (Exception e)
		{
			Log.e("ParseException", "Software version cannot be parsed");
			result = 2000000;
		}
		return result;
	}


	public boolean isOnline()
	{
		return online;
	}


	public void setOnline(boolean online)
	{
		this.online = online;
	}


	public boolean isAutoConnect()
	{
		return autoConnect;
	}


	public void setAutoConnect(boolean autoConnect)
	{
		this.autoConnect = autoConnect;
	}
	
	public boolean isNewUIEnabled()
	{
		return isNewUIEnabled;
	}
	
	public void setNewUIEnabled(boolean isNewUIEnabled)
	{
		this.isNewUIEnabled = isNewUIEnabled;
	}
	
	
	public boolean isQui() {
		return isQui;
	}
	
	public void setQui(boolean isQui) {
		this.isQui = isQui;
	}
	
	public String getVerificationKey() {
		return verificationKey;
	}
	
	public void setVerificationKey(String verificationKey) {
		this.verificationKey = verificationKey;
	}
	
	/**
	 * "2.0" keeps the remote open when the TV shuts down.
	 */
	public String getDialVersion() {
		return dialVersion;
	}
	
	public void setDialVersion(String dialVersion) {
		this.dialVersion = dialVersion;
	}
	
	/**
	 * Demo mode is decided purely by the runtime type, not by any flag.
	 */
	public boolean isInDemoMode() {
		return this instanceof DemoTV;
	}
	
	/**
	 * Without keyboard support every character counts as unsupported.
	 */
	public boolean supportsUnicode(int unicode, KeyboardType keyboardType) {
		return keyboardSupport != null ? keyboardSupport.supportsUnicode(unicode, keyboardType) : false;
	}
	
	public int getTouchOKButtonCode() {
		// Returns 0 when no mouse support is set.
		return mouseSupport == null ? 0 : mouseSupport.getTouchOKButtonCode();
	}
	
	public boolean isInPortalMode() {
		return tvState == TVState.PORTAL;
	}
	
	/**
	 * By calculateSoftwareVersionCode, 1347000 is version "347" with no fourth character, so "347"
	 * and "347A" both pass while "346Z" does not.
	 */
	public boolean isChannelEditingEnabled() {
		return softwareVersionCode >= 1347000;
	}
	
	/**
	 * Same scheme: the code for version "367" or later.
	 */
	public boolean isEcoModeEnabled() {
		return softwareVersionCode >= 1367000;
	}
	
	public boolean isGetVolumeEnabled() {
		return softwareVersionCode >= 1347000;
	}
	
	public boolean isUTCTimeZoneEnabled() {
		// 1224102 is version "224" with a fourth character whose code is 102, so "224" alone or
		// with a lower character code still fails.
		return softwareVersionCode >= 1224102;
	}
	
	public boolean isSetChannelEnabled() {
		// Version "336" needs a fourth character with code 103 or higher to pass.
		return softwareVersionCode >= 1336103;
	}
	
	
	public enum TVState
	{
		DEFAULT,
		PORTAL,
		TELETEXT,
		MEDIA_BROWSER,
		EPG,
		BACKLIGHT_OFF,
		ACTIVESTNDBY
	}
	

	public enum KeyboardState
	{
		OPEN_WIDGET,
		OPEN_HTML,
		CLOSED
	}
	
	public enum BrowserType
	{
		ACCESS,
		OPERA
	}
	
	
	public enum OpenBrowserState
	{
		OPEN,
		CLOSED
	}
	

	public enum KeyboardType {
		WIDGET,
		HTML
	}
	
}
