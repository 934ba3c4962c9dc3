/*
 * Shows a splash screen, then after one second opens either a first-run screen or the main
 * BigPlanet activity, first offering an update when one is pending. On create, a plain thread
 * reads a one-line version file and, if its trailing number is above the installed version code,
 * stores an update-required flag in Preferences. The delayed step 1 reads that flag on the main
 * thread, so a check that finishes later only takes effect on a later launch. Every Task, whether
 * posted through the Handler, a Thread or runOnUiThread, calls back into runTask with its id, and
 * each dialog path (accept, decline, cancel, store error) ends in step 2.
 */
package ralrora.android.bigplanettracks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import ralrora.android.bigplanettracks.util.Preferences;
import ralrora.android.bigplanettracks.util.Task;
import ralrora.android.bigplanettracks.util.TaskRunner;

public class LunchActivity extends Activity implements TaskRunner,
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{

	private final static int LAUNCH_STEP_1 = 0;

	private final static int LAUNCH_STEP_2 = 1;

	private final static int VERSION_UPDATE_CHECK = 99;

	private final static String LAST_UPDATED_PROMPT_KEY = "last_prompted";

	private final static String UPDATE_REQUIRED = "update_required";

	private ViewGroup m_contentView;

	private Dialog m_updateDialog;

	protected Handler m_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View splash = createSplashView();

		m_contentView = new FrameLayout(this);

		m_contentView.addView(splash);

		setContentView(m_contentView);

		m_handler = new Handler();

		// The network check is skipped while a flag is still stored; showUpdateDialog clears it,
		// so the check runs again on the launch after a prompt.
		boolean updateReq = Preferences.getBoolean(UPDATE_REQUIRED, false);

		if (!updateReq)
		{
			new Thread(new Task(VERSION_UPDATE_CHECK, null, this)).start();
		}

		// The 1000 ms delay keeps the splash visible before routing.
		m_handler.postDelayed(new Task(LAUNCH_STEP_1, null, this), 1000);

	}

	private View createSplashView()
	{
		View view = getLayoutInflater().inflate(R.layout.splashscreen, null);
		try
		{
			String version = TudingerApp.getApplication().getVersionName();
			TextView textView = (TextView) view.findViewById(R.id.caption);
			textView.setText(" ver: " + version);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void runTask(int taskId, Bundle params)
	{
		switch (taskId)
		{
			case VERSION_UPDATE_CHECK:
			{
				checkForUpdate();
				break;
			}
			// Step 1 falls through into step 2 when no dialog is shown, because the break sits
			// only inside the if.
			case LAUNCH_STEP_1:
			{
				boolean updateReq = Preferences.getBoolean(UPDATE_REQUIRED, false);
				if (updateReq && intervalExpiredSinceLastUpdatePrompt())
				{
					showUpdateDialog();
					break;
				}
			}
			case LAUNCH_STEP_2:
			{
				Intent launchIntent = null;
				boolean isNewUser = Preferences.getIsNewUser();
				if (isNewUser)
				{
					launchIntent = new Intent(this,NewUserDirection.class);
				} else
				{
					launchIntent = new Intent(this, BigPlanet.class);
				}
				startActivity(launchIntent);
				// The flag is cleared after the intent is chosen, so the first-run screen appears
				// only on the first launch.
				Preferences.putIsNewUser(false);
				finish();
				break;
			}
		}
	}

	private void checkForUpdate()
	{
		BufferedReader in = null;
		try
		{
			URL url = new URL(getResources().getString(R.string.UpdateVersionFile));
			InputStreamReader inputStreamReader = new InputStreamReader(url.openStream());
			in = new BufferedReader(inputStreamReader, 200);
			String str;
			if ((str = in.readLine()) != null)
			{
				// Example: a line "notes_12" gives llog "notes" and lcode "_12", parsed as 12; a
				// line with no underscore makes substring throw, which the catch below absorbs.
				int underscore = str.lastIndexOf("_");
				String llog = str.substring(0, underscore);
				String lcode = str.substring(underscore, str.length());
				Log.d("UPDATECHECK","llog is " + llog + " lcode is " + lcode);
				TudingerApp.getApplication().setUpdateLog(llog);
				int latest_code = Integer.parseInt(lcode.replace("_", ""));
				in.close();
				inputStreamReader.close();
				int current_code = TudingerApp.getApplication().getVersionCode();
				Log.d("UPDATECHECK", "lastest code is " + latest_code + " current code is "  + current_code);
				// Only a strictly higher remote code sets the flag; this method never resets it.
				if (latest_code > current_code)
				{
					Preferences.put(UPDATE_REQUIRED, true);
				}
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				if (in != null) in.close();
			} catch (IOException e)
			{
			}
		}
	}

	private void showUpdateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(TudingerApp.getApplication().getUpdateLog());
		builder.setTitle(getString(R.string.update_reguired_msg));
		builder.setPositiveButton(getString(R.string.UPDATE), this);
		builder.setNegativeButton(getString(R.string.NOUPDATE), this);
		builder.setOnCancelListener(this);

		m_updateDialog = builder.create();
		m_updateDialog.show();
		// Storing the prompt time and clearing the flag limits prompts to one per
		// UpdateIntervalSec and lets the next launch re-check the server.
		Preferences.put(LAST_UPDATED_PROMPT_KEY, System.currentTimeMillis());
		Preferences.put(UPDATE_REQUIRED, false);
	}

	private boolean intervalExpiredSinceLastUpdatePrompt()
	{
		long current = System.currentTimeMillis();
		long last = Preferences.getLong(LAST_UPDATED_PROMPT_KEY);

		String intervalStr = getString(R.string.UpdateIntervalSec);
		// The resource is in seconds, e.g. "3600" gives 3,600,000 ms, and the prompt returns only
		// once more than that has passed since the stored time.
		long maxInterval = Long.parseLong(intervalStr) * 1000;
		long diff = current - last;

		return diff > maxInterval;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The field is nulled after matching, so a later callback for the same dialog does not
		// route the user a second time.
		if (m_updateDialog == dialog)
		{
			m_updateDialog = null;
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				try
				{
					String uri = getString(R.string.update_uri);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e)
				{
					// When no app handles update_uri, an error dialog is shown and its Close
					// button still continues to step 2.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.update_market_err_msg))
							.setPositiveButton("Close", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface d, int w)
								{
									runOnUiThread(new Task(LAUNCH_STEP_2, null, LunchActivity.this));
								}
							});
					builder.show();
				}
			}
			else
			{
				runOnUiThread(new Task(LAUNCH_STEP_2, null, this));
			}

		}

	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling, e.g. with the back key, is handled like declining the update.
		if (m_updateDialog == dialog)
		{
			m_updateDialog = null;
			runOnUiThread(new Task(LAUNCH_STEP_2, null, this));
		}

	}

}
