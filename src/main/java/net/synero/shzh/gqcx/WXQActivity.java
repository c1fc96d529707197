/*
 * Loads a JSON array from the APPURL in appInfo and shows it in a fixed-header table with four
 * labels describing danger zones; a tapped row opens GQDetailActivity keyed by its DACD. The table
 * is found in onShow, while onHide sets the title, reads the URL and calls loadData, so the table
 * must exist before a result arrives. loadData shows a loading dialog, fetches in the background,
 * then fills the table or shows an alert whose confirm button reruns loadData.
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

public class WXQActivity extends BaseActivity {

	/**
	 * Read by loadData on each call, so a retry uses the value set in onHide.
	 */
	private String appUrl;

	TableFixHeaders table;

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.gq_wxq_main_layout);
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
	 * 加载危险区信息
	 */
	void loadData() {
		String appUrl = this.appUrl;
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(WXQActivity.this, url);
			}

			@Override
			public void onProgress(Object... progress) {
			}

			@Override
			public void onStart() {
				// Created here and dismissed at the start of onResult, before any other result
				// handling.
				dialog = createLoadingDialog();
				dialog.show();
			}

			@Override
			public void onResult(Object result) {
				// res[0] is a status string and res[1] the payload: JSON text on success,
				// otherwise a message.
				String[] res = (String[]) result;
				dialog.dismiss();
				// Only a successful parse replaces this, so every other outcome rebuilds the table
				// with no rows.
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
										// A retry starts a fresh request, whose result builds a
										// new adapter and replaces the current one.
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
							WXQActivity.this);
					builder1.setTitle(R.string.tishi);
					builder1.setMessage(getString(R.string.qxdw_nodata));

					// Shadows the loading-dialog field; this one is the no-data notice that closes
					// itself.
					final AlertDialog dialog = builder1.create();

					dialog.show();
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					};
					// The notice closes after 4000 ms, unless the activity has been destroyed by
					// then.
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
				// 设置危险区表格数据
				ArrayList fristColumn = new ArrayList<String>();
				// Four header labels for the danger zone table.
				fristColumn.add("危险区代码");
				fristColumn.add("行政区划");
				fristColumn.add("区内人口(个)");
				fristColumn.add("区内房屋(间)");
				DistrictTableAdapter adapter = new DistrictTableAdapter(
						WXQActivity.this, data2, fristColumn);
				// 点击List后跳转到危险区详细页面
				adapter.setListener(new DistrictClickListener() {
					public void onRowClick(JSONObject row) {
						Intent intent = new Intent(WXQActivity.this,
								GQDetailActivity.class);
						// The launching intent's extras are copied first, so the keys added next
						// override any with the same name.
						intent.putExtras(getIntent());
						intent.putExtra("id", row.optString("DACD", ""));
						// Requires APPNODE in appInfo to be an array with a JSON object at index
						// 0.
						intent.putExtra("app", appInfo.optJSONArray("APPNODE")
								.optJSONObject(0).toString());
						intent.putExtra("gqname", row.optString("ADNM", ""));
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
