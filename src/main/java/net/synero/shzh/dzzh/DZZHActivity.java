/*
 * Fetches a JSON array of disaster records from appInfo's APPURL on a background task and shows
 * them in a TableFixHeaders grid; tapping a row starts the detail screen with the row's fields as
 * extras. onShow inflates the layout and binds table, and onHide sets the title and starts
 * loadData, so table must be bound before any result arrives. Every result path installs an
 * adapter, with an empty array when nothing was parsed. A failed or unparsable load offers a retry
 * that runs loadData again.
 */
package net.synero.shzh.dzzh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地质灾害列表: the disasters of APPURL in a fixed-header table; a tapped row opens the detail
 * screen with the row's values.
 */
public class DZZHActivity extends BaseActivity {

	/** Row keys handed to the detail screen as string extras of the same names. */
	static final String[] DETAIL_KEYS = { "disid", "disnm", "adcd", "peoplenm", "peoplephone",
			"distype", "distm", "location", "lgtd", "lttd", "thrpopul", "thrprop", "thrhouse" };

	/**
	 * Bound in onShow; onResult dereferences it, so onShow must have run before a load finishes.
	 */
	TableFixHeaders table;

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.dzzh_main);
		table = (TableFixHeaders) findViewById(R.id.table);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		// Each call starts a fresh request, and its result replaces the table's adapter.
		loadData();
	}

	@Override
	public void onClose() {
	}

	void loadData() {
		new JsonRequestTask().setCallback(new TaskCallback() {
			// Kept in the callback so onResult can close the dialog that onStart opened.
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... params) {
				// params is the String[] given to execute, so index 0 is the APPURL text; the
				// returned array reaches onResult.
				return JsonRequestTask.parseResponse(DZZHActivity.this, ((String[]) params)[0]);
			}

			@Override
			public void onProgress(Object... progress) {
			}

			@Override
			public void onStart() {
				dialog = createLoadingDialog();
				dialog.show();
			}

			@Override
			public void onResult(Object result) {
				// res[0] is the status, res[1] the JSON text on success or the message otherwise.
				String[] res = (String[]) result;
				dialog.dismiss();
				// Starts empty so the table is still reset when parsing fails, when the status is
				// nodata, and when an error is shown.
				JSONArray rows = new JSONArray();
				if (res[0].equals("success")) {
					try {
						// If the constructor throws, rows keeps the empty array from above.
						rows = new JSONArray(res[1]);
					} catch (Exception e) {
						showRetry(getString(R.string.dataparseerror));
					}
				} else if (res[0].equals("nodata")) {
					final AlertDialog notice = new AlertDialog.Builder(DZZHActivity.this)
							.setTitle(R.string.tishi).setMessage(R.string.qxdw_nodata).create();
					notice.show();
					// The no-data notice closes itself after 4 seconds.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// Skips the dismiss if the activity was destroyed during the 4-second
							// wait.
							if (!isDestroyed()) notice.dismiss();
						}
					}, 4000);
				} else {
					showRetry(res[1]);
				}
				// Runs on all three paths, after any alert or notice has been shown.
				table.setAdapter(createAdapter(rows));
				table.setRowFoucs(R.drawable.table_item_row_press, R.drawable.table_item_row_normal);
			}
		}).execute(appInfo.optString("APPURL"));
	}

	/**
	 * The alert's button calls loadData again, so a retry repeats the whole request, dialog and
	 * adapter cycle; the cancel button only dismisses, leaving the table as it was set.
	 */
	final void showRetry(String message) {
		AlertDialog alert = showAlert(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loadData();
			}
		});
		alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/** The table of the rows; a tapped row opens DZZHDetailActivity. */
	protected BaseTableAdapter createAdapter(JSONArray rows) {
		// Passes six column titles along with the rows.
		DZZHTableAdapter adapter = new DZZHTableAdapter(this, rows, new ArrayList(Arrays.asList(
				"地区编码", "灾害名称", "发生时间", "死亡失踪人数", "直接经济损失", "住房倒损数")));
		adapter.setRowClickListener(new RowClickListener() {
			public void onRowClick(JSONObject row) {
				openDetail(DZZHDetailActivity.class, row);
			}
		});
		return adapter;
	}

	/**
	 * Each DETAIL_KEYS value is copied as a string, "" when the key is missing; e.g. a row
	 * {"disid":7} yields disid "7" and "" for the other twelve keys.
	 */
	protected final void openDetail(Class<?> detail, JSONObject row) {
		Intent intent = new Intent(this, detail);
		for (String key : DETAIL_KEYS) {
			intent.putExtra(key, row.optString(key, ""));
		}
		startActivity(intent);
	}
}
