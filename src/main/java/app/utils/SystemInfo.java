package app.utils;

import java.io.File;

/**
 * Facts about the running Java and the last connected device, shown in the Info section.
 */
public class SystemInfo {

	private static final SystemInfo INSTANCE = new SystemInfo();

	// Last background size a connected device reported. Device connections are not part of this
	// code, so they stay 0.
	private int connectedDeviceWidth = 0;
	private int connectedDeviceHeight = 0;

	public static SystemInfo getInstance() {
		return INSTANCE;
	}

	public String getJava_version() {
		return System.getProperty("java.version");
	}

	public String getJava_location() {
		return System.getProperty("java.home");
	}

	/**
	 * The java executable a firewall rule must allow: javaw.exe on Windows, java elsewhere.
	 */
	public String getJava_firewall_entry() {
		String exe = OSUtils.isWindowsOs() ? "javaw.exe" : "java";
		return getJava_location() + File.separator + "bin" + File.separator + exe;
	}

	public int getConnectedDeviceWidth() {
		return connectedDeviceWidth;
	}

	public int getConnectedDeviceHeight() {
		return connectedDeviceHeight;
	}
}
