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
	private static HttpServer server;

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
				try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
