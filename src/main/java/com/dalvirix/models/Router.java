package com.dalvirix.models;

/**
 * A WiFi network as the controller's AT+WSCAN lists it. The security text is "auth/encryption",
 * e.g. "WPA2PSK/AES" or "OPEN/NONE".
 */
public class Router {

	private String SSID;
	private String MAC;
	private String security;

	public Router(String SSID, String MAC, String security) {
		this.SSID = SSID;
		this.MAC = MAC;
		this.security = security;
	}

	public String getSSID() {
		return SSID;
	}

	public String getMAC() {
		return MAC;
	}

	public String getSecurity() {
		return security;
	}

	/**
	 * The authentication part, before the '/'.
	 */
	public String getSecurity1() {
		return security.split("/")[0];
	}

	/**
	 * The encryption part, after the '/'; null when there is none.
	 */
	public String getSecurity2() {
		int slash = security.indexOf('/');
		return slash < 0 ? null : security.substring(slash + 1);
	}

	/**
	 * Open networks need no password: open authentication without encryption.
	 */
	public boolean isOpen() {
		String security2 = getSecurity2();
		return getSecurity1().contains("OPEN") && (security2 == null || security2.contains("NONE"));
	}
}
