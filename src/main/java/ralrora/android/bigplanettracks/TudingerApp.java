/*
 * Prepares process-wide state before any activity runs. It reads the package's version name and
 * code, publishes the instance through a static accessor, initializes Preferences, copies the
 * bundled gmot raw resource to the path GMOT opens on first start, and registers ACRA crash
 * reporting last. The version fields are only read after startup, while other code sets and reads
 * the update log.
 */
package ralrora.android.bigplanettracks;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import ralrora.android.bigplanettracks.maps.ralrora.GMOT;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.ralroraConnection.BaseConnection;
import ralrora.android.bigplanettracks.util.Preferences;

/**
 * ACRA sends reports in notification mode and includes only the five listed fields; the string and
 * icon resources supply the notification, dialog and toast texts.
 */
@ReportsCrashes(
		formKey="",
		mailTo="crash-reports@mail.example",
		mode=ReportingInteractionMode.NOTIFICATION,
		resDialogTitle=R.string.crash_dialog_title,
		resDialogText=R.string.crash_dialog_text,
		resNotifTitle=R.string.crash_notif_title,
		resNotifText=R.string.crash_notif_text,
		resDialogIcon=android.R.drawable.ic_dialog_info,
		resNotifIcon=android.R.drawable.stat_notify_error,
		resDialogCommentPrompt=R.string.crash_dialog_comment_prompt,
		resDialogOkToast=R.string.crash_dialog_ok_toast,
        resNotifTickerText=R.string.crash_notif_ticker_text,
        resToastText=R.string.crash_toast_text,
        customReportContent = { ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT })
public class TudingerApp extends Application {
	// Set in onCreate, so getApplication returns null until the framework has created the
	// application.
	private static TudingerApp application;
	private String m_versionName;
	private int m_versionCode;
	private String m_updateLog;

	public static boolean isDemo = false;
    public static int title_index = 3;// 0:home ; 1:map ; 2:t-tracks ; 3:share

    @Override
	public void onCreate() {
		_parseVersion();

		application = this;

        Preferences.init(this);
		// First start: the offset data (res/raw/gmot) goes where GMOT opens it.
		File gmot = new File(SQLLocalStorage.OFFSET_PATH + GMOT.DATABASE_NAME);
		// The copy runs only when the file is absent, so an existing file is never refreshed from
		// the resource; any failure is printed and startup continues.
		if (!gmot.exists()) try {
			gmot.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(gmot);
			BaseConnection.copy(getResources().openRawResource(R.raw.gmot), out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Initialized last, so a crash thrown by the steps above happens before ACRA is
		// registered.
		ACRA.init(this);
    }
	
	public static TudingerApp getApplication() {
		return application;
	}

	public String getVersionName() {
		return m_versionName;
	}

	public int getVersionCode() {
		return m_versionCode;
	}

	public String getUpdateLog() {
		return m_updateLog;
	}

	public void setUpdateLog(String log) {
		m_updateLog = log;
	}

	// On NameNotFoundException the version name stays null and the version code stays 0.
	private void _parseVersion() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			m_versionName = pInfo.versionName;
			m_versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
