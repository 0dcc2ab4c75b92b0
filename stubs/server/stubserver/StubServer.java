// Stand-in server replacement for the app's server: HTTP on 127.0.0.1 ports 7456, 8080, 8081 and 80, dispatched by path.
// GET /sms?phone=N answers, as plain text, the last SMS code sent to N (it stays there after use; 404 with an empty body when none was sent).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final int[] PORTS = {7456, 8080, 8081, 80};
	private static File dir;
	private static Store store;

	/**
	 * Starts the server once per JVM. Robolectric may load this class again in another class loader, so the
	 * flag is a System property, and a taken first port means another loader (or process) already serves.
	 */
	public static synchronized void ensureStarted() {
		if (System.getProperty("stubserver.started") != null) return;
		dir = new File(System.getProperty("stubserver.dir", "stubs"));
		try {
			store = new Store(new String(Files.readAllBytes(new File(dir, "data/seed.json").toPath()), StandardCharsets.UTF_8));
			// Started from a daemon thread, so the servers' dispatcher threads are daemons too and never hold the JVM.
			FutureTask<Void> bind = new FutureTask<>(StubServer::bindAll, null);
			Thread t = new Thread(bind, "stubserver-start");
			t.setDaemon(true);
			t.start();
			bind.get();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		}
		System.setProperty("stubserver.started", "true");
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("stub server on 127.0.0.1 ports " + Arrays.toString(PORTS) + ", data from " + dir);
		new CountDownLatch(1).await();
	}

	private static void bindAll() {
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		for (int port : PORTS) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 50);
				s.createContext("/", StubServer::handle);
				s.setExecutor(pool);
				s.start();
			} catch (BindException e) {
				if (port == PORTS[0]) return;
				throw new IllegalStateException("port " + port + " is taken", e);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/files/")) {
				String name = path.substring(7);
				byte[] data;
				synchronized (store) {
					data = store.uploads.get(name);
				}
				File f = new File(dir, "files/" + name);
				if (data == null && !name.contains("/") && !name.contains("..") && f.isFile()) data = Files.readAllBytes(f.toPath());
				send(ex, data == null ? 404 : 200, type(name), data == null ? new byte[0] : data);
				return;
			}
			Object out;
			synchronized (store) {
				out = store.answer(path, form(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders().getFirst("Content-Type"));
			}
			if (out == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, (out instanceof String ? "text/plain" : "application/json") + "; charset=UTF-8",
					out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) ex.getResponseBody().write(data);
	}

	private static String type(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".wav")) return "audio/wav";
		if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** Decodes a query string or form body (UTF-8) into a map; later keys win. */
	static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * Splits a multipart/form-data body on the boundary named in its Content-Type. Text parts go in by name;
	 * a part with a filename goes in as "file" (its bytes) and "filename".
	 */
	static Map<String, Object> multipart(byte[] b, String contentType) {
		Map<String, Object> m = new HashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!bm.find()) return m;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// The body opens with the delimiter minus its leading CRLF; "--" after a delimiter closes the body.
		int start = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
		if (start < 0) return m;
		start += delim.length - 2;
		while (start + 1 < b.length && !(b[start] == '-' && b[start + 1] == '-')) {
			int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head < 0) break;
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			int next = indexOf(b, delim, head + 4);
			byte[] value = Arrays.copyOfRange(b, head + 4, next < 0 ? b.length : next);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				m.put("file", value);
				m.put("filename", file.group(1));
			} else if (name.find()) {
				m.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
			if (next < 0) break;
			start = next + delim.length;
		}
		return m;
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}
}
