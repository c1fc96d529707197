/*
 * Drives the sign-in screen. The login button checks the name and password, then runs
 * LoginAuthorizer.authorize in a background JsonRequestTask. On success it stores the user, grants
 * and checkbox choices through ShzhCommon and picks one returned entry for authorizeApp.
 * authorizeApp requests phone authorization and shows or fetches the main picture, then syncApps
 * downloads icons and posts to handler, which opens MainActivity. The hooks onOpen, onShow, onHide
 * and onClose share autoLoginStarted, so an auto-login begun in onOpen leaves the form unbuilt and
 * untouched.
 */
package net.synero.shzh.login;

import java.net.URLEncoder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.synero.exview.widget.ImageDownloader;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.IconLoader;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;
import net.synero.shzh.regin.RegActivity;
import net.synero.util.FileChecker;
import net.synero.util.LoginAuthorizer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog; each must
	 * stay distinct.
	 */
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_NOTICE = 2;
	private static final int DIALOG_WAITING = 3;
	private static final int DIALOG_LOADING_ICONS = 4;

	/**
	 * Package-visible so RequiredFieldWatcher can read nameField and passwordField directly.
	 */
	EditText nameField;
	EditText passwordField;
	EditText appCodeField;
	CheckBox rememberBox;
	private Button loginButton;
	private Button registerButton;
	CheckBox autoLoginBox;
	/**
	 * Set by onOpen once automatic login begins; while true, onShow, onHide and onClose skip all
	 * work on the form views.
	 */
	private boolean autoLoginStarted = false;
	RelativeLayout mainPicLayout;
	ImageView mainPicView;
	private TextView appCodeLabel;

	/**
	 * Trimmed input captured once validation passes; the result callback stores savedName and
	 * savedPassword, and authorizeApp encodes savedPassword into its request.
	 */
	String savedName;
	String savedPassword;
	String savedAppCode;
	
	/**
	 * Handles both form buttons: login validates and authorizes, register opens RegActivity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields are checked before returning, so each empty field shows its own error at
			// once; with both empty, count reaches 2 and both errors appear.
			int count = 0;

			switch (v.getId()) {
			case R.id.btnLogin:
				
				final String name = nameField.getText().toString().trim();
				final String password = passwordField.getText().toString().trim();

				// The value is trimmed first, so a name made only of spaces counts as empty.
				if (StringUtils.isEmpty(name)) {
					nameField.setError(getString(R.string.inputname));
					count++;
				} else {
					nameField.setError(null);
				}
				if (StringUtils.isEmpty(password)) {
					passwordField.setError(getString(R.string.inputpwd));
					count++;
				} else {
					passwordField.setError(null);
				}

				if (count > 0) {
					return;
				}

				savedName = nameField.getText().toString().trim();
				savedPassword = passwordField.getText().toString().trim();
				savedAppCode = appCodeField.getText().toString().trim();
				
				appCodeField.setVisibility(View.GONE);
				
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Authorization runs off the UI thread; params[0] and params[1] are the name and
				// password text passed to execute below.
				new JsonRequestTask().setCallback(new TaskCallback() {
					@Override
					public Object runInBackground(Object... params) {
						return LoginAuthorizer.authorize(LoginActivity.this, (String) params[0], (String) params[1]);
					}

					@Override
					public void onProgress(Object... params) {
						
					}

					@Override
					public void onStart() {
						showDialog(DIALOG_LOADING);
					}

					@Override
					public void onResult(Object result) {
						// result is a two-element String array: pars[0] is the status and pars[1]
						// is either the JSON payload or, on failure, the text shown in the notice
						// dialog.
						String[] pars = (String[]) result;
						// The loading dialog is dropped before any outcome, so it never stays
						// above a notice or a choice list.
						removeDialog(DIALOG_LOADING);
						if (pars[0].equals("success")) {
							try {
								// Only the first entry's APPS array decides whether the user has
								// any app; a missing or empty APPS shows the notapps notice.
								final JSONArray jsonA = new JSONArray(pars[1]);
								JSONObject rootObj = jsonA.optJSONObject(0);
								JSONArray appJson = rootObj.optJSONArray("APPS");
								if (appJson != null && appJson.length() > 0) {
									ShzhCommon.setUser(LoginActivity.this, savedName);
									ShzhCommon.setPassword(LoginActivity.this, savedPassword);
									ShzhCommon.setGrants(LoginActivity.this, pars[1]);

									// The password stored just above is then overwritten: with the
									// field text when remember is checked, otherwise with an empty
									// string, so an unchecked box leaves no saved password.
									boolean remember = rememberBox.isChecked();
									ShzhCommon.setAutoLogin(LoginActivity.this, autoLoginBox.isChecked());
									ShzhCommon.setRememberPwd(LoginActivity.this, remember);
									ShzhCommon.setZuxiao(LoginActivity.this, false);
									if (remember) {
										ShzhCommon.setPassword(LoginActivity.this, passwordField.getText().toString());
									} else {
										ShzhCommon.setPassword(LoginActivity.this, "");
									}

									// The number of top-level entries picks the path: one entry is
									// authorized directly, more are listed by their APPLICATION
									// names. Example: three entries build a three-item list with
									// the first preselected.
									final int appCount = jsonA.length();

									if (appCount == 0) {
										AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
										builder.setTitle(R.string.tishi);
										builder.setMessage(R.string.login_noapp);
										builder.setPositiveButton(getString(R.string.ok), null);
										builder.create().show();
									} else if (appCount == 1) {
										authorizeApp(jsonA, 0);
									} else {
										String[] apps = new String[appCount];
										for (int i = 0; i < appCount; i++) {
											JSONObject obj = jsonA.optJSONObject(i);
											apps[i] = obj.optString("APPLICATION");
										}

										AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
										builder.setTitle(R.string.choiceapp);
										// Tapping an item authorizes that index at once; the
										// dialog has no confirm button.
										builder.setSingleChoiceItems(apps, 0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												authorizeApp(jsonA, which);
											}
										});

										builder.create().show();
									}
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("message", getString(R.string.notapps));
									showDialog(DIALOG_NOTICE, bundle);
								}
							} catch (Exception e) {
								Bundle bundle = new Bundle();
								bundle.putString("message", getString(R.string.dataparseerror));
								showDialog(DIALOG_NOTICE, bundle);
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("message", pars[1]);
							showDialog(DIALOG_NOTICE, bundle);
						}
					}
				}).execute(nameField.getText().toString(), passwordField.getText().toString());
				break;
			case R.id.btnReg:
				Intent intent = new Intent(LoginActivity.this, RegActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Stores the chosen entry's APPLICATIONTAG (or "shzh" when absent) and its JSON text as the
	 * current app, then requests phone authorization in a background task and, on success, moves
	 * to the main picture and icon sync.
	 */
	private void authorizeApp(JSONArray jsonA, int which) {
		JSONObject item = jsonA.optJSONObject(which);
		String itemStr = item.toString();

		ShzhCommon.setAppTag(LoginActivity.this, item.optString("APPLICATIONTAG", "shzh"));
		ShzhCommon.setCurApp(LoginActivity.this, itemStr);
		
		// URL-encoding keeps characters such as & or = in the user name or password from breaking
		// the query string.
		String requestUrl = String.format("http://auth.example:45043/SCOAuth/PhoneAuthorize.ashx?uid=%s&pwd=%s&drvType=Android&appType=SHZH2.0", URLEncoder.encode(ShzhCommon.getUser(LoginActivity.this)), URLEncoder.encode(savedPassword));
		new JsonRequestTask().setCallback(new TaskCallback() {
			@Override
			public Object runInBackground(Object... params) {
				String requestUrl = (String) params[0];
				return JsonRequestTask.parseResponse(LoginActivity.this, requestUrl);
			}

			@Override
			public void onProgress(Object... params) {
				
			}

			@Override
			public void onStart() {
				showDialog(DIALOG_WAITING);
			}

			@Override
			public void onResult(Object result) {
				String[] pars = (String[]) result;
				removeDialog(DIALOG_WAITING);
				if (pars[0].equals("success")) {
					// 登录成功
					try {
						JSONObject rootObj = ShzhCommon.getCurApp(LoginActivity.this);
						ShzhCommon.setCurApp(LoginActivity.this, rootObj.toString());

						// APPLICATIONURL may list several images separated by ";"; only the first
						// is used. The text after its last "/" names the cached file in the net
						// image directory. Example: "a/b/p1.jpg;c/p2.jpg" looks for p1.jpg.
						String mainPic = rootObj.optString("APPLICATIONURL", "");
						boolean mainPicExist = false;
						String remoteFile = mainPic;
						String localFile = null;
						
						
						if (!mainPic.equals("")) {
							// URL有多张图片的话，需要进行解析
							String picUrl = mainPic;
							String[] imgs = StringUtils.split(picUrl, ";");
							picUrl = imgs[0];
							remoteFile = picUrl;
							int index = picUrl.lastIndexOf("/");
							String fileName = picUrl.substring(index + 1);
							localFile = ShzhCommon.getNetImageDir(LoginActivity.this) + "/" + fileName;
							mainPicExist = FileChecker.isFileValid(localFile);
						}

						// Without a valid cached copy, the picture is fetched into the image
						// directory for a later visit; with one, it is decoded from disk and shown
						// at once.
						if (!mainPicExist) {
							ImageDownloader downloader = new ImageDownloader(ShzhCommon.getNetImageDir(LoginActivity.this) + "/");
							downloader.load(remoteFile, null);
						} else {
							Drawable d = Drawable.createFromPath(localFile);
							mainPicView.setImageDrawable(d);
							mainPicLayout.setVisibility(View.VISIBLE);
						}
						
						// Whether the picture was shown sets the delay before MainActivity: shown
						// gives reload false and a one-second pause, not shown gives reload true
						// and no pause.
						boolean needUpdateIcons = !mainPicExist;
						syncApps(rootObj, needUpdateIcons);
					} catch (Exception e) {
						Bundle bundle = new Bundle();
						bundle.putString("message", getString(R.string.dataparseerror));
						showDialog(DIALOG_NOTICE, bundle);
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("message", pars[1]);
					showDialog(DIALOG_NOTICE, bundle);
				}
			}
		}).execute(requestUrl);
	}
	
	/**
	 * Passes the app JSON to IconLoader.downloadIcons with a callback that shows the icon dialog
	 * and, when done, posts message 0 to handler; reload true gives a 0 ms delay, false gives 1000
	 * ms.
	 */
	private void syncApps(JSONObject appObj, final boolean reload) {
		String curAPP = appObj.toString();
		IconLoader.downloadIcons(this, curAPP, new TaskCallback() {
			@Override
			public Object runInBackground(Object... params) {
				return null;
			}

			@Override
			public void onStart() {
				showDialog(DIALOG_LOADING_ICONS);
			}

			@Override
			public void onResult(Object result) {
				removeDialog(DIALOG_LOADING_ICONS);
				// 跳转到主界面；显示了主图时延迟一秒
				handler.sendEmptyMessageDelayed(0, reload ? 0 : 1000);
			}

			@Override
			public void onProgress(Object... params) {
				
			}
		});
	}
	
	/**
	 * Any message opens MainActivity and finishes this activity, so back does not return to the
	 * login form.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			LoginActivity.this.finish();
		}
	};

	@Override
	public final void onOpen() {
		markCustomTitle();
		
		// Auto-login needs all of: at least one entry in the stored app's APPS, the zuxiao flag
		// unset, a nonempty stored user name and auto-login enabled. It then goes straight to icon
		// sync with no delay. The zuxiao intent extra instead sets the flag, blocking auto-login
		// until a successful login clears it.
		String userName = ShzhCommon.getUser(this);
		JSONObject appObj = ShzhCommon.getCurApp(this);
		JSONArray appArray = appObj.optJSONArray("APPS");
		int appCount = appArray == null ? 0 : appArray.length();
		if (getIntent().getBooleanExtra("zuxiao", false)) {
			// 进入此界面为用户命令组销；不是自动登录
			ShzhCommon.setZuxiao(this, true);
		} else if (appCount > 0 && !ShzhCommon.isZuxiao(this) && !userName.equals(StringUtils.EMPTY) && ShzhCommon.isAutoLogin(this)) {
			syncApps(appObj, true);
			autoLoginStarted = true;
		}
	}
	
	@Override
	public final void onClose() {
		// Refills the stored name and password, then empties the password field when
		// remember-password is off.
		if (!autoLoginStarted) {
			String userName = ShzhCommon.getUser(this);
			nameField.setText(userName);
			passwordField.setText(ShzhCommon.getPassword(this));
			if (!ShzhCommon.isRememberPwd(this)) {
				passwordField.setText("");
			}
		}
	}
	
	@Override
	public final void onShow() {
		if (!autoLoginStarted) {
			// Inflates the layout and binds every view field; onHide, onClose and the click
			// handling all read these fields.
			setContentView(R.layout.login);
			
			nameField = (EditText) findViewById(R.id.etName);
			appCodeField = (EditText) findViewById(R.id.appcode);
			passwordField = (EditText) findViewById(R.id.etPwd);
			loginButton = (Button) findViewById(R.id.btnLogin);
			registerButton = (Button) findViewById(R.id.btnReg);
			rememberBox = (CheckBox) findViewById(R.id.cbRemember);
			autoLoginBox = (CheckBox) findViewById(R.id.cbAutoLogin);
			mainPicLayout = (RelativeLayout) findViewById(R.id.rlMainpic);
			mainPicView = (ImageView) findViewById(R.id.ibMainpic);
			appCodeLabel = (TextView) findViewById(R.id.tvappcode);
		}
	}
	
	@Override
	public final void onHide() {
		if (!autoLoginStarted) {
			// Hides the app code field and its label and restores the last code from the
			// SecondLGInfo preferences. It then wires both buttons and the required-field watchers
			// and restores the auto-login checkbox.
			appCodeField.setVisibility(View.GONE);
			appCodeLabel.setVisibility(View.GONE);
			
			SharedPreferences mSecondLGInfo = getSharedPreferences("SecondLGInfo", 0);
			appCodeField.setText(mSecondLGInfo.getString("appCode", ""));
			loginButton.setOnClickListener(clickListener);
			registerButton.setOnClickListener(clickListener);
			nameField.addTextChangedListener(new RequiredFieldWatcher(LoginActivity.this, nameField.getId()));
			passwordField.addTextChangedListener(new RequiredFieldWatcher(LoginActivity.this, passwordField.getId()));
	
			autoLoginBox.setChecked(ShzhCommon.isAutoLogin(this));
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOADING:
			dialog = createLoadingDialog();
			((ProgressDialog) dialog).setMessage(getString(R.string.validatingpwd));
			break;
		case DIALOG_NOTICE:
			// Confirming the notice runs the whole authorization again with the current field
			// text, handling the result the same way as the login button.
			dialog = showAlert(args.getString("message"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					new JsonRequestTask().setCallback(new TaskCallback() {
						@Override
						public Object runInBackground(Object... params) {
							return LoginAuthorizer.authorize(LoginActivity.this, (String) params[0], (String) params[1]);
						}

						@Override
						public void onProgress(Object... params) {
							
						}

						@Override
						public void onStart() {
							showDialog(DIALOG_LOADING);
						}

						@Override
						public void onResult(Object result) {
							String[] pars = (String[]) result;
							removeDialog(DIALOG_LOADING);
							if (pars[0].equals("success")) {
								try {
									final JSONArray jsonA = new JSONArray(pars[1]);
									JSONObject rootObj = jsonA.optJSONObject(0);
									JSONArray appJson = rootObj.optJSONArray("APPS");
									if (appJson != null && appJson.length() > 0) {
										ShzhCommon.setUser(LoginActivity.this, savedName);
										ShzhCommon.setPassword(LoginActivity.this, savedPassword);
										ShzhCommon.setGrants(LoginActivity.this, pars[1]);
										
										boolean remember = rememberBox.isChecked();
										ShzhCommon.setAutoLogin(LoginActivity.this, autoLoginBox.isChecked());
										ShzhCommon.setRememberPwd(LoginActivity.this, remember);
										ShzhCommon.setZuxiao(LoginActivity.this, false);
										
										if (remember) {
											ShzhCommon.setPassword(LoginActivity.this, passwordField.getText().toString());
										} else {
											ShzhCommon.setPassword(LoginActivity.this, "");
										}
										
										final int appCount = jsonA.length();

										if (appCount == 0) {
											AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
											builder.setTitle(R.string.tishi);
											builder.setMessage(R.string.login_noapp);
											builder.setPositiveButton(getString(R.string.ok), null);
											builder.create().show();
										} else if (appCount == 1) {
											authorizeApp(jsonA, 0);
										} else {
											String[] apps = new String[appCount];
											for (int i = 0; i < appCount; i++) {
												JSONObject obj = jsonA.optJSONObject(i);
												apps[i] = obj.optString("APPLICATION");
											}

											AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
											builder.setTitle(R.string.choiceapp);
											builder.setSingleChoiceItems(apps, 0, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													authorizeApp(jsonA, which);
												}
											});

											builder.create().show();
										}
									} else {
										Bundle bundle = new Bundle();
										bundle.putString("message", getString(R.string.notapps));
										showDialog(DIALOG_NOTICE, bundle);
									}
								} catch (Exception e) {
									Bundle bundle = new Bundle();
									bundle.putString("message", getString(R.string.dataparseerror));
									showDialog(DIALOG_NOTICE, bundle);
								}
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("message", pars[1]);
								showDialog(DIALOG_NOTICE, bundle);
							}
						}
					}).execute(nameField.getText().toString(), passwordField.getText().toString());
				}
			});
			((AlertDialog) dialog).setButton(getString(R.string.back), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					LoginActivity.this.removeDialog(DIALOG_NOTICE);
				}
			});
			break;
		case DIALOG_WAITING:
			dialog = createLoadingDialog();
			((ProgressDialog) dialog).setMessage(getString(R.string.waitinggrants));
			break;
		case DIALOG_LOADING_ICONS:
			// Unlike the other two loading dialogs, this one sets no message of its own.
			dialog = createLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

}
