/*
 * Stand-in for the game content server (the CDN the downloads go to): a JDK HTTP server on
 * 127.0.0.1 serving the files under stubs/content by their path. The JVM's http.proxyHost and
 * http.proxyPort settings point the app's download URL at it, so the code keeps its own URL.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
	private static final int CHUNK = 4096;
	private static HttpServer server;

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the server once and points the JVM's HTTP proxy settings at it. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		File root = new File("stubs/content").getAbsoluteFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					// in 4 KiB pieces a little apart, as a network delivers them (the app shows progress)
					for (int at = 0; at < body.length; at += CHUNK) {
						if (at > 0) pause();
						out.write(body, at, Math.min(CHUNK, body.length - at));
						out.flush();
					}
				}
			}
			exchange.close();
		});
		server.start();
		// These JDK properties route only plain http URLs through the proxy; an https download
		// would not reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
