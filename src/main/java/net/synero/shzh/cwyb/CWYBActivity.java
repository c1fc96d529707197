/*
 * Fetches a JSON array from the app's APPURL in the background while a loading dialog shows. Each
 * entry becomes one row with its TM text and its Z value formatted with #0.00. Any failure shows
 * an alert whose button starts the whole load again.
 */
package net.synero.shzh.cwyb;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潮位预报: lists the forecast times (TM) and tide levels (Z) that the app's APPURL returns.
 */
public class CWYBActivity extends BaseActivity {

	ListView forecastList;

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// forecastList must be looked up before loadForecast's results arrive, because onResult
		// sets its adapter.
		setContentView(R.layout.cwyb);
		forecastList = (ListView) findViewById(R.id.lvList);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		loadForecast();
	}

	final void loadForecast() {
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// parseResponse returns a pair: the status in [0], and the body or an error
				// message in [1].
				return JsonRequestTask.parseResponse(CWYBActivity.this, ((String[]) params)[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				String[] response = (String[]) result;
				// The dialog is dismissed before any branch, so it closes on success and failure
				// alike.
				progressDialog.dismiss();
				DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadForecast();
					}
				};
				if (response[0].equals("success")) {
					try {
						JSONArray rows = new JSONArray(response[1]);
						List<Map<String, String>> items = new ArrayList<Map<String, String>>();
						// One malformed row throws, and the whole list falls into the parse-error
						// alert.
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							// A missing TM shows as an empty string.
							item.put("TM", row.optString("TM", ""));
							item.put("Z", JsonUtils.getFormattedDouble(row, "Z", "#0.00"));
							items.add(item);
						}
						forecastList.setAdapter(new SimpleAdapter(CWYBActivity.this, items, R.layout.sq_detail_item,
								new String[] { "TM", "Z" }, new int[] { R.id.tvTm, R.id.tvZ }));
					} catch (Exception e) {
						showAlert(getString(R.string.dataparseerror), retry).show();
					}
				} else {
					// On a non-success status, the second element becomes the alert message.
					showAlert(response[1], retry).show();
				}
			}

			@Override
			public void onProgress(Object... progress) {
			}
		}).execute(appInfo.optString("APPURL"));
	}
}
