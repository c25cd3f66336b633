/*
 * An MB100TV that reports version MB97 and uses plain RTSP, not over HTTP, on port 5555.
 */
package com.welderia.supertvcommunicator;

public class MB97TV extends MB100TV {
	public static final String VERSION = "MB97";
	
	public MB97TV() {
		super();
		version = VERSION;
	}
	
	public boolean isRtspOverHttp() {
		return false;
	}
	
	public String getRtspPort() {
    	return "5555";
	}
	
	public String getVersion() {
    	return version;
	}
	
}
