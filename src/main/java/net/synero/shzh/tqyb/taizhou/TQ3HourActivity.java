/*
 * Shows one block of forecast text fetched from the app's "APPURL" setting. onHide sets the title
 * and back button, stores the URL and calls loadForecast. loadForecast runs the request on a
 * JsonRequestTask and writes the text into the view that onShow looked up, so onShow must have run
 * before a result arrives. A failed load shows an alert whose button starts the same load again.
 */
package net.synero.shzh.tqyb.taizhou;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

public class TQ3HourActivity extends BaseActivity {

	private String appUrl;
	TextView forecastView;


	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onShow() {
		setContentView(R.layout.tqyb_3hour);
		forecastView = (TextView) findViewById(R.id.tv_3hour);

	}
	
	@Override
	public void onHide() {
		// 设置初始标题
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		appUrl = appInfo.optString("APPURL");
		loadForecast();
	}
	
	/**
	 * 获取预报数据
	 */
	final void loadForecast() {

		String url = appUrl;
		Log.d(tag, "url:" + appUrl);
		TaskCallback callback = new TaskCallback() {
			ProgressDialog progressDialog;
			final TQ3HourActivity activity = TQ3HourActivity.this;

			@Override
			public Object runInBackground(Object... params) {
				// The task hands execute's arguments to this method, so the first one is the URL
				// passed in loadForecast.
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(activity, url);
			}

			@Override
			public void onStart() {
				progressDialog = activity.createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				// The result is a two-element array: a status, then either the forecast text or
				// the message to show.
				String[] response = (String[]) result;
				progressDialog.dismiss();
				if (response[0].equals("success")) {
					activity.forecastView.setText(response[1]);
				} else {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retries reuse the stored appUrl, so each press sends the same
							// request again.
							activity.loadForecast();
						}
					};
					activity.showAlert(response[1], listener).show();
				}
			}

			@Override
			public void onProgress(Object... progress) {
			}
		};

		// 异步加载
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(callback).execute(url);
	}
}
