/*
 * Shows the key/value details of one warning or response, selected by the id and type extras, and
 * offers a top-right button that jumps between the warning list and a warning's responses. onShow
 * binds the views and keeps the intent. onHide reads the extras, sets the button and title,
 * chooses the app node whose APPURL is loaded, and calls loadData, which fetches in the background
 * and fills a KeyValueAdapter.
 */
package net.synero.shzh.warn;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YJDetailActivity extends BaseActivity {

	ListView listView;
	String id;
	String type;
	private String warnId;
	private Intent intent;
	private TextView titleView14;

	private View.OnClickListener homeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			Intent it = new Intent(YJDetailActivity.this, MainActivity.class);
			// 清除主界面之上的所有界面
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);

		}
	};

	/**
	 * Types starting with xy return to the warning list, clearing the activities above it; any
	 * other type opens the responses for this warning, passing id both as id and as warnid.
	 */
	private View.OnClickListener detailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (type.startsWith("xy")) {
				Intent it = new Intent(YJDetailActivity.this, YJXXActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("app", appInfo.toString());
				startActivity(it);
				finish();
			}else {
				Intent it = new Intent(YJDetailActivity.this, XYXXActivity.class);
				it.putExtra("id", id);
				it.putExtra("app", appInfo.toString());
				it.putExtra("warnid", id);
				startActivity(it);
				finish();
			}
		}
	};

	private String url;
	final void loadData(){
		// Both type and id are trimmed before they replace @type@ and @id@; for example, type
		// yjone and id 12 turn t=@type@&id=@id@ into t=yjone&id=12.
		String thisUrl = url.replace("@type@", type.trim())
		.replace("@id@", id.trim());
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			
			ProgressDialog progressDialog;
			@Override
			public Object runInBackground(Object... params) {
				String url = (String)params[0];
				String[] result = JsonRequestTask.parseResponse(YJDetailActivity.this, url);

				return result;
			}

			@Override
			public void onStart() {
				
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				String[] resultArray = (String[]) result;
				progressDialog.dismiss();
				if (resultArray[0].equals("success")) {
					JSONArray jArray = null;
					try {
						jArray = new JSONArray(resultArray[1]);
					} catch (Exception e) {
						// A body that is not a JSON array still yields an empty list, plus an
						// alert whose button retries the request.
						jArray = new JSONArray();
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData();

							}
						}).show();
					}
					KeyValueAdapter adapter = new KeyValueAdapter(YJDetailActivity.this, jArray);
					listView.setAdapter(adapter);
				} else {
					showAlert(resultArray[1], new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData();
							
						}
					}).show();

				}
			}

			@Override
			public void onProgress(Object... params) {
				
			}
		});
		task.execute(thisUrl);
	}
	
	@Override
	public final void onOpen() {
		
	}
	
	@Override
	public final void onClose() {
		
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.yj_detail);
		listView = (ListView) findViewById(R.id.yj_detail_list);
		titleView14 = (TextView) findViewById(R.id.tvYjName);
		// 获取显示本Activity时传入的Intent
		intent = getIntent();
	}

	@Override
	public final void onHide() {
		showBackButton();
		showSettingButton();
		JSONObject object;
		try {
			object = new JSONObject(appInfo.toString());
		} catch (JSONException e) {
			object = new JSONObject();
		}
		id = intent.getStringExtra("id");
		warnId = intent.getStringExtra("warnid");
		type = intent.getStringExtra("type");
		
		// Only warnid gets a default here; id and type are dereferenced later, so this screen
		// expects both extras.
		warnId = warnId == null? "":warnId;		
		
		settingButton.setOnClickListener(detailClickListener);
		// yj types keep the app copy and label the button to open responses. xy types reached from
		// the plain list, with no warnid, get a home icon instead. xy types reached from a warning
		// keep the detail listener and a label, and take the title and URL from the first APPNODE
		// entry.
		if (type.startsWith("yj")) {
			settingButton.setText(R.string.warnyjxy);
		} else if (type.startsWith("xy")) {
			settingButton.setText("");
			if (warnId.equals("")) {
				settingButton.setOnClickListener(homeClickListener);
				settingButton.setBackgroundResource(R.drawable.btn_home);
			} else {
				settingButton.setText(R.string.warnyjfb);
				object = appInfo.optJSONArray("APPNODE").optJSONObject(0);
			}
		}
		setTitle2(object.optString("APPNAME"));
		url = object.optString("APPURL");
		titleView14.setText(intent.getStringExtra("yjname"));
		loadData();
	}
}
