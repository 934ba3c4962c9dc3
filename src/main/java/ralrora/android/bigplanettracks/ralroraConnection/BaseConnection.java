/*
 * Sends POST requests to the Ralrora server over HttpURLConnection and classifies each answer by
 * searching its body for marker texts. connect() is the login: it runs answer() on the calling
 * thread, closes the login dialog and sends the result code to the handler. The URL, parameters
 * and handler must be set first with setURL, setParams and setHandler. answer() and
 * postToRalrora() are static and also serve registration and uploads, while copy() streams bodies
 * and files.
 */
package ralrora.android.bigplanettracks.ralroraConnection;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import ralrora.android.bigplanettracks.TudingerBaseActivity;

/**
 * Talks to the Ralrora server. connect() logs in and tells the handler 0 (logged in), 1 (refused)
 * or 2 (anything else); postToRalrora() is the form / multipart post that the uploads use.
 */
public class BaseConnection {

	private static final String LOGIN_SUCCESS_TEXT = "LoginSuccess";
	private static final String LOGIN_FAILED_TEXT = "LoginFailed";
	/**
	 * In milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 20000;

	private String url;
	private Map<String, String> params;
	private Handler handler;
	/**
	 * volatile so that a stopConnection() call from another thread is seen by the thread inside
	 * connect().
	 */
	private volatile boolean stopped = false;

	public void setURL(String url) {
		this.url = url;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Posts the login on the calling thread; a stopped connection sends nothing. */
	public void connect() {
		// Blocks for the whole request; Android refuses network access on the UI thread, so this
		// belongs on a worker thread.
		int what = answer(url, params, LOGIN_SUCCESS_TEXT, LOGIN_FAILED_TEXT);
		if (TudingerBaseActivity.loginDialog != null) {
			// The login dialog is closed whatever the result, even after stopConnection().
			TudingerBaseActivity.loginDialog.dismiss();
		}
		if (!stopped) {
			handler.sendEmptyMessage(what);
		}
	}

	public void stopConnection() {
		stopped = true;
	}

	/** Posts the form: 0 when the answer holds success, 1 when it holds failure, 2 otherwise or on an error. */
	public static int answer(String url, Map<String, String> params, String success, String failure) {
		try {
			String rc = postToRalrora(url, params, null);
			// Success is tested first, so an answer holding both texts counts as 0.
			return rc.contains(success) ? 0 : rc.contains(failure) ? 1 : 2;
		} catch (Exception e) {
			// Any failure, including an HTTP error status raised when the body is read, becomes 2.
			e.printStackTrace();
			return 2;
		}
	}

	/**
	 * Posts params as a form, or as multipart/form-data with each file under its key as the field
	 * name, and returns the answer's body.
	 */
	public static String postToRalrora(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// The current time makes the boundary differ from one post to the next.
		String boundary = "RalroraBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", files == null ? "application/x-www-form-urlencoded"
				: "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		String sep = "";
		// params must not be null; a null value is sent as an empty string.
		for (Map.Entry<String, String> p : params.entrySet()) {
			String value = p.getValue() == null ? "" : p.getValue();
			if (files == null) {
				// Keys and values are URL-encoded in UTF-8 and joined with &, so {a="x y"} becomes
				// a=x+y.
				out.write((sep + URLEncoder.encode(p.getKey(), "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
				sep = "&";
			} else {
				// In multipart, names and values go in unencoded, one part per parameter, before
				// the files.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
						+ value + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> f : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
						+ f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// copy() closes the file stream; the connection's stream stays open for further
				// parts.
				copy(new FileInputStream(f.getValue()), out);
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with -- and ends the body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		out.close();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Reading the answer waits for the server; an HTTP error status throws IOException here.
		copy(conn.getInputStream(), body);
		return body.toString("UTF-8");
	}

	/** Copies in to out and closes in; out stays open. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			// Stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
