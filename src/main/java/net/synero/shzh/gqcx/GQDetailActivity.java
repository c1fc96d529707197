/*
 * Shows a detail list for one item chosen on an earlier screen. onShow inflates the layout and
 * keeps the launching intent. onHide reads the URL template from appInfo and the "id" and "gqname"
 * extras, then calls loadDetail. loadDetail puts the id into the template, fetches JSON through a
 * JsonRequestTask while a loading dialog is shown, and binds the returned array to a
 * GqDetailAdapter. Request failures and parse errors show an alert whose button calls loadDetail
 * again, so a retry repeats the whole request.
 */
package net.synero.shzh.gqcx;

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

public class GQDetailActivity extends BaseActivity {

	ListView listView;
	private Intent intent;
	private String gqId;
	private String url;
	private TextView nameView;

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity by clearing the activities
	 * above it, instead of stacking a new copy on top.
	 */
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(GQDetailActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			GQDetailActivity.this.startActivity(intent);
		}
	};

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	final void loadDetail() {
		// Every "@id@" placeholder is replaced with the trimmed id; for example "q?id=@id@" with
		// id " 12 " becomes "q?id=12".
		String url = this.url.replace("@id@", this.gqId.trim());
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... p) {
				// The single URL passed to execute arrives here as element 0.
				String url = ((String[]) p)[0];
				return JsonRequestTask.parseResponse(GQDetailActivity.this, url);
			}

			@Override
			public void onStart() {
				dialog = createLoadingDialog();
				dialog.show();
			}

			@Override
			public void onProgress(Object... p) {
			}

			@Override
			public void onResult(Object result) {
				// results[0] is a status, and results[1] is either the JSON text or the message
				// shown in the failure alert.
				String[] results = ((String[]) result);
				dialog.dismiss();
				if (results[0].equals("success")) {
					JSONArray nodeNumbers;
					try {
						nodeNumbers = new JSONArray(results[1]);
					} catch (Exception e) {
						// After a parse error the list is still bound, to an empty array, while
						// the alert's button reruns loadDetail.
						nodeNumbers = new JSONArray();
						showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadDetail();
									}
								}).show();
					}
					GqDetailAdapter adapter = new GqDetailAdapter(
							GQDetailActivity.this, (JSONArray) nodeNumbers);
					listView.setAdapter(adapter);
				} else {
					showAlert(results[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadDetail();
						}
					}).show();
				}
			}
		});
		task.execute(url);
	}

	@Override
	public void onShow() {
		setContentView(R.layout.gq_detail);
		listView = (ListView) findViewById(R.id.gq_detail_list);
		nameView = (TextView) findViewById(R.id.tvGqName);
		// onHide reads this intent and the views found here, so onShow has to run first.
		intent = getIntent();
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));

		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(homeClickListener);

		url = appInfo.optString("APPURL");
		gqId = intent.getStringExtra("id");
		nameView.setText(getString(R.string.detail,
				intent.getStringExtra("gqname")));

		loadDetail();
	}
}
