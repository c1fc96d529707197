/*
 * Lists records from the appInfo URL, lets a search box filter them, and opens GQDetailActivity
 * for a tapped row. onShow inflates the layout and finds the list and the search field. onHide
 * wires the home button, the row click and the text watcher, then calls loadSearchData.
 * loadSearchData fetches a JSON array while a loading dialog is shown and stores a new GqRvAdapter
 * in the shared adapter field. The text watcher filters through that field, so typing before the
 * first successful load has no effect.
 */
package net.synero.shzh.gqcx;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HLCXActivity extends BaseActivity {

	GqRvAdapter adapter;
	ListView listView;
	private EditText searchInput;
	private String url;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			// The clicked row's JSON record is read from the view tag, so the adapter's row views
			// must carry it there.
			JSONObject item = (JSONObject) view.getTag();
			Intent intent = new Intent(HLCXActivity.this,
					GQDetailActivity.class);
			// Copies the extras of this screen's launching intent first, so the three puts below
			// override any same-named extras. Missing ID or RVNM fields become empty strings.
			intent.putExtras(getIntent());
			intent.putExtra("id", item.optString("ID", ""));
			// "app" carries the first object of appInfo's APPNODE array, serialized as JSON text.
			intent.putExtra("app", appInfo
					.optJSONArray("APPNODE").optJSONObject(0)
					.toString());
			intent.putExtra("gqname", item.optString("RVNM", ""));
			startActivity(intent);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The adapter is null until a success response creates one.
			if (adapter != null)
				adapter.getFilter().filter(s);
		}
	};
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(HLCXActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			HLCXActivity.this.startActivity(intent);
		}
	};

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.gq_hl_main);
		listView = (ListView) findViewById(R.id.gq_detail_list);
		listView.setTextFilterEnabled(true);
		searchInput = (EditText) findViewById(R.id.gq_edit_seach);
	}

	final void loadSearchData() {
		String url = this.url;
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... p) {
				String url = ((String[]) p)[0];
				return JsonRequestTask.parseResponse(HLCXActivity.this, url);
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
				String results[] = ((String[]) result);
				// The dialog is dismissed before branching, so it closes on both success and
				// failure.
				dialog.dismiss();
				if (results[0].equals("success")) {
					JSONArray nodeNumbers;
					try {
						// results[1] must be a JSON array here. An object or malformed text falls
						// into the catch.
						nodeNumbers = new JSONArray(results[1]);
					} catch (Exception e) {
						nodeNumbers = new JSONArray();
						showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadSearchData();
									}
								}).show();
					}
					// Each load replaces the previous adapter, including with the empty one built
					// after a parse error.
					adapter = new GqRvAdapter(HLCXActivity.this,
							(JSONArray) nodeNumbers);// 实例化适配器
					listView.setAdapter(adapter);// 关联适配器
				} else {
					showAlert(results[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry reruns the whole request with the same stored URL.
							loadSearchData();
						}
					}).show();
				}
			}
		});
		task.execute(url);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));

		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(homeClickListener);
		// These listeners use the views found in onShow, so onShow has to run before onHide.
		listView.setOnItemClickListener(itemClickListener);
		searchInput.addTextChangedListener(textWatcher);

		url = appInfo.optString("APPURL");

		searchInput.setHint(R.string.searchbybsnm);

		loadSearchData();
	}

}
