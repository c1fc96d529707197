/*
 * Loads a JSON array of flood dikes from appInfo's APPURL on a background task and shows them in a
 * TableFixHeaders grid under two column titles; tapping a row starts GQDetailActivity. onShow
 * inflates the layout and binds table, then onHide sets the title, copies APPURL into url and
 * calls loadTable. Whatever the status, onResult ends by installing a GqTableAdapter, over an
 * empty array when nothing parsed. Errors and parse failures show an alert whose button reruns
 * loadTable.
 */
package net.synero.shzh.gqcx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flood-dike table with a fixed header row and first column. Each row opens GQDetailActivity
 * using the row's "ID" and "DKNM" values.
 */
public class FHDActivity extends BaseActivity {

	/**
	 * Assigned in onShow; onResult uses it, so onShow must have run first.
	 */
	TableFixHeaders table;
	/**
	 * Filled from APPURL in onHide; each loadTable call, including a retry, reads it.
	 */
	private String url;

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {
	}

	final void loadTable() {
		// Taken at call time and passed to execute at the end.
		String url = this.url;
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... p) {
				// Index 0 of the String[] that execute received.
				String url = ((String[]) p)[0];
				return JsonRequestTask.parseResponse(FHDActivity.this, url);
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
				String[] results = ((String[]) result);
				dialog.dismiss();
				// Remains empty on every path but a parsed success, so the old rows are always
				// replaced.
				JSONArray nodeNumbers = new JSONArray();

				if (results[0].equals("success")) {
					try {
						nodeNumbers = new JSONArray(results[1]);
					} catch (Exception e) {
						nodeNumbers = new JSONArray();
						// The rows stay empty here; the alert's button tries the whole load again.
						AlertDialog ad = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadTable();
									}
								});
						ad.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						ad.show();
					}

				} else if (results[0].equals("nodata")) {
					CharSequence msg = getString(R.string.qxdw_nodata);
					// nodata: a notice over the empty table, dismissed after 4000 ms if the
					// activity still exists.
					final AlertDialog dialog = new AlertDialog.Builder(FHDActivity.this)
							.create();
					dialog.setTitle(R.string.tishi);
					dialog.setMessage(msg);
					dialog.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4 * 1000);
				} else {
					// Other statuses carry their message in results[1]; the button retries.
					AlertDialog ad = showAlert(results[1],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadTable();
								}
							});
					ad.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					ad.show();
				}

				// Two column titles for the adapter.
				ArrayList<String> set = new ArrayList<String>();
				set.add("堤防名称");
				set.add("堤段长度");

				GqTableAdapter adapter = new GqTableAdapter(
						FHDActivity.this, (JSONArray) nodeNumbers, set);

				adapter.setRowClickListener(new RowClickListener2() {
					public void onRowClick(JSONObject data) {
						Intent intent = new Intent(FHDActivity.this,
								GQDetailActivity.class);
						// Launch extras are copied first so "id", "app" and "gqname" below
						// override any same-named ones.
						intent.putExtras(getIntent());
						intent.putExtra("id", data.optString("ID", ""));
						// appInfo's APPNODE array's first object, passed as JSON text.
						intent.putExtra("app", appInfo
								.optJSONArray("APPNODE")
								.optJSONObject(0).toString());
						intent.putExtra("gqname", data.optString("DKNM", ""));
						startActivity(intent);
					}
				});

				table.setAdapter(adapter);
				table.setRowFoucs(R.drawable.table_item_row_press,
						R.drawable.table_item_row_normal);
			}
		});
		task.execute(url);
	}

	@Override
	public void onShow() {
		setContentView(R.layout.gq_ht_main_layout);
		table = (TableFixHeaders) findViewById(R.id.table);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));

		showBackButton();

		url = appInfo.optString("APPURL");

		loadTable();
	}
}
