/* Stand-in for the Ralrora server (test class path only): a local HTTP server, described below. */
package ralrora.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the Ralrora server, which cannot be reached here. One small HTTP server on the
 * loopback address; start() points the JVM proxy properties at it, so it answers for every host
 * the app names (POSTs by their "do" field, GETs by path). The same answers come over https
 * through a CONNECT tunnel, with a certificate made for this run and trusted by the JVM's https
 * connections; a password sent over plain http is refused. Users and friendships are seeded from
 * stubs/server/seed.txt; users, locations, tracks and photos are kept from what the app sends and
 * every answer is computed from them. Tests read users / locations / tracks and set versionCode;
 * requests are answered one at a time under the server's lock, so holding it delays the answers.
 */
public class RalroraServer implements HttpHandler {

	public static final String HOST = "http://www.tracks.example";

	public static class User {
		public int uid;
		public String name, password, email;
	}

	public static class Position {
		public String user, notes, imgdesc, photoName;
		public double lat;
		public int priv;
		public byte[] photo;
	}

	public static class Track {
		public long tid;
		public String owner, name;
		public int priv;
		/** lat, lon, ele, time (s) per point. */
		public final List<double[]> points = new ArrayList<double[]>();
		public final Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<String[]> friendships = new ArrayList<String[]>();
	public final List<Position> locations = new CopyOnWriteArrayList<Position>();
	public final List<Track> tracks = new CopyOnWriteArrayList<Track>();
	public volatile String versionLog;
	public volatile int versionCode;
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket tunnel;
	private static SSLContext tls;

