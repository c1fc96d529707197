/*
 * Loads records from the appInfo URL into a TableFixHeaders view with three header labels, and
 * opens GQDetailActivity when a row is tapped. onShow inflates the layout and finds the table.
 * onHide sets the title and the back button, stores the URL and calls loadTable. loadTable fetches
 * through JsonRequestTask while a loading dialog is shown. Whatever the outcome, it then builds a
 * GqAltTableAdapter: with the parsed array on success, or with an empty array after a parse error,
 * a "nodata" status or another failure. The error alerts offer a retry that calls loadTable again,
 * plus a cancel button.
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

public class HTActivity extends BaseActivity {

	TableFixHeaders table;
	private String url;

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {
	}

	final void loadTable() {
		String url = this.url;
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... p) {
				String url = ((String[]) p)[0];
				return JsonRequestTask.parseResponse(HTActivity.this, url);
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
				// Starts as an empty array, so the adapter built below always receives an array,
				// even when the status is not success or parsing fails.
				JSONArray nodeNumbers = new JSONArray();

				if (results[0].equals("success")) {
					try {
						nodeNumbers = new JSONArray(results[1]);
					} catch (Exception e) {
						nodeNumbers = new JSONArray();
						AlertDialog ad = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadTable();
									}
								});
						// A second button lets the user close the alert without retrying.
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
					// A "nodata" status is only informational. This dialog has no buttons and is
					// closed by the delayed runnable below.
					CharSequence msg = getString(R.string.qxdw_nodata);
					final AlertDialog dialog = new AlertDialog.Builder(HTActivity.this)
							.create();
					dialog.setTitle(R.string.tishi);
					dialog.setMessage(msg);
					dialog.show();
					// 4秒后自动关闭提示框
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Dismissing is skipped if the activity was destroyed during the four
							// seconds.
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4 * 1000);
				} else {
					// For any status other than "success" or "nodata", results[1] is shown as the
					// alert message.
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

				// These header labels are handed to the adapter together with the data.
				ArrayList<String> set = new ArrayList<String>();
				set.add("海堤名称");
				set.add("海堤（段）类型");
				set.add("海堤（段）长度");

				GqAltTableAdapter adapter = new GqAltTableAdapter(
						HTActivity.this, (JSONArray) nodeNumbers, set);

				// A row click passes that row's JSON. ENNMCD becomes the detail "id" and ENNM the
				// displayed "gqname", each defaulting to an empty string.
				adapter.setRowClickListener(new AltRowClickListener() {
					public void onRowClick(JSONObject data) {
						Intent intent = new Intent(HTActivity.this,
								GQDetailActivity.class);
						intent.putExtras(getIntent());
						intent.putExtra("id", data.optString("ENNMCD", ""));
						intent.putExtra("app", appInfo
								.optJSONArray("APPNODE")
								.optJSONObject(0).toString());
						intent.putExtra("gqname", data.optString("ENNM", ""));
						startActivity(intent);
					}
				});

				table.setAdapter(adapter);
				// The pressed and normal row drawables are set after the adapter is attached.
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

		// loadTable's result writes to the table found in onShow, so onShow has to run before
		// this.
		url = appInfo.optString("APPURL");

		loadTable();
	}
}
