/*
 * Launches the Node stub server as a child process, polls it until it answers, then points
 * Config's API and image base URLs at it. The first successful start is cached in url, so later
 * calls skip the launch and only reassign Config, which undoes any redirect a test made.
 */
package com.solvetra.o2o.users;

import com.solvetra.o2o.users.core.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/** Starts stubs/server (the backend's stand-in) once per test JVM on a free port and points Config at it. */
public final class StubServer {
	private static String url;

	public static synchronized String start() throws Exception {
		if (url == null) {
			int port;
			// Port 0 lets the OS pick a free port; the socket is closed at once so the node
			// process can bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true)
					.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "o2o-stub-server.log"));
			pb.environment().put("PORT", "" + port);
			final Process p = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			String u = "http://127.0.0.1:" + port;
			// Up to 100 tries 100 ms apart, about 10 s; any HTTP response counts as up, and only
			// connection errors retry.
			for (int i = 0; i < 100; i++) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(u + "/img/x.png").openConnection();
					c.getResponseCode();
					url = u;
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			if (url == null) throw new IllegalStateException("stub server did not start");
		}
		Config.ApiServer = url;
		Config.ImgServer = url + "/img/";
		return url;
	}
}
