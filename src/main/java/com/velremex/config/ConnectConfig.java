package com.velremex.config;

/**
 * v1's name for the address of the app's web server: the same setting as v2's (system properties
 * velremex.server.host and velremex.server.port, read on each call).
 */
public final class ConnectConfig extends com.velremex.android.api.v2.config.ConnectConfig {

	private static final ConnectConfig _default = new ConnectConfig();

	private ConnectConfig() {
	}

	public static ConnectConfig defaultConfig() {
		return _default;
	}
}
