/*
 * Browses a tree of nodes fetched in one request. populateList builds a NodeListAdapter at level
 * STARTINDEX, and row taps move down one level at a time. currentIndex is the shown level and
 * currentNode its code prefix. navStack holds the prefixes of the levels above, so onBackPressed
 * steps up until the start level and then finishes. A search box filters the adapter's nodes by
 * name.
 */
package net.synero.shzh.shjj;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Stack;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class SHJJActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView noDataView;
	
	private ListView listView;
	
	private EditText searchEdit;
	
	private int startIndex;
	
	int currentIndex;
	String currentNode;
	
	private String appUrl;
	
	NodeListAdapter adapter;
	
	/**
	 * Pushed on each descent and popped on each step back.
	 */
	Stack navStack = new Stack();
	
	private TextWatcher searchWatcher = new TextWatcher() {
		public final void afterTextChanged(Editable s) {
			// The adapter exists only after the first successful load, so text typed before then
			// is not filtered.
			if (adapter != null) {
				Filter filter = adapter.getFilter();
				filter.filter(s);
			}
		}
		
		public final void beforeTextChanged(CharSequence s, int start, int before, int after) {
		}
		
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView parent, View view, int position, long id) {
			JSONObject data = (JSONObject)view.getTag();
			int count = data.optInt("NUM", 0);
			// A node with NUM not 0 is treated as a branch and opened as a lower level; one with 0
			// opens its detail screen.
			if (count != 0) {
				// descend one level, remembering the current node for back navigation
				currentIndex = data.optInt("JISHU", 0) + 1;
				// The lower level shows the nodes whose ADCD starts with the clicked node's NODE
				// value.
				String nodeCode = data.optString("NODE", "");
				navStack.push(currentNode);
				// Called after the push, so the stack is non-empty and the home button is shown.
				updateNavButtons();
				
				currentNode = nodeCode;
				adapter.showLevelByCode(currentIndex, nodeCode);
				adapter.notifyDataSetChanged();
			} else {
				adapter.openDetail(data);
			}
		}
	};
	
	final void loadData() {
		// @type@ in the template becomes sh and @id@ is removed, leaving no id in the request URL.
		String url = appUrl.replace("@type@", "sh").replace("@id@", "");
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;
			
			public final void onStart() {
				this.progressDialog = SHJJActivity.this.createLoadingDialog();
				this.progressDialog.show();
			}
			
			public final void onProgress(Object... progress) {
			}
			
			public final Object runInBackground(Object... params) {
				String url2 = (String)params[0];
				return JsonRequestTask.parseResponse(SHJJActivity.this, url2);
			}
			
			public final void onResult(Object result) {
				// Element 0 is the status; on "success" element 1 is the JSON body, otherwise it
				// is the message shown in the retry alert.
				String[] report = (String[])result;
				this.progressDialog.dismiss();
				if (report[0].equals("success")) {
					JSONObject jsonReport;
					try {
						jsonReport = new JSONObject(report[1]);
					} catch (Exception e) {
						// A parse failure still builds the list from an empty object, which gives
						// start index 0 and an empty list, behind a retry alert.
						jsonReport = new JSONObject();
						showAlert(SHJJActivity.this.getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								loadData();
							}
						}).show();
					}
					
					populateList(jsonReport);
					
				} else {
					// Pressing the alert's button runs loadData again.
					showAlert(report[1], new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					}).show();
				}
			}
		}).execute(new String[] { url });
	}
	
	final void updateNavButtons() {
		// Below the start level, the setting button becomes a home button and the back button
		// reads back; at the start level, the back button reads mainString and the home button is
		// hidden.
		if (navStack.size() > 0) {
			settingButton.setText("");
			showSettingButton();
			settingButton.setBackgroundResource(R.drawable.btn_home);
			backButton.setText(R.string.back);
		} else {
			backButton.setText(R.string.mainString);
			settingButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onOpen() {
	}
	
	protected final void populateList(JSONObject jo) {
		// An absent STARTINDEX gives level 0, and each load resets the level and node to that
		// start.
		startIndex = jo.optInt("STARTINDEX", 0);
		currentIndex = startIndex;
		currentNode = "";
		
		JSONArray listItems = jo.has("LIST") ? jo.optJSONArray("LIST") : new JSONArray();
		// Detail requests use shone in place of @type@.
		adapter = new NodeListAdapter(this, listItems, startIndex, appInfo, appUrl.replace("@type@", "shone"));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public final void onClose() {
	}
	
	@Override
	public final void onShow() {
		setContentView(R.layout.shjj);
		searchEdit = (EditText)findViewById(R.id.gq_edit_seach);
		listView = (ListView)findViewById(R.id.list);
		noDataView = (TextView)findViewById(R.id.tvNoData);
	}
	
	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		
		backButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		
		appUrl = appInfo.optString("APPURL");
		
		searchEdit.addTextChangedListener(searchWatcher);
		
		loadData();
	}
	
	@Override
	public void onBackPressed() {
		// Leaves the screen only at the start level or before any data has loaded.
		if (adapter != null && currentIndex != startIndex) {
			// go back up one level
			currentIndex--;
			currentNode = (String)navStack.pop();
			updateNavButtons();
			// An empty node code marks the top level, which showLevel shows without a prefix.
			if (!currentNode.equals("")) {
				adapter.showLevelByCode(currentIndex, currentNode);
			} else {
				adapter.showLevel(currentIndex);
			}
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The home button finishes at once from any depth, while ibBack steps up one level
			// through onBackPressed.
			case R.id.ibSetting:
				finish();
				break;
			case R.id.ibBack:
				onBackPressed();
				break;
		}
	}
}
