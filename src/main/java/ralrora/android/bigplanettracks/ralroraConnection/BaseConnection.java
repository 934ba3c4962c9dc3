package ralrora.android.bigplanettracks.ralroraConnection;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class BaseConnection {

	public void setURL(String url) { }
	public void setParams(Map<String, String> params) { }
	public void setHandler(Handler handler) { }
	public void connect() { }
	public void stopConnection() { }

	public static String postToRalrora(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		return "";
	}
}
