package com.velremex.android.api.v2.config;

/**
 * Address of the app's web server. Host and port come from the system properties
 * velremex.server.host (default 127.0.0.1) and velremex.server.port (default 8090), read on each
 * call, so a start or a test can point the app at its own server.
 */
public class ConnectConfig {

	private static final String HOST_PROPERTY = "velremex.server.host";
	private static final String PORT_PROPERTY = "velremex.server.port";

	private static final ConnectConfig _default = new ConnectConfig();

	protected ConnectConfig() {
	}

	public static ConnectConfig defaultConfig() {
		return _default;
	}

	public String getWebHost() {
		return System.getProperty(HOST_PROPERTY, "127.0.0.1");
	}

	public int getWebPort() {
		return Integer.parseInt(System.getProperty(PORT_PROPERTY, "8090"));
	}

	/**
	 * First path segment of every web call: http://host:port/{domain}/module.
	 */
	public String getWebDomain() {
		return VelremexConfig.VELREMEX_WEB_BUSINESS;
	}
}
