/*
 * Requests a JSON array of rescue teams from appInfo's APPURL on a background task and shows it in
 * a TableFixHeaders grid; a row tap starts QXDWDetailActivity with this screen's launch extras
 * plus the team's values. onShow inflates the layout and binds table, and onHide sets the title
 * and calls loadData, so the table is in place before a result comes back. All result paths
 * install a QXDWTableAdapter, over an empty array unless the success text parsed. Failures offer
 * showRetry, which calls loadData again.
 */
package net.synero.shzh.qxdw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.Arrays;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抢险队伍: the rescue teams of APPURL in a fixed-header table; a tapped row opens
 * QXDWDetailActivity with the team's values.
 */
public class QXDWActivity extends BaseActivity {

	/** Row keys handed to the detail screen as string extras of the same names. */
	static final String[] DETAIL_KEYS = { "forceid", "name", "categoryid", "adcd", "location",
			"lgtd", "lttd", "authorizedstrength", "strength", "specialty", "property", "organid",
			"personincharge" };

	/**
	 * Bound in onShow; the result callback sets its adapter.
	 */
	TableFixHeaders table;

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.qxdw_main);
		table = (TableFixHeaders) findViewById(R.id.table);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		// Each call issues a new request whose result replaces the adapter.
		loadData();
	}

	@Override
	public void onClose() {
	}

	void loadData() {
		new JsonRequestTask().setCallback(new TaskCallback() {
			// Opened in onStart and closed first thing in onResult.
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... params) {
				// params[0] is the APPURL string passed to execute.
				return JsonRequestTask.parseResponse(QXDWActivity.this, ((String[]) params)[0]);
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
				// Left empty on the nodata, error and parse-failure paths, so the table is cleared
				// there.
				JSONArray rows = new JSONArray();
				if (res[0].equals("success")) {
					try {
						// A throwing constructor leaves rows as the empty array.
						rows = new JSONArray(res[1]);
					} catch (Exception e) {
						showRetry(getString(R.string.dataparseerror));
					}
				} else if (res[0].equals("nodata")) {
					final AlertDialog notice = new AlertDialog.Builder(QXDWActivity.this)
							.setTitle(R.string.tishi).setMessage(R.string.qxdw_nodata).create();
					notice.show();
					// The no-data notice closes itself after 4 seconds.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// Skips the dismiss when the activity was destroyed during the 4
							// seconds.
							if (!isDestroyed()) notice.dismiss();
						}
					}, 4000);
				} else {
					showRetry(res[1]);
				}
				// Six column titles along with the rows.
				QXDWTableAdapter adapter = new QXDWTableAdapter(QXDWActivity.this, rows,
						new ArrayList(Arrays.asList("队伍编号", "队伍名称", "所在地", "现有人数",
								"现有资产总值(万元)", "负责人")));
				adapter.setRowClickListener(new RowClickListener() {
					public void onRowClick(JSONObject row) {
						Intent intent = new Intent(QXDWActivity.this, QXDWDetailActivity.class);
						// The detail screen takes its title bar from the forwarded "app".
						intent.putExtras(getIntent());
						// name goes out both as "title" and, through DETAIL_KEYS, under its own
						// key.
						intent.putExtra("title", row.optString("name", ""));
						// Missing keys become ""; e.g. a row {"forceid":3,"name":"A"} sends
						// forceid "3", name "A" and "" for the other eleven.
						for (String key : DETAIL_KEYS) {
							intent.putExtra(key, row.optString(key, ""));
						}
						startActivity(intent);
					}
				});
				table.setAdapter(adapter);
				table.setRowFoucs(R.drawable.table_item_row_press, R.drawable.table_item_row_normal);
			}
		}).execute(appInfo.optString("APPURL"));
	}

	/**
	 * The alert's button reruns loadData; the cancel button only dismisses, leaving the current
	 * table.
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
}
