/*
 * Login screen for the check module. The trimmed user name and password are checked for emptiness.
 * Then they are URL-encoded into APPURL's @uid@ and @pwd@ placeholders, and LoginTask sends the
 * request. handleLoginResult stores USERID and ADNM in static fields, which TJBActivity reads for
 * queries and form extras. openMainActivity moves on to the type menu.
 */
package net.synero.shzh.xqcheck;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 巡查登录: the checker's user and password go to APPURL (@uid@, @pwd@); the answer's USERID and
 * ADNM are kept for the later screens.
 */
public class TJBLogin extends BaseActivity implements View.OnClickListener {
	/**
	 * Static and shared across the module's screens. The values stay "" until a login result is
	 * handled.
	 */
	static String userId = "";
	static String areaName = "";

	EditText userNameInput;
	EditText passwordInput;

	static void handleLoginResult(TJBLogin login, String result) {
		JSONObject user = null;
		try {
			user = new JSONObject(result);
		} catch (Exception e) {
			// A reply that is not JSON becomes an empty object, so both fields are set to "".
			user = new JSONObject();
		}
		userId = user.optString("USERID");
		areaName = user.optString("ADNM");
	}

	void openMainActivity() {
		Intent intent = new Intent(this, TJBMainActivity.class);
		intent.putExtra("app", appInfo.toString());
		startActivity(intent);
		// The login screen is finished, so going back from the menu does not return to it.
		finish();
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.xq_login);
		userNameInput = (EditText) findViewById(R.id.xq_user_input);
		passwordInput = (EditText) findViewById(R.id.xq_password_input);
		// Each watcher gets the id of the field it watches.
		userNameInput.addTextChangedListener(new LoginTextWatcher(this, userNameInput.getId()));
		passwordInput.addTextChangedListener(new LoginTextWatcher(this, passwordInput.getId()));
		findViewById(R.id.xq_login_button).setOnClickListener(this);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onClick(View v) {
		String name = userNameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			userNameInput.setError(getString(R.string.inputname));
			return;
		}
		if (StringUtils.isEmpty(password)) {
			passwordInput.setError(getString(R.string.inputpwd));
			return;
		}
		// Encoding keeps special characters from breaking the query. For example, "a b&c" is
		// inserted as "a%20b%26c".
		new LoginTask(this).execute(appInfo.optString("APPURL").replace("@uid@", Uri.encode(name)).replace("@pwd@", Uri.encode(password)));
	}
}
