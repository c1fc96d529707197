/*
 * Serves as the base for the app's screens. onCreate parses the "app" intent extra into appInfo,
 * then runs the subclass hooks in a fixed order (onOpen, onShow, onHide, onClose) around the
 * custom window title setup and the lookup of the back and setting buttons. It also supplies
 * shared dialog builders and title setters, and reports sessions and errors through MobclickAgent.
 */
package net.synero.shzh.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements SlidingCallbacks {
	public final String tag = this.getClass().getSimpleName();
	public JSONObject appInfo;

	/**
	 * Returns the JSON text of APPNODE[index], or "" when the array or that entry is missing, such
	 * as an index past the end.
	 */
	public static String getAppNode(JSONObject paramJSONObject, int paramInt) {
		String str = "";
		JSONArray localJSONArray = paramJSONObject.optJSONArray("APPNODE");
		if (localJSONArray != null) {
			JSONObject localJSONObject = localJSONArray.optJSONObject(paramInt);
			if (localJSONObject != null) {
				str = localJSONObject.toString();
			}
		}
		return str;
	}

	public final AlertDialog createAlert(String paramString, int paramInt,
			DialogInterface.OnClickListener paramDialogInterface1,
			DialogInterface.OnClickListener paramDialogInterface2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tishi);
		builder.setMessage(paramString);
		// 0 means no label was given, so the positive button reads back.
		if (paramInt == 0) {
			paramInt = R.string.back;
		}
		// With no positive listener, the positive button closes the activity; the negative button
		// always reads resetDeal and runs paramDialogInterface2.
		if (paramDialogInterface1 == null) {
			paramDialogInterface1 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface paramDialogInterface,
						int paramInt) {
					BaseActivity.this.finish();
				}
			};
		}
		builder.setPositiveButton(paramInt, paramDialogInterface1);
		builder.setNegativeButton(R.string.resetDeal, paramDialogInterface2);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public final AlertDialog showAlert(String message,
			DialogInterface.OnClickListener listener) {

		// The caller's listener goes on the resetDeal button, not on the positive one.
		return createAlert(message, 0, null, listener);
	}

	public final ProgressDialog createProgressDialog(String paramString) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.tishi);
		dialog.setMessage(paramString);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	protected final void setTitleRes(int paramInt) {
		View view = findViewById(R.id.tvTitle);
		// A layout without a TextView with id tvTitle leaves the title text and titleView
		// unchanged.
		if ((view instanceof TextView)) {
			if (view != null) {
				titleView = (TextView) view;
				titleView.setText(paramInt);
			}
		}
	}

	public final void setTitle2(String paramString) {
		View view = findViewById(R.id.tvTitle);
		if ((view instanceof TextView)) {
			if (view != null) {
				titleView = (TextView) view;
				titleView.setText(paramString);
			}
		}
	}

	public final void markCustomTitle() {
		// Takes effect only if called before the title check in onCreate, that is from onOpen; the
		// default window title is then kept.
		customTitle = true;
	}

	public final ProgressDialog createLoadingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.tishi);
		dialog.setMessage(getString(R.string.dataloading));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	protected final void showBackButton() {
		// Null until findBackButton finds a Button with id ibBack, which onCreate does after
		// onShow, so calling this from onShow does nothing.
		if (backButton != null)
			backButton.setVisibility(View.VISIBLE);
	}

	protected final void showSettingButton() {
		if (settingButton != null)
			settingButton.setVisibility(View.VISIBLE);
	}

	protected void findSettingButton() {
		View button = findViewById(R.id.ibSetting);
		if ((button != null)) {
			if ((button instanceof Button)) {
				settingButton = (Button) button;
			}
		}
	}

	protected final void findBackButton() {
		View button = findViewById(R.id.ibBack);
		if ((button instanceof Button)) {
			if (button != null) {
				backButton = (Button) button;
				// An ismain value of 1 gives the button the main-screen label and any other or
				// missing value gives it the back label; both labels just finish.
				int type = getIntent().getIntExtra("ismain", 0);
				if (type == 1) {
					backButton.setText(R.string.mainString);
				} else {
					backButton.setText(R.string.back);
				}
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
	}

	public final JSONObject getAppExt() {
		JSONObject appExt = null;
		if (appInfo != null) {
			appExt = appInfo.optJSONObject("APPEXT");
		}
		return appExt;
	}

	public Button backButton = null;
	public Button settingButton = null;
	protected boolean customTitle = false;
	protected TextView titleView = null;

	@Override
	public void onBackPressed() {
		// When a back button exists, the hardware back key finishes the activity the same way.
		if (backButton != null) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// A missing or invalid extra leaves appInfo null.
		String appStr = getIntent().getStringExtra("app");
		try {
			appInfo = new JSONObject(appStr);
		} catch (Exception e) {
		}
		onOpen();
		// The custom title must be requested before onShow calls setContentView, and its layout
		// can be set only after.
		if (!customTitle) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		onShow();
		if (!customTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.temp_winhead);
		}
		// Buttons are looked up after both the content and title layouts are installed, and before
		// onHide, so onHide can show them.
		findBackButton();
		findSettingButton();
		onHide();
		onClose();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计时长
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计时长
		MobclickAgent.onResume(this);
	}

}
