/*
 * Fetches a JSON array from the APPURL in appInfo and shows it in a fixed-header table whose five
 * labels describe sluice gates; tapping a row opens GQDetailActivity for that record. onShow
 * inflates the layout and finds the table, while onHide sets the title, reads the URL and calls
 * loadData, so onShow has to run before a load can finish. loadData shows a loading dialog,
 * fetches in the background, then fills the table or shows an alert whose confirm button calls
 * loadData again.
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

public class SZActivity extends BaseActivity {

	/**
	 * Set from APPURL in onHide; loadData reads it on each call, including retries.
	 */
	private String appUrl;

	TableFixHeaders table;

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.gq_shuizha_main_layout);
		// onResult sets the adapter on this table, so it must be found before any load completes.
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
	 * 加载水闸信息
	 */
	void loadData() {
		String appUrl = this.appUrl;
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				// onResult reads this as a String array: index 0 a status (success, nodata or
				// anything else), index 1 the JSON text or an error message.
				return JsonRequestTask.parseResponse(SZActivity.this, url);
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
				String[] res = (String[]) result;
				dialog.dismiss();
				// Stays empty on every path except a successful parse, so the table below is still
				// rebuilt, with zero rows, after any failure.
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
							SZActivity.this);
					builder1.setTitle(R.string.tishi);
					builder1.setMessage(getString(R.string.qxdw_nodata));

					final AlertDialog dialog = builder1.create();

					dialog.show();
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						public void run() {
							// The runnable fires 4000 ms later and may outlive the activity, so
							// the dismiss is skipped once the activity is destroyed.
							if (!isDestroyed()) dialog.dismiss();
						}
					};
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
				// 填充水闸表格数据
				ArrayList fristColumn = new ArrayList<String>();
				// Five header labels, passed with the data to the table adapter.
				fristColumn.add("水闸编号");
				fristColumn.add("水闸名称");
				fristColumn.add("设计过闸流量");
				fristColumn.add("闸孔数");
				fristColumn.add("闸孔宽度");

				EnterpriseTableAdapter adapter = new EnterpriseTableAdapter(
						SZActivity.this, data2, fristColumn);
				// 点击List后跳转到水闸详细页面
				adapter.setListener(new EnterpriseClickListener() {
					public void onRowClick(JSONObject row) {

						Intent intent = new Intent(SZActivity.this,
								GQDetailActivity.class);
						// Copies every extra of the launching intent first, so the id, app and
						// gqname put after it win over any same-named keys.
						intent.putExtras(getIntent());
						intent.putExtra("id",
								row.optString("ENNMCD", ""));
						// Needs an APPNODE array in appInfo whose first element is a JSON object;
						// its string form is passed on.
						intent.putExtra("app", appInfo.optJSONArray("APPNODE")
								.optJSONObject(0).toString());
						intent.putExtra("gqname",
								row.optString("ENNM", ""));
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