	/** Starts a fresh stand-in from the seed file and points the http and https proxy properties at it. */
	public static RalroraServer start() throws Exception {
		RalroraServer s = new RalroraServer();
		for (String line : Files.readAllLines(Paths.get("stubs/server/seed.txt"))) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].equals("user")) {
				String[] u = line.trim().split("\\s+");
				s.addUser(u[1], u[2], u[3]);
			} else if (w[0].equals("friends")) {
				s.friendships.add(new String[] { w[1], w[2] });
			} else if (w[0].equals("version")) {
				s.versionCode = Integer.parseInt(w[1]);
				s.versionLog = w[2];
			}
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		s.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		s.http.createContext("/", s);
		s.http.start();
		s.https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		s.https.createContext("/", s);
		s.https.start();
		s.tunnel = new ServerSocket(0, 50, loopback);
		daemon(s::tunnels);
		System.setProperty("java.awt.headless", "true");
		System.setProperty("http.proxyHost", loopback.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(s.http.getAddress().getPort()));
		System.setProperty("https.proxyHost", loopback.getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
		return s;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** A key and certificate for the hosts the app names, made once with the JDK's keytool. */
	private static synchronized SSLContext tls() throws Exception {
		if (tls != null) {
			return tls;
		}
		File p12 = File.createTempFile("ralrora-stand-in", ".p12");
		p12.delete();
		p12.deleteOnExit();
		char[] pw = "stand-in".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "ralrora", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=www.tracks.example",
				"-ext", "SAN=dns:www.tracks.example,dns:www.tracks-server.example,dns:upload.example",
				"-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", new String(pw)).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12"), trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(p12)) {
			keys.load(in, pw);
		}
		trusted.load(null, null);
		trusted.setCertificateEntry("ralrora", keys.getCertificate("ralrora"));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pw);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return tls;
	}

	/** The https proxy: answers each CONNECT and relays its bytes to and from the https server. */
	private void tunnels() {
		try {
			while (true) {
				final Socket client = tunnel.accept();
				daemon(() -> {
					try (Socket c = client; Socket server = new Socket(tunnel.getInetAddress(), https.getAddress().getPort())) {
						InputStream in = c.getInputStream();
						for (int ends = 0, b; ends < 2 && (b = in.read()) >= 0;) {
							ends = b == '\n' ? ends + 1 : b == '\r' ? ends : 0;
						}
						c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						daemon(() -> relay(in, server));
						relay(server.getInputStream(), c);
					} catch (IOException e) {
					}
				});
			}
		} catch (IOException closed) {
		}
	}

	private static void relay(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in tunnel");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private void addUser(String name, String password, String email) {
		User u = new User();
		u.uid = users.size() + 1;
		u.name = name;
		u.password = password;
		u.email = email;
		users.put(name, u);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] out;
		String path = ex.getRequestURI().getPath();
		Track snapshotOf = path.matches("/snapshot/\\d+_(small|big)\\.png") ? find(path.replaceAll("\\D", "")) : null;
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> f = new HashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			parse(ex, f, files);
			out = (f.containsKey("password") && !(ex instanceof HttpsExchange) ? "PasswordNeedsTls" : post(f, files))
					.getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/version.txt")) {
			out = (versionLog + "_" + versionCode + "\n").getBytes(StandardCharsets.UTF_8);
		} else if (snapshotOf != null) {
			type = "image/png";
			out = snapshot(snapshotOf, path.contains("big"));
		} else if (served.containsKey(path)) {
			type = "application/octet-stream";
			out = served.get(path);
		} else {
			status = 404;
			out = "NotFound".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Form or multipart fields into f, file parts (by field name) into files. */
	private static void parse(HttpExchange ex, Map<String, String> f, Map<String, byte[]> files) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/")) {
			for (String kv : body.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
			return;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		for (String part : body.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, end).contains("filename=")) {
				files.put(name.group(1), content);
			} else {
				f.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	private String post(Map<String, String> f, Map<String, byte[]> files) {
		String what = String.valueOf(f.get("do")), name = f.get("username"), password = f.get("password");
		User u = name == null ? null : users.get(name);
		if (what.equals("connect")) {
			return u != null && u.password.equals(password) ? "LoginSuccess" : "LoginFailed";
		} else if (what.equals("register")) {
			if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
				return "NoUserNameProvided";
			} else if (u != null) {
				return "UserNameExists";
			}
			addUser(name, password, f.get("email"));
			return "RegisterSuccess";
		} else if (what.equals("getfriendlist")) {
			return friendList(u);
		} else if (what.equals("gettraceinfo")) {
			return traceInfo(find(String.valueOf(f.get("trace_id"))));
		}
		if (name == null || name.isEmpty()) {
			return "NoUserNameProvided";
		} else if (u == null || !u.password.equals(password)) {
			return "PasswordInvalid";
		} else if (what.equals("updatelocation")) {
			Position p = new Position();
			p.user = name;
			p.lat = Double.parseDouble(f.get("lat"));
			p.notes = f.get("notes");
			p.priv = Integer.parseInt(f.get("priv"));
			p.imgdesc = f.get("imgdesc");
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				p.photoName = e.getKey();
				p.photo = e.getValue();
				served.put("/photo/l" + (locations.size() + 1) + "/" + e.getKey(), e.getValue());
			}
			locations.add(p);
			return "uploaddonesuccess";
		} else if (what.equals("loadgpx")) {
			return loadGpx(name, f, files);
		}
		return "UnknownRequest";
	}

	private String loadGpx(String owner, Map<String, String> f, Map<String, byte[]> files) {
		byte[] gpx = files.remove("gpxfile");
		Track t = new Track();
		Matcher m = Pattern.compile("<trkpt([^>]*)>(.*?)</trkpt>", Pattern.DOTALL)
				.matcher(gpx == null ? "" : new String(gpx, StandardCharsets.UTF_8));
		while (m.find()) {
			String time = value(m.group(2), "<time>([^<]*)</time>");
			t.points.add(new double[] { Double.parseDouble(value(m.group(1), "lat=[\"']([^\"']*)")),
					Double.parseDouble(value(m.group(1), "lon=[\"']([^\"']*)")),
					Double.parseDouble(value(m.group(2), "<ele>([^<]*)</ele>")),
					time.equals("0") ? 0 : Instant.parse(time.trim()).getEpochSecond() });
		}
		if (t.points.isEmpty()) {
			return "GpxNoPoints";
		}
		t.owner = owner;
		t.name = f.get("tname");
		t.priv = Integer.parseInt(f.get("priv"));
		for (Track old : tracks) {
			if (old.owner.equals(owner) && old.points.get(0)[3] == t.points.get(0)[3]) {
				old.priv = t.priv;
				return "GpxTimeStampError" + old.tid;
			}
		}
		t.tid = tracks.size() + 1;
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			t.photos.put(e.getKey(), e.getValue());
			served.put("/photo/t" + t.tid + "/" + e.getKey(), e.getValue());
		}
		tracks.add(t);
		return "GpxSuccess" + t.tid;
	}

	private static String value(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : "0";
	}

	private Track find(String tid) {
		for (Track t : tracks) {
			if (String.valueOf(t.tid).equals(tid)) {
				return t;
			}
		}
		return null;
	}

	private String friendList(User u) {
		if (u == null) {
			return "{\"code\":0}";
		}
		StringBuilder sb = new StringBuilder("{\"code\":1,\"friend\":{");
		for (String[] pair : friendships) {
			User fr = users.get(pair[0].equals(u.name) ? pair[1] : pair[1].equals(u.name) ? pair[0] : "");
			if (fr == null) {
				continue;
			}
			Track last = null;
			for (Track t : tracks) {
				if (t.owner.equals(fr.name) && t.priv != 3 && (last == null || t.points.get(0)[3] >= last.points.get(0)[3])) {
					last = t;
				}
			}
			sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append(q("" + fr.uid)).append(":{\"uid\":").append(fr.uid)
					.append(",\"username\":").append(q(fr.name)).append(",\"avatar\":\"\",\"lasttrace\":")
					.append(last == null ? 0 : (long) last.points.get(0)[3]);
			if (last != null) {
				sb.append(",\"trace_id\":").append(last.tid).append(last.name == null ? "" : ",\"subject\":" + q(last.name))
						.append(",\"distance\":").append(km(last)).append(",\"statistic_time\":").append(seconds(last))
						.append(",\"num_pics\":").append(last.photos.size())
						.append(",\"snapshot_small\":").append(q(HOST + "/snapshot/" + last.tid + "_small.png"));
			}
			sb.append('}');
		}
		return sb.append("}}").toString();
	}

	private String traceInfo(Track t) {
		if (t == null) {
			return "{\"code\":0}";
		}
		StringBuilder gpx = new StringBuilder(), pics = new StringBuilder();
		for (double[] p : t.points) {
			gpx.append(gpx.length() == 0 ? "" : ",").append("{\"T\":").append(p[0]).append(",\"G\":").append(p[1])
					.append(",\"Y\":").append(p[2]).append(",\"S\":").append((long) p[3]).append('}');
		}
		for (String photo : t.photos.keySet()) {
			pics.append(pics.length() == 0 ? "" : ",").append(q(HOST + "/photo/t" + t.tid + "/" + photo));
		}
		return "{\"code\":1,\"trace\":{\"trace_id\":" + t.tid + ",\"dateline\":" + (long) t.points.get(0)[3]
				+ ",\"snapshot_big\":" + q(HOST + "/snapshot/" + t.tid + "_big.png") + ",\"subject\":" + q(t.name)
				+ ",\"statistic_time\":" + seconds(t) + ",\"username\":" + q(t.owner) + ",\"distance\":" + km(t)
				+ ",\"gpx\":[" + gpx + "],\"pics\":[" + pics + "]}}";
	}

	private static String q(String s) {
		return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static long seconds(Track t) {
		return (long) (t.points.get(t.points.size() - 1)[3] - t.points.get(0)[3]);
	}

	/** Track length in km along the great circle between its points. */
	private static String km(Track t) {
		double m = 0;
		for (int i = 1; i < t.points.size(); i++) {
			double[] a = t.points.get(i - 1), b = t.points.get(i);
			double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
			m += 6371000 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2)
					+ Math.cos(la1) * Math.cos(la2) * Math.cos(Math.toRadians(b[1] - a[1]))));
		}
		return String.format(Locale.US, "%.3f", m / 1000);
	}

	/** The track's points drawn as a blue line on white, fitted into the picture. */
	private static byte[] snapshot(Track t, boolean big) throws IOException {
		int w = big ? 480 : 120, h = big ? 320 : 80, n = t.points.size();
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (double[] p : t.points) {
			minLat = Math.min(minLat, p[0]);
			maxLat = Math.max(maxLat, p[0]);
			minLon = Math.min(minLon, p[1]);
			maxLon = Math.max(maxLon, p[1]);
		}
		int[] xs = new int[n], ys = new int[n];
		for (int i = 0; i < n; i++) {
			xs[i] = 8 + (int) ((t.points.get(i)[1] - minLon) / Math.max(maxLon - minLon, 1e-9) * (w - 16));
			ys[i] = h - 8 - (int) ((t.points.get(i)[0] - minLat) / Math.max(maxLat - minLat, 1e-9) * (h - 16));
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLUE);
		g.setStroke(new BasicStroke(big ? 3 : 2));
		g.drawPolyline(xs, ys, n);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}
}
