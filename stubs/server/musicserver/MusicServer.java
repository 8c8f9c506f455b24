// Replacement for the app's music server, which can't be had here: serves the files under stubs/server/data
// (the song list, the album JSONs it links to, the more-apps list, its images and the tracks) on
// http://127.0.0.1:8765, where string_link_app and string_link_adsme point. The query is ignored; a
// missing file answers 404.
package musicserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MusicServer {

	public static final String URL = "http://127.0.0.1:8765/";

	private static HttpServer server;

	/** Starts the server once per process; later calls find it running. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		final Path root = Paths.get("stubs/server/data").toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}
}
