// Stand-in for the vendor's server (goto.example, goto.vendor.example, goto.banners.example), which can't be
// had here. stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points those names at this machine.
// POST /cross/<app>: the cross-promotion page of <app>; its script sends the WebView to
//   banner://<host>/(ORAZ)<image>(MD5)<md5>... as Banners expects, and its links lead to http://goto...
// GET <image>: a small placeholder PNG made for that path.
// POST to any other path: the store address of the product that the path names, as plain text.
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;

public class VendorServer {
	// Robolectric loads this class anew in each sandbox (one per SDK, graphics mode...), so the running server is
	// kept where all sandboxes of the JVM see it: in the system properties.
	private static final String SERVER = VendorServer.class.getName();

	/** Starts the server on port 80 of this machine, once per JVM. */
	public static void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(SERVER) != null)
				return;
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", VendorServer::handle);
			server.start();
			System.getProperties().put(SERVER, server);
		}
	}

	/** Stops the server, as when the vendor's server can't be reached; start() starts it again. */
	public static void stop() {
		synchronized (System.getProperties()) {
			HttpServer server = (HttpServer) System.getProperties().remove(SERVER);
			if (server != null)
				server.stop(0);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		exchange.getRequestBody().readAllBytes();
		if (exchange.getRequestMethod().equals("GET") && path.endsWith(".png")) {
			reply(exchange, 200, "image/png", image(path));
		} else if (!exchange.getRequestMethod().equals("POST")) {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/cross/")) {
			reply(exchange, 200, "text/html", page(exchange.getRequestHeaders().getFirst("Host"), path.substring(7)).getBytes(StandardCharsets.UTF_8));
		} else {
			String product = path.substring(1).replace('/', '.').replace('-', '_').toLowerCase();
			reply(exchange, 200, "text/plain", ("market://details?id=" + product + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The page of app: two banners, each an image and a link to the store address of another product. */
	static String page(String host, String app) {
		StringBuilder target = new StringBuilder("banner://" + host + "/");
		StringBuilder body = new StringBuilder();
		for (int i = 1; i <= 2; i++) {
			String img = "cross/img/" + app + "/banner" + i + ".png";
			target.append("(ORAZ)").append(img).append("(MD5)").append(md5(image("/" + img)));
			body.append("<a href=\"http://" + host + "/link/" + app + "/game" + i + "\"><img src=\"" + img + "\"></a>\n");
		}
		return "<html><head><script>location.href = '" + target
				+ "';</script></head><body>\n" + body + "</body></html>\n";
	}

	/** A solid placeholder image whose colour comes from the path. */
	static byte[] image(String path) {
		try {
			BufferedImage image = new BufferedImage(240, 60, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
			for (int y = 0; y < 60; y++)
				for (int x = 0; x < 240; x++)
					image.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
