/*
 * Loads a JSON array from the APPURL in appInfo and shows it in a fixed-header table with three
 * labels describing river basins; tapping a row opens GQDetailActivity with that row's CACD and
 * CANM. onShow inflates the layout and finds the table, while onHide sets the title, reads the URL
 * and calls loadData, so onShow must come first. loadData shows a loading dialog, runs the request
 * in the background, then fills the table or shows an alert offering a retry that calls loadData
 * again.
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

public class XLYActivity extends BaseActivity {

	/**
	 * Filled from APPURL in onHide and read by every loadData call, including retries.
	 */
	private String appUrl;

	TableFixHeaders table;

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.gq_xly_main_layout);
		// Used by onResult when it sets the adapter, so it has to be found before a load finishes.
		table = (TableFixHeaders) findViewById(R.id.table);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();

		appUrl = appInfo.optString("APPURL");

		loadData();
	}

	/**
	 * 加载河流信息
	 */
	void loadData() {
		String appUrl = this.appUrl;
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(XLYActivity.this, url);
			}

			@Override
			public void onProgress(Object... progress) {
			}

			@Override
			public void onStart() {
				// Shown for the whole request; onResult dismisses it before handling any status.
				dialog = createLoadingDialog();
				dialog.show();
			}

			@Override
			public void onResult(Object result) {
				// Index 0 holds the status and index 1 either the JSON text or the message to
				// show.
				String[] res = (String[]) result;
				dialog.dismiss();
				// Replaced only when parsing succeeds; on any other outcome the table still gets
				// an adapter, but with no rows.
				JSONArray data2 = new JSONArray();
				if (res[0].equals("success")) {
					try {
						data2 = new JSONArray(res[1]);
					} catch (Exception e) {
						data2 = new JSONArray();
						AlertDialog alert = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming reloads from scratch, and that result builds
										// a new adapter for the table.
										loadData();
									}
								});
						alert.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}

								});
						alert.show();
					}

				} else if (res[0].equals("nodata")) {

					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							XLYActivity.this);
					builder1.setTitle(R.string.tishi);
					builder1.setMessage(getString(R.string.qxdw_nodata));

					// A separate no-data notice, distinct from the loading dialog field it
					// shadows.
					final AlertDialog dialog = builder1.create();

					dialog.show();
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					};
					// The notice closes itself after 4000 ms, but not once the activity has been
					// destroyed.
					handler.postDelayed(runnable, 4000);
				} else {
					AlertDialog alert1 = showAlert(res[1], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					});
					alert1.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
					alert1.show();
				}
				// 填充河流表格的数据
				ArrayList fristColumn = new ArrayList<String>();
				// Three header labels for the river table.
				fristColumn.add("流域名称");
				fristColumn.add("上级流域");
				fristColumn.add("流域面积");
				RiverTableAdapter adapter = new RiverTableAdapter(
						XLYActivity.this, data2, fristColumn);
				// 点击list后跳转到 河流详细页面
				adapter.setListener(new RiverClickListener() {
					public void onRowClick(JSONObject row) {
						Intent intent = new Intent(XLYActivity.this,
								GQDetailActivity.class);
						// The extras copied here come first, so the id, app and gqname set after
						// them take precedence.
						intent.putExtras(getIntent());
						intent.putExtra("id", row.optString("CACD", ""));
						// appInfo must hold an APPNODE array whose first element is a JSON object.
						intent.putExtra("app", appInfo.optJSONArray("APPNODE")
								.optJSONObject(0).toString());
						intent.putExtra("gqname",
								row.optString("CANM", ""));
						startActivity(intent);
					}
				});
				table.setAdapter(adapter);
				table.setRowFoucs(R.drawable.table_item_row_press,
						R.drawable.table_item_row_normal);
			}

		}).execute(appUrl);
	}

	@Override
	public void onClose() {
	}
}
