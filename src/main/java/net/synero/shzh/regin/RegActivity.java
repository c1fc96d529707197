/*
 * Collects an account name and a password entered twice, checks them when the register button is
 * pressed, then sends a sign-up request through JsonRequestTask. submitRegistration splits the
 * account at its last "@" into a user part and an area part, scrambles the confirmed password with
 * a byte-keyed stream cipher, and builds the request URL from both. The task callback shows a
 * loading dialog, then either returns to LoginActivity on "success" or shows an alert whose button
 * resubmits the current inputs. onHide uses views that only onShow looks up, so onShow has to run
 * first.
 */
package net.synero.shzh.regin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLEncoder;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.login.LoginActivity;

public class RegActivity extends BaseActivity implements View.OnClickListener{

	private Button resetBt;
	private Button regBt;

	private EditText nameEt;
	private EditText pwdEt;
	private EditText repwdEt;
	
	/**
	 * Also clears the error markers, so that a reset after a failed validation leaves no stale
	 * error icons.
	 */
	final void clearInputs() {
		//clear
		nameEt.setText("");
		pwdEt.setText("");
		repwdEt.setText("");
		
		//clear error msg
		nameEt.setError(null);
		pwdEt.setError(null);
		repwdEt.setError(null);
	}
	
	private String[] splitAccount() {
		String name = nameEt.getText().toString();
		String user_name, user_area;
		int index = name.lastIndexOf("@");
		String[] names = new String[2];
		if (index > 0) {
			user_name = name.substring(0, index);
			user_area = name.substring(index + 1, name.length());
		} else {
			user_name = name;
			user_area = "";
		}
		names[0] = user_name;
		names[1] = user_area;
		return names;
	}
	
	/**
	 * Reads the confirmation field, not the first password field. onClick calls this only after
	 * the two fields match; the retry buttons in the alerts call it again with whatever the fields
	 * then hold.
	 */
	final void submitRegistration() {
		String names[] = splitAccount();
		
		String pwd = repwdEt.getText().toString().trim();
		
		final int[] sBox = new int[256];
		// Fills the key by repeating the key string's characters cyclically, so for a 4-character
		// key, key[5] is character 1.
		final byte[] key = new byte[256];

		String k = "RC4_KEY_PLACEHOLDER";
		// init
		for (int i = 0; i < 256; i++) {
			sBox[i] = i;
		}
		for (short i = 0; i < 256; i++) {
			key[i] = (byte) k.charAt(i % k.length());
		}

		// make s_box
		int j = 0;
		char tchar;
		// Key scheduling permutes the identity table 0..255 with the key bytes. The arrays are
		// rebuilt on every call, so the same password always gives the same output.
		for (int i = 0; i < 256; i++) {
			j = (j + sBox[i] + key[i]) % 256;

			tchar = (char) sBox[i];
			sBox[i] = sBox[j];
			sBox[j] = tchar;
		}

		// encrypt password
		char[] chars = pwd.toCharArray();
		char[] cch = new char[chars.length];

		int i = 0;
		int t;

		j = 0;
		// Each step advances i and j, swaps the two table entries, and XORs one password char with
		// the table entry at (sBox[i]+sBox[j])%256. The output has as many chars as the input.
		for (int count = 0; count < chars.length; count++) {
			i++;
			i %= 256;
			j = (j + sBox[i]) % 256;

			t = sBox[i];
			sBox[i] = sBox[j];
			sBox[j] = t;

			cch[count] = (char) (sBox[(sBox[i] + sBox[j]) % 256] ^ chars[count]);
		}
		String password = new String(cch);
		// The XOR output can hold control or reserved characters, so it is URL-encoded before it
		// goes into the query string.
		password = URLEncoder.encode(password);
		
		// The user part fills both the first and second parameters and the area part fills the
		// last; only the password is URL-encoded.
		String regUrl = String.format(
				"http://reg.example:45043/SCOAuth/SignUp.aspx?us=%s&lg=%s&pw=%s&cd=%s",
				names[0], names[0], password, names[1]);

		
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog loadingDialog;
	        public Object runInBackground(Object... params) {
	        	// execute(regUrl) passes the URL as the single vararg, so the URL is element 0.
	        	String[] urls = (String[]) params;
	        	return JsonRequestTask.parseResponse(RegActivity.this, urls[0]);
	        }
	        public void onStart() {
	        	loadingDialog = createLoadingDialog();
	        	loadingDialog.show();
			}
			public void onResult(Object value) {
            	// Expects a String array: element 0 is a status, and element 1 is a message shown
            	// when the status is neither "success" nor "error".
            	String[] results = (String[])value;
            	loadingDialog.dismiss();
				if(results[0].equals("success")){
					clearInputs();
					AlertDialog.Builder builder = new AlertDialog.Builder(RegActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.reg_success));
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closes this screen and brings LoginActivity forward, clearing the
							// activities above it.
							finish();
							Intent intent = new Intent(RegActivity.this, LoginActivity.class);
							intent.putExtra("zuxiao", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
					builder.show();
				} else if (results[0].equals("error")) {
					showAlert(getString(R.string.reg_fail), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							submitRegistration();
						}
					}).show();
				}else{
					showAlert(results[1], new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							submitRegistration();
						}
					}).show();
				}
			}
			public void onProgress(Object... progress) {
			}
		}).execute(regUrl);
	}
	
	@Override
	public final void onOpen() {
		
	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.regin);//设置界面布局
		resetBt=(Button)findViewById(R.id.btnReset);
		regBt=(Button)findViewById(R.id.btnReg);
		nameEt=(EditText)findViewById(R.id.etName);
		pwdEt=(EditText)findViewById(R.id.etPwd);
		repwdEt=(EditText)findViewById(R.id.etRepwd);
	}

	@Override
	public final void onHide() {
		
		setTitleRes(R.string.reg_title);
		showBackButton();
		backButton.setText(R.string.back);
		resetBt.setOnClickListener(this);
		regBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btnReset){
			clearInputs();
		}else if(id==R.id.btnReg){
			// All three checks run even after one fails, so every bad field shows its error at
			// once.
			boolean passed = true;
			String pwd = pwdEt.getText().toString();
			String repwd = repwdEt.getText().toString();
			Drawable errDrawable =  getResources().getDrawable(R.drawable.media_gb_red);
			// setError with a Drawable needs the drawable's bounds already set, here to its
			// intrinsic size.
			errDrawable.setBounds(new Rect(
					0,
					0,
					errDrawable.getIntrinsicWidth(),
					errDrawable.getIntrinsicHeight()));
			
			String[] names = splitAccount();
			if(names[0].equals("")) {
				nameEt.setError(getString(R.string.reg_error_name), errDrawable);
				passed = false;
			}
			
			int passwordMinLen = 6;
			// Checks the untrimmed first password; for example, 5 characters is rejected and 6 is
			// accepted.
			if(pwd.toString().length() < passwordMinLen) {
				pwdEt.setError(getString(R.string.reg_error_pwd, passwordMinLen), errDrawable);
				passed = false;
			}
			
			if(!pwd.equals(repwd)) {
				repwdEt.setError(getString(R.string.reg_error_repwd), errDrawable);
				passed = false;
			}
			if(passed)
				submitRegistration();
		}
	}
}
