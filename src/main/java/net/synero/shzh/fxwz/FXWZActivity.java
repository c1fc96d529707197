/*
 * Shows a searchable list of records fetched as a JSON array and opens a detail screen for a
 * tapped row. onShow inflates the layout and finds the views, and onHide then uses them, so onShow
 * has to run first. onHide reads APPURL from appInfo, attaches the search watcher and calls
 * loadData. loadData fills the URL placeholders, fetches in the background and passes the parsed
 * array to showList, which builds a fresh FXWZAdapter and wires the click listener. Typed text
 * goes to the adapter's filter, and a tap starts GQDetailActivity for that row's record.
 */
package net.synero.shzh.fxwz;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.gqcx.GQDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FXWZActivity extends BaseActivity
{
	private ListView listView;
	String url;
	private EditText searchEdit;
	private TextView noDataView;
	FXWZAdapter adapter;

	/**
	 * Does nothing until showList has created an adapter.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if (adapter != null) {
				adapter.getFilter().filter(s);
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row's tag holds its JSONObject, set in FXWZAdapter.getView, so the record comes
			// from the tapped view rather than from position.
			JSONObject item = (JSONObject) view.getTag();
			String adcd = item.optString("ADCD", "");
			String gqname = item.optString("ADNM", "") + "详细信息";
			Intent intent = new Intent(FXWZActivity.this, GQDetailActivity.class);
			try {
				// Overwrites APPURL in the shared appInfo before it is serialized into the extra;
				// url still holds the template read in onHide, so repeated taps produce the same
				// value.
				appInfo.put("APPURL", url.replace("@type@", "fxone"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("app", appInfo.toString());
			intent.putExtra("id", adcd);
			intent.putExtra("gqname", gqname);
			startActivity(intent);
		}
	};

	@Override
	public final void onOpen()
	{
	}
	
	@Override
	public final void onClose()
	{
	}
	
	@Override
	public final void onShow()
	{
		setContentView(R.layout.fxwz);
		
		searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
		listView = (ListView) findViewById(R.id.list);
		noDataView = (TextView) findViewById(R.id.tvNoData);
	}
	
	@Override
	public final void onHide()
	{
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		// url keeps the @type@ and @id@ placeholders, and loadData and the click handler each fill
		// them in.
		url = appInfo.optString("APPURL");
		searchEdit.addTextChangedListener(textWatcher);
		loadData();
	}
	
	void loadData()
	{
		// Example: a template base?t=@type@&id=@id@ becomes base?t=fx&id= because the id slot is
		// left empty here.
		String myUrl = this.url.replace("@type@", "fx").replace("@id@", "");
		JsonRequestTask request = new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;
			
			public Object runInBackground(Object... params) {
				String[] data = (String[]) params;
				return JsonRequestTask.parseResponse(FXWZActivity.this, data[0]);
			}
			
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}
			
			public void onProgress(Object... params) {
			}
			
			// parts[0] is the status, and parts[1] is either the response body or the message to
			// show.
			public void onResult(Object result) {
				String[] parts = (String[]) result;
				progressDialog.dismiss();
				if (parts[0].equals("success")) {
					JSONArray list = null;
					try {
						list = new JSONArray(parts[1]);
					} catch (Exception e) {
						// On a parse failure the empty array is still shown, and the alert offers
						// a retry that runs loadData again.
						list = new JSONArray();
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								loadData();
							}
						}).show();
					}
					showList(list);
				}
				else {
					// Any non-success status shows parts[1] as the alert text, and confirming
					// repeats the whole request.
					showAlert(parts[1], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					}).show();
				}
			}
		});
		request.execute(myUrl);
	}
	
	protected final void showList(JSONArray list)
	{
		// Each load replaces the adapter, so the text watcher always filters the latest data.
		adapter = new FXWZAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
}
