/*
 * Lets the user pick, add or delete a name from a server-side list of names and returns the chosen
 * name as the activity result. onOpen reads the list, add and delete URLs from the app's extension
 * JSON. onHide sets the title and the save button and loads the list in the background; text typed
 * into the name field filters the adapter as it changes. Saving posts the typed name and then
 * finishes; deleting posts to the delete URL and drops the name from the list on success.
 */
package net.synero.shzh.xqcheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BwqActivity extends BaseActivity {

	private String listUrl = "";
	String addUrl = "";
	private String deleteUrl = "";
	EditText nameEdit;
	ListView listView;
	private TextView countText;
	BwqListAdapter adapter;
	/**
	 * Refilters the list on each keystroke; before the list has loaded the adapter is null and
	 * typing does nothing.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (adapter != null) {
				adapter.filter(s.toString());
			}
		}
	};

	@Override
	public final void onOpen() {
		// Throws if "APPEXT" is missing; a missing URL key gives an empty string.
		JSONObject extInfo = appInfo.optJSONObject("APPEXT");
		listUrl = extInfo.optString("BWQ_LIST", "");
		addUrl = extInfo.optString("BWQ_ADD", "");
		deleteUrl = extInfo.optString("BWQ_DELETE", "");
	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		// 加载布局
		setContentView(R.layout.xq_bwq);

		nameEdit = (EditText) findViewById(R.id.xq_bwq_name);
		nameEdit.addTextChangedListener(watcher);
		countText = (TextView) findViewById(R.id.xq_bwq_text);
		listView = (ListView) findViewById(R.id.xq_bwq_list);
		// Stays hidden until the list request succeeds.
		listView.setVisibility(View.GONE);
		// 设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row view carries its JSON item as its tag; tapping a row returns that
				// item's NAME and closes the screen.
				JSONObject info = (JSONObject) view.getTag();
				setResult(RESULT_OK, getIntent().putExtra("BWQ_NAME", info.optString("NAME")));
				finish();
			}
		});
	}

	@Override
	public final void onHide() {
		String title = getString(R.string.tz_bwq);
		// Titles longer than 9 characters are split after the sixth: a 10-character title gives 6
		// characters, a line break and 4.
		setTitle2(title.length() > 9 ? (title.substring(0, 6) + "\n" + title.substring(6)) : title);
		showBackButton();
		showSettingButton();
		settingButton.setText("保存");
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nameEdit.getText().toString().trim().length() == 0) {
					showError("您还未输入包围圈名称");
				} else {
					request(0, nameEdit.getText().toString().trim(), addUrl);
				}
			}
		});

		// Shows a count of 0 until the list arrives; on a failed load it stays at 0 and the list
		// stays hidden.
		showCount(0);

		new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... url) {
				return JsonRequestTask.parseResponse(BwqActivity.this, (String) url[0]);
			}

			@Override
			public void onResult(Object result) {
				String[] jTaskResult = (String[]) result;
				progressDialog.dismiss();
				if (jTaskResult[0].equals("success")) {
					JSONArray array = new JSONArray();
					// Text that is not a JSON array leaves the empty array, so the list shows no
					// rows and the count reads 0.
					try {
						array = new JSONArray(jTaskResult[1]);
					} catch (Exception e) {
					}
					adapter = new BwqListAdapter(BwqActivity.this, array);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					showCount(array.length());
				}
			}

			@Override
			public void onProgress(Object... values) {
			}
		}).execute(listUrl);
	}

	/**
	 * type 0 saves name to url; type 1 deletes through url, which already holds the item id.
	 */
	final void request(final int type, final String name, final String url) {
		new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createProgressDialog(type == 0 ? "数据在保存中..." : "数据在删除中...");
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				String[] result = new String[2];
				try {
					Map content = new HashMap();
					// A delete posts an empty form; only a save sends the name.
					if (type == 0) {
						content.put("name", name);
					}
					String response = HttpUtils.postForm(url, content);
					JSONObject jo = new JSONObject(response);

					// A reply without STATU or RESULT throws, and the message of that exception is
					// then shown as an error.
					result[0] = jo.getString("STATU");
					result[1] = jo.getString("RESULT");
				} catch (Exception e) {
					e.printStackTrace();
					result[0] = "error";
					result[1] = e.getMessage();
				}
				return result;
			}

			@Override
			public void onResult(Object result) {
				String[] jTaskResult = (String[]) result;
				progressDialog.dismiss();
				// On failure a toast is shown; a failed save still returns the name as the result,
				// while a failed delete keeps the name in the list.
				if (!jTaskResult[0].equals("success")) {
					Toast.makeText(BwqActivity.this, jTaskResult[1], Toast.LENGTH_SHORT).show();
				}
				if (type == 0) {
					setResult(RESULT_OK, getIntent().putExtra("BWQ_NAME", name));
					finish();
				} else if (jTaskResult[0].equals("success")) {
					// After a delete the name is dropped from the adapter, the current filter
					// text is applied again and the count label shows the names left.
					adapter.excludeAndFilter(nameEdit.getText().toString().trim(), name);
					// Uses the size of the source after the delete, not the number of rows the
					// filter shows.
					showCount(adapter.source.length());
				}
			}

			@Override
			public void onProgress(Object... values) {
			}
		}).execute(url);
	}

	public final void showError(String msg) {
		new AlertDialog.Builder(this).setTitle(R.string.tishi).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Shows how many names the list holds, e.g. "已有名称（3个）" for 3.
	 */
	public final void showCount(int count) {
		countText.setText("已有名称（" + count + "个）");
	}

	public final void deleteItem(final JSONObject jsonObj) {
		// The item's ID replaces the "@id@" placeholder in the delete URL; a missing ID gives an
		// empty string there.
		request(1, jsonObj.optString("NAME", ""), deleteUrl.replace("@id@", jsonObj.optString("ID", "")));
	}
}
