package com.welderia.supertvcommunicator;

/**
 * A channel as the TV lists it: a display name and the service RSN that selects it.
 */
public class VSChannelFromTV {

	private String name;

	private int serviceRSN;

	VSChannelFromTV(String name, int serviceRSN) {
		this.name = name;
		this.serviceRSN = serviceRSN;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getServiceRSN() {
		return serviceRSN;
	}
}
