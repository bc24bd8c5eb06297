package com.velremex.config;

/**
 * v1's settings. The image, sign-in and IM servers are the app's own server, named by the same
 * setting as the web server (see ConnectConfig), read when this class is loaded.
 */
public final class VelremexConfig {

	public static boolean DEBUG = false;

	/** Display size in pixels, set by every screen as it is created. */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/** Version of the local tables; DaoUpdate rebuilds them when the stored one is older. */
	public static final int DB_VERSION = 1;

	/** Image download and upload server. */
	public static String VELREMEX_IMAGE_HOST = ConnectConfig.defaultConfig().getWebHost();
	public static int VELREMEX_IMAGE_PORT = ConnectConfig.defaultConfig().getWebPort();
	public static String VELREMEX_IMAGE_NAME = ConnectConfig.defaultConfig().getWebDomain();

	/** Sign-in server: visitors, registration, verify codes, passwords and account binding. */
	public static String VELREMEX_OAUTH_HOST = ConnectConfig.defaultConfig().getWebHost();
	public static int VELREMEX_OAUTH_PORT = ConnectConfig.defaultConfig().getWebPort();
	public static String VELREMEX_OAUTH_BUSINESS = "oauth";

	/** XMPP server; its port comes from the system property velremex.im.port (default 5222). */
	public static String IM_VELREMEX_HOST = ConnectConfig.defaultConfig().getWebHost();
	public static int IM_VELREMEX_PORT = Integer.parseInt(System.getProperty("velremex.im.port", "5222"));

	private VelremexConfig() {
	}
}
