/*
 * Shows records from the appInfo URL in an expandable list, with a search box and a tap-through to
 * GQDetailActivity. onShow inflates the layout. onHide wires the home button, the child click and
 * the text watcher, stores the URL and calls loadSkData. loadSkData fetches a JSON object while a
 * loading dialog is shown, keeps it in the data field, and builds an expandable adapter chosen by
 * APPEXT's VALUE_KEY. It uses GqXhExpandableAdapter when VALUE_KEY equals "Xhst" and
 * GqSkExpandableAdapter otherwise, including when APPEXT is absent. Searching rebuilds the adapter
 * the same way from the cached data, passing the typed text where the initial load passes null.
 */
package net.synero.shzh.gqcx;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;

import net.synero.exview.widget.ExpandViewListEx;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;

public class SKCXActivity extends BaseActivity {

	String typeCode = "FLDCP";
	ExpandViewListEx listView;
	private EditText searchInput;
	private String url;
	/**
	 * Cached response shared by loadSkData and the text watcher. It is null until the first
	 * success response, and an empty object if that response failed to parse.
	 */
	JSONObject data;
	/**
	 * Replaced with a new instance on every load and on every change to the search text.
	 */
	BaseExpandableListAdapter adapter;

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The child row's JSON record comes from the view tag. ID becomes the detail "id" and
			// RSNM the "gqname".
			JSONObject item = (JSONObject) v.getTag();
			Intent intent = new Intent(SKCXActivity.this,
					GQDetailActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("id", item.optString("ID", ""));
			intent.putExtra("app", appInfo
					.optJSONArray("APPNODE").optJSONObject(0)
					.toString());
			intent.putExtra("gqname", item.optString("RSNM", ""));
			startActivity(intent);
			// Returning false reports the click as not consumed to the ExpandableListView.
			return false;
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

			// The search rebuilds the entire adapter from the cached data with the typed text,
			// instead of running a filter; text typed before the first load is ignored.
			if (data == null)
				return;
			JSONObject tmac_sys_appext = appInfo
					.optJSONObject("APPEXT");

			if (tmac_sys_appext != null) {
				String value_key = tmac_sys_appext.optString(
						"VALUE_KEY", "");

				// The typed text, for example "ab", is the third constructor argument. loadSkData
				// passes null there for the full list.
				if ("Xhst".equals(value_key))
					adapter = new GqXhExpandableAdapter(SKCXActivity.this,
							data, s.toString());
				else
					adapter = new GqSkExpandableAdapter(SKCXActivity.this,
							data, s.toString());
			} else {
				adapter = new GqSkExpandableAdapter(SKCXActivity.this, data,
						s.toString());
			}

			// Setting a new adapter resets the list's contents to match the current text.
			listView.setAdapter(adapter);
		}
	};

	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(SKCXActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SKCXActivity.this.startActivity(intent);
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
		setContentView(R.layout.gq_sk_main);
		listView = (ExpandViewListEx) findViewById(R.id.gq_sk_list);
		searchInput = (EditText) findViewById(R.id.gq_edit_seach);
	}

	final void loadSkData() {
		String url = this.url;
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... p) {
				String url = ((String[]) p)[0];
				return JsonRequestTask.parseResponse(SKCXActivity.this, url);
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
				dialog.dismiss();
				if (results[0].equals("success")) {
					data = null;
					try {
						data = new JSONObject(results[1]);
					} catch (Exception e) {
						// After a parse error, data holds an empty object rather than null.
						// Searches therefore still rebuild adapters from it while the retry alert
						// is shown.
						data = new JSONObject();
						showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadSkData();
									}
								}).show();
					}

					// VALUE_KEY defaults to an empty string, which selects GqSkExpandableAdapter.
					JSONObject tmac_sys_appext = appInfo
							.optJSONObject("APPEXT");

					if (tmac_sys_appext != null) {
						String value_key = tmac_sys_appext.optString(
								"VALUE_KEY", "");

						if ("Xhst".equals(value_key))
							adapter = new GqXhExpandableAdapter(
									SKCXActivity.this, data, null);
						else
							adapter = new GqSkExpandableAdapter(
									SKCXActivity.this, data, null);
					} else {
						adapter = new GqSkExpandableAdapter(SKCXActivity.this,
								data, null);
					}

					listView.setAdapter(adapter);
				} else {
					// On failure, data and the current adapter stay unchanged, so earlier results
					// remain searchable until the retry succeeds.
					showAlert(results[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadSkData();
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
		listView.setOnChildClickListener(childClickListener);
		searchInput.addTextChangedListener(textWatcher);

		url = appInfo.optString("APPURL");

		searchInput.setHint(R.string.searchbyskname);

		loadSkData();
	}

}
