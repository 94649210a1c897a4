/*
 * Stand-in server for the outside hosts the app fetches from, for runs and tests only: the
 * content hosts (files from a folder the caller gives, GBK text served as it is) and the Sina
 * Weibo API (api.weibo.com, upload.api.weibo.com), which it answers in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Started on 127.0.0.1 at a free port. Once per JVM it routes the JVM's http and https URLs of
 * HOSTS to the server started last (its port is kept in a system property, so a server of any
 * class loader is reached) and hands every other URL to the JDK's own handler.
 */
public class StandInServer {
	public static final List<String> HOSTS = Arrays.asList("content.example",
			"content-host.example", "host.example", "api.weibo.com", "upload.api.weibo.com");
	private static final String PORT = "standin.port";
	private final HttpServer server;
	private final File folder;
	public final WeiboApi weibo = new WeiboApi();

	public StandInServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
		routeHosts();
	}

	public void stop() {
		server.stop(0);
	}

	private static synchronized void routeHosts() throws IOException {
		if (System.getProperty(PORT + ".routed") != null) {
			return;
		}
		final URL http = new URL("http://localhost/");
		final URL https = new URL("https://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null
				: new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						if (HOSTS.contains(u.getHost())) {
							return new URL(http, "http://127.0.0.1:" + System.getProperty(PORT)
									+ "/" + u.getHost() + u.getFile()).openConnection();
						}
						return new URL(u.getProtocol().equals("https") ? https : http,
								u.toString()).openConnection();
					}
				});
		System.setProperty(PORT + ".routed", "true");
	}

	/** The path is /host/rest: the Weibo hosts go to WeiboApi first, every host to the folder. */
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = path.substring(1, path.indexOf('/', 1));
			String rest = path.substring(host.length() + 1);
			byte[] body = read(ex.getRequestBody());
			WeiboApi.Answer answer = null;
			if (host.endsWith("weibo.com")) {
				Map<String, String> params = WeiboApi.params(ex.getRequestURI().getRawQuery());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					params.putAll(WeiboApi.multipart(body, type.substring(type.indexOf("boundary=") + 9)));
				} else {
					params.putAll(WeiboApi.params(new String(body, "UTF-8")));
				}
				answer = weibo.answer(rest, params);
			}
			if (answer == null) {
				File file = new File(folder, host + URLDecoder.decode(rest, "UTF-8"));
				answer = file.isFile() ? new WeiboApi.Answer(200, Files.readAllBytes(file.toPath()))
						: new WeiboApi.Answer(404, "not found".getBytes());
			}
			ex.sendResponseHeaders(answer.code, answer.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(answer.body);
			out.close();
		} catch (RuntimeException | org.json.JSONException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
