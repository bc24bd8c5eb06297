package standin.server;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for the app's backend, which can't be had: one HTTP server (both versions' web APIs,
 * uploads and downloads) and one XMPP server for Smack 3.2.1 (domain im.example), sharing their
 * accounts through one store in a data dir. Every answer is worked out from what was stored.
 *
 * Run: mvn -q -f stubs/server/pom.xml compile exec:java [-Dexec.args="httpPort xmppPort dataDir"],
 * or set standin.http.port, standin.xmpp.port, standin.data.dir, standin.host (defaults 8090,
 * 5222, target/standin-data, 127.0.0.1). Tests start it in-process with start(0, 0, dir).
 */
public final class StandInServer {

	private final String host;
	private Store store;
	private Http http;
	private Xmpp xmpp;

	private StandInServer(String host) {
		this.host = host;
	}

	/** Starts both parts on host standin.host (default 127.0.0.1); a port of 0 takes any free one. */
	public static StandInServer start(int httpPort, int xmppPort, File dataDir) throws IOException {
		StandInServer server = new StandInServer(System.getProperty("standin.host", "127.0.0.1"));
		server.store = new Store(dataDir, server);
		server.xmpp = new Xmpp(server, server.store, server.host, xmppPort);
		Friends.install(server.xmpp, server.store);
		Groups.install(server.xmpp, server.store);
		Journeys.install(server.xmpp, server.store);
		Roles.install(server.xmpp, server.store);
		Invites.install(server.xmpp, server.store);
		Notices.install(server.xmpp, server.store);
		server.http = new Http(server, server.store, server.host, httpPort);
		server.log("HTTP on " + server.host + ":" + server.httpPort() + ", XMPP (" + Xmpp.DOMAIN + ") on " + server.host
				+ ":" + server.xmppPort() + ", data in " + dataDir.getAbsolutePath());
		return server;
	}

	public int httpPort() {
		return http.port();
	}

	public int xmppPort() {
		return xmpp.port();
	}

	String host() {
		return host;
	}

	Xmpp xmpp() {
		return xmpp;
	}

	/** The newest verify code sent to a phone or e-mail (the log shows it too), or null. */
	public String verifyCode(String phone) {
		return store.lastCode(phone);
	}

	public void stop() {
		http.stop();
		xmpp.stop();
	}

	void log(String message) {
		System.out.println("[standin] " + message);
	}

	public static void main(String[] args) throws IOException {
		int httpPort = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.http.port", "8090"));
		int xmppPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("standin.xmpp.port", "5222"));
		File dir = new File(args.length > 2 ? args[2] : System.getProperty("standin.data.dir", "target/standin-data"));
		start(httpPort, xmppPort, dir);
		// The parts run on their own threads; exec:java waits for them.
		synchronized (StandInServer.class) {
			try {
				StandInServer.class.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
