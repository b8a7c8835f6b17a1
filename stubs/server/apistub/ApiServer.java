/*
 * Stand-in for the vendor's API server (BaseAPI.BASE_URL), which can't be reached here.
 * It serves the theme list (sina_theme.json, type 20: folder store/; type 22: folder music/), the
 * recommended themes (sina_recommend_theme.json, `size` of folder recommend/) and the banner
 * (sina_banner.json from banner.json), each built from the theme folders it holds; each entry's
 * download url points back at it, at /zip/FOLDER/NAME.zip, which it packs from that folder on
 * request. Any other path names a file of its folder. It answers for any host.
 * startAsProxy serves it over TLS, with a certificate for api.vendor.example that it makes on start
 * (keytool) and that this JVM is told to trust, behind a CONNECT proxy on another port; the JVM's
 * proxy setting (https.proxyHost / https.proxyPort) points the library at it.
 * Run (plain HTTP): java apistub.ApiServer PORT FOLDER
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer implements HttpHandler {

	private final File folder;

	private ApiServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("API server stand-in on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ApiServer(folder));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** Starts over TLS on a free port, behind a CONNECT proxy that becomes this JVM's HTTPS proxy. */
	public static HttpServer startAsProxy(File folder) throws Exception {
		SSLContext tls = tls();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", new ApiServer(folder));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(connectProxy(server.getAddress().getPort())));
		return server;
	}

	/** A key and a certificate for api.vendor.example, made with the JDK's keytool, trusted by the context. */
	private static SSLContext tls() throws Exception {
		File store = File.createTempFile("apistub", ".p12");
		store.delete();
		char[] password = "apistub".toCharArray();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-keystore", store.getPath(), "-storepass", "apistub", "-keyalg", "RSA", "-validity", "2",
				"-dname", "CN=api.vendor.example", "-ext", "SAN=dns:api.vendor.example").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	/** Answers each CONNECT, for any host, by joining the client to the server at port; returns its own port. */
	private static int connectProxy(int port) throws IOException {
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				Socket client = proxy.accept();
				daemon(() -> {
					InputStream in = client.getInputStream();
					for (int last = 0, c; last != 0x0d0a0d0a; last = last << 8 | c) {
						if ((c = in.read()) == -1) {
							return;
						}
					}
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
					daemon(() -> server.getInputStream().transferTo(client.getOutputStream()), client, server);
					in.transferTo(server.getOutputStream());
				}, client);
			}
		}, proxy);
		return proxy.getLocalPort();
	}

	private interface Io {
		void run() throws IOException;
	}

	/** Runs io on a daemon thread, then closes what it names. */
	private static void daemon(Io io, Closeable... close) {
		Thread thread = new Thread(() -> {
			try {
				io.run();
			} catch (IOException e) {
				// the other side closed
			}
			for (Closeable c : close) {
				try {
					c.close();
				} catch (IOException e) {
					// already closed
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String self = (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
		byte[] body = null;
		if (path.endsWith("/sina_theme.json")) {
			String type = query.get("type");
			body = list("20".equals(type) ? "store" : "22".equals(type) ? "music" : "none", Integer.MAX_VALUE, self);
		} else if (path.endsWith("/sina_recommend_theme.json")) {
			body = list("recommend", Integer.parseInt(query.getOrDefault("size", "1")), self);
		} else if (path.endsWith("/sina_banner.json")) {
			body = ("{\"result\": " + withField(read(new File(folder, "banner.json")), "pic", self + "/banner.png") + "}")
					.getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/zip/") && path.endsWith(".zip")) {
			File theme = new File(folder, path.substring("/zip/".length(), path.length() - ".zip".length()));
			if (new File(theme, "theme.json").isFile()) {
				body = zip(theme);
			}
		} else if (new File(folder, path).isFile()) {
			body = Files.readAllBytes(new File(folder, path).toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	/** {"result": [...]}: theme.json of each folder under kind/, in name order, at most max. */
	private byte[] list(String kind, int max, String self) throws IOException {
		File[] themes = new File(folder, kind).listFiles(File::isDirectory);
		StringBuilder result = new StringBuilder("{\"result\": [");
		if (themes != null) {
			Arrays.sort(themes);
			for (int i = 0; i < themes.length && i < max; i++) {
				String url = self + "/zip/" + kind + "/" + themes[i].getName() + ".zip";
				result.append(i > 0 ? ", " : "").append(withField(read(new File(themes[i], "theme.json")), "themeDownloadUrl", url));
			}
		}
		return result.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The folder as a zip, its files under NAME/. */
	private static byte[] zip(File theme) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(theme.getName() + "/"));
			File[] files = theme.listFiles(File::isFile);
			Arrays.sort(files);
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(theme.getName() + "/" + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
			}
		}
		return bytes.toByteArray();
	}

	/** A JSON object's text with one more string field. */
	private static String withField(String json, String name, String value) {
		String object = json.trim();
		return object.substring(0, object.lastIndexOf('}')) + ", \"" + name + "\": \"" + value + "\"}";
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return query;
	}
}
