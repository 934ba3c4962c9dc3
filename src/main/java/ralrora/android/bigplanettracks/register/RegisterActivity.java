/*
 * Collects a name, password and email, checks them locally and posts them with do=register from a
 * worker thread. BaseConnection.answer returns 0 for RegisterSuccess and 1 for UserNameExists.
 * registerHandler, created on the UI thread in onCreate, turns that code into a finished activity
 * or a toast.
 */
package ralrora.android.bigplanettracks.register;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.ralroraConnection.BaseConnection;

/**
 * Registers a new Ralrora account (started for a result from the login dialog): checks the fields,
 * posts do=register and returns RESULT_OK once the server has taken the name.
 */
public class RegisterActivity extends Activity {

	private static final String REGISTER_SUCCESS_TEXT = "RegisterSuccess";
	private static final String USERNAME_EXISTS_TEXT = "UserNameExists";

	private Handler registerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setTitle(R.string.register_name);
		// what 0: registered 1: name taken 2: unknown error
		registerHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// The result tells the starting activity that the account was created.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(RegisterActivity.this, msg.what == 1 ? R.string.username_already_exist
							: R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
		findViewById(R.id.submit_btn_id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				register();
			}
		});
	}

	private void register() {
		String username = ((EditText) findViewById(R.id.editText1)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.editText2)).getText().toString();
		String email = ((EditText) findViewById(R.id.editText3)).getText().toString().trim();
		int error = 0;
		// Requires 3 to 20 letters, digits or underscores: "ab" fails and "ab_1" passes.
		if (!username.matches("\\w{3,20}")) {
			error = R.string.username_error_message;
		} else if (!password.matches("\\S{6,}")) {
			error = R.string.password_error_message;
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			error = R.string.email_error_message;
		}
		// Only the first failing field is reported.
		if (error != 0) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("do", "register");
		params.put("username", username);
		params.put("password", password);
		params.put("email", email);
		// The post runs off the UI thread, and its result code returns through registerHandler.
		new Thread() {
			public void run() {
				registerHandler.sendEmptyMessage(BaseConnection.answer("https://www.tracks-server.example/android_upload.php",
						params, REGISTER_SUCCESS_TEXT, USERNAME_EXISTS_TEXT));
			}
		}.start();
	}
}
