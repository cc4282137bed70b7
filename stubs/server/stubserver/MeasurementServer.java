package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the measurement API and its test servers, which can't be reached from here. It runs
 * on 127.0.0.1 and answers what SpeedtestApi, LatencyTest, DownloadTest and UploadTest ask:
 * the init data (action=init), stored results (action=mresult), download bodies, upload sinks and
 * a latency URL. Transfers are paced like one full-duplex link of linkRate bytes a second each way:
 * all download connections share one budget, all upload connections another.
 */
public class MeasurementServer {
	public volatile long linkRate = 2000000;
	public volatile int downloadSize = 2 * 1024 * 1024;
	public volatile int serverCount = 3;
	public volatile String isp = "Loopback ISP";
	public volatile String org = "Loopback network";
	public volatile int advert = 1, intersitial = 0, alladvert = 0;
	/** Status the test servers' download URLs answer with; anything but 2xx makes them unusable. */
	public volatile int downloadStatus = 200;
	/** Download bodies being sent now; one ends when it is sent or its client has gone. */
	public final AtomicInteger sending = new AtomicInteger();
	public final List<String> userServers = new ArrayList<String>(List.of("Local one", "Local two"));
	/** Every posted result, field by field, in the order received. */
	public final List<Map<String, String>> results = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Requests seen per path. */
	public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();

	private final HttpServer server;
	private final long[] nextFree = { System.nanoTime(), System.nanoTime() };

	public MeasurementServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 64);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "measurement-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The API address to put in SpeedtestApi.PRIMARY_API_ADDRESS / SECONDARY_API_ADDRESS. */
	public String apiAddress() {
		return base() + "/api/android/";
	}

	/** An address that answers 503, as a failing API host would. */
	public String brokenAddress() {
		return base() + "/broken/";
	}

	public int hits(String path) {
		AtomicInteger count = hits.get(path);
		return count == null ? 0 : count.get();
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits until the link has carried these bytes in one direction (0 down, 1 up). */
	private void pace(int direction, int bytes) {
		long wait;
		synchronized (nextFree) {
			long now = System.nanoTime();
			nextFree[direction] = Math.max(nextFree[direction], now) + bytes * 1000000000L / linkRate;
			wait = nextFree[direction] - now;
		}
		try {
			Thread.sleep(wait / 1000000, (int) (wait % 1000000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
		boolean post = exchange.getRequestMethod().equals("POST");
		try {
			if (path.startsWith("/api/android")) {
				api(exchange);
			} else if (path.startsWith("/download/")) {
				if (downloadStatus / 100 != 2) {
					exchange.sendResponseHeaders(downloadStatus, -1);
				} else if (post) {
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.sendResponseHeaders(200, downloadSize);
					OutputStream out = exchange.getResponseBody();
					byte[] chunk = new byte[16384];
					sending.incrementAndGet();
					try {
						for (int sent = 0; sent < downloadSize; sent += chunk.length) {
							int length = Math.min(chunk.length, downloadSize - sent);
							pace(0, length);
							out.write(chunk, 0, length);
						}
					} finally {
						sending.decrementAndGet();
					}
				}
			} else if (path.startsWith("/upload/")) {
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[16384];
				int read;
				while ((read = in.read(buffer)) > 0) {
					pace(1, read);
				}
				exchange.sendResponseHeaders(200, -1);
			} else if (path.startsWith("/latency")) {
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(path.startsWith("/broken") ? 503 : 404, -1);
			}
		} catch (IOException e) {
			// the client went away, as a download client does when its time is up
		} finally {
			exchange.close();
		}
	}

	private void api(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(exchange.getRequestBody());
		String answer;
		if ("init".equals(form.get("action"))) {
			answer = initData(exchange.getRemoteAddress().getAddress().getHostAddress());
		} else if ("mresult".equals(form.get("action"))) {
			int id;
			synchronized (results) {
				results.add(form);
				id = results.size();
			}
			System.out.println("measurement server: result " + id + " " + form);
			answer = "{\"status\":\"OK\",\"id\":" + id + "}";
		} else {
			answer = "{\"status\":\"ERROR\"}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private String initData(String ip) {
		StringBuilder download = new StringBuilder();
		StringBuilder upload = new StringBuilder();
		for (int i = 1; i <= serverCount; i++) {
			String separator = i > 1 ? "," : "";
			download.append(separator).append(quote(String.valueOf(i))).append(':').append(quote(base() + "/download/" + i));
			upload.append(separator).append(quote(String.valueOf(i))).append(':').append(quote(base() + "/upload/" + i));
		}
		StringBuilder users = new StringBuilder();
		for (int i = 0; i < userServers.size(); i++) {
			String prefix = base() + "/%s/user" + i;
			users.append(i > 0 ? "," : "").append("{\"name\":").append(quote(userServers.get(i)))
					.append(",\"download\":").append(quote(String.format(prefix, "download")))
					.append(",\"upload\":").append(quote(String.format(prefix, "upload")))
					.append(",\"latency\":").append(quote(String.format(prefix, "latency"))).append('}');
		}
		return "{\"status\":\"OK\",\"ip\":" + quote(ip) + ",\"isp\":" + quote(isp) + ",\"org\":" + quote(org)
				+ ",\"serverLatency\":" + quote(base() + "/latency") + ",\"serversDownload\":{" + download
				+ "},\"serversUpload\":{" + upload + "},\"userServers\":[" + users + "],\"advert\":" + advert
				+ ",\"intersitial\":" + intersitial + ",\"alladvert\":" + alladvert + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
