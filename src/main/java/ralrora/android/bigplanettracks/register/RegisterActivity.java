package ralrora.android.bigplanettracks.register;

import android.app.Activity;

public class RegisterActivity extends Activity {
}
