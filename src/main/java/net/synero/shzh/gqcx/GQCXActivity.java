/*
 * Loads a JSON array from the app's APPURL and lists it through a GqItemAdapter built with the
 * COLUMNS string from the app's extension settings; search text goes to the adapter's filter.
 * Tapping a row starts GQDetailActivity with this screen's extras, the id and name held in the row
 * view's tags, and the first APPNODE entry. The home button finishes this screen and brings
 * MainActivity forward.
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

/**
 * Generic engineering list. The three columns (title key, then two value keys) come from
 * APPEXT.COLUMNS as "titleKey,key1,key2"; typing filters on the title, and a row opens
 * GQDetailActivity.
 */
public class GQCXActivity extends BaseActivity {

	/**
	 * Stays null until a success response arrives, which the text watcher checks for.
	 */
	GqItemAdapter adapter;
	ListView listView;
	private EditText searchInput;
	private String url;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(GQCXActivity.this, GQDetailActivity.class);
			// Extras of the launching intent are copied first, so the ones put below override keys
			// of the same name.
			intent.putExtras(getIntent());
			// The id and name come from the view tags R.id.value and R.id.name, which each row
			// view must carry as strings or the cast fails.
			intent.putExtra("id", (String) view.getTag(R.id.value));
			intent.putExtra("app", appInfo.optJSONArray("APPNODE").optJSONObject(0).toString());
			intent.putExtra("gqname", (String) view.getTag(R.id.name));
			startActivity(intent);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (adapter != null)
				adapter.getFilter().filter(s);
		}
	};

	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(GQCXActivity.this, MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity is brought forward and the activities above
			// it are removed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			GQCXActivity.this.startActivity(intent);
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
		searchInput = (EditText) findViewById(R.id.gq_edit_seach);
	}

	final void loadData() {
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... p) {
				return JsonRequestTask.parseResponse(GQCXActivity.this, ((String[]) p)[0]);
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
				// Dismissed first, so the dialog closes whatever the outcome.
				dialog.dismiss();
				if (results[0].equals("success")) {
					JSONArray rows;
					try {
						rows = new JSONArray(results[1]);
					} catch (Exception e) {
						// On a bad body the list gets an empty array, so old rows disappear while
						// the alert offers a reload.
						rows = new JSONArray();
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData();
							}
						}).show();
					}
					adapter = new GqItemAdapter(GQCXActivity.this, rows,
							getAppExt().optString("COLUMNS"));
					listView.setAdapter(adapter);
				} else {
					// A failed request shows the second element as the message, with a retry
					// button.
					showAlert(results[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData();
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
		listView.setOnItemClickListener(itemClickListener);
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setHint(R.string.searchbybsnm);

		// Stored before loadData, which passes it to the task; each retry reuses it.
		url = appInfo.optString("APPURL");

		loadData();
	}

}
