/*
 * Shows an about screen whose product grid is filled from a JSON list fetched from the app's
 * APPURL. The base class runs onShow to bind views and then onHide, which sets the title,
 * description and click handling and calls downloadUpdate. downloadUpdate runs a JsonRequestTask
 * whose background step downloads every product image when the server's UPDATE value differs from
 * the cached one, reporting progress, and otherwise falls back to the cached about JSON. The
 * result step caches the JSON and hands its LIST to ProductAdapter, or shows an alert whose retry
 * button calls downloadUpdate again.
 */
package net.synero.shzh.about;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import net.synero.exview.gridview.CircleFlow;
import net.synero.exview.gridview.HGridView;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.FileChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
	private TextView descText;
	HGridView productGrid;
	CircleFlow menuFlow;

	final void downloadUpdate() {
		String infoUrl = appInfo.optString("APPURL", "");
		// 请求应用介绍信息
		String imageDir = ShzhCommon.getNetImageDir(AboutActivity.this) + "/";
		// Declared final so the anonymous callback can publish progress through this same task.
		final JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {

				// onResult treats postResult[0] equal to "success" as success and postResult[1] as
				// the JSON body or error message; params[0] is infoUrl and params[1] is imageDir,
				// which ends in "/".
				String[] postResult = JsonRequestTask.parseResponse(
						AboutActivity.this, (String) params[0]);
				try {
					JSONObject json = new JSONObject(postResult[1]);
					String 最新更新 = json.optString("UPDATE", "");
					String 本地更新 = ShzhCommon.getAboutInfo(AboutActivity.this)
							.optString("UPDATE", "");
					// Images are downloaded only when no UPDATE is cached or it differs: cached ""
					// or "3" against server "4" downloads, while "4" against "4" skips to the
					// cache fallback below.
					if (本地更新.equals("") || !最新更新.equals(本地更新)) {
						JSONArray list = json.getJSONArray("LIST");
						// 所有图片url
						int min = 0;
						int max = list.length();
						// 999 tells onProgress to replace the spinner with a horizontal bar whose
						// maximum is the list size.
						task.publish(new Integer[] { 999, max }); // 进度框重置
						for (int i = min; i < max; i++) {
							JSONObject obj = list.optJSONObject(i);
							String imgUrl = obj.optString("IMGURL");
							// This is the same directory-plus-file-name path that
							// ProductAdapter.getView reads the image back from.
							String imagePath = (String) params[1]
									+ FileChecker.getFileName(imgUrl);
							FileChecker.downloadFile(imagePath, imgUrl, true);
							task.publish(new Integer[] { i });
						}
						return postResult;
					}
				} catch (JSONException e) {
				}

				// Reached when UPDATE is unchanged, the body is not JSON, or it lacks LIST; a
				// non-empty cache turns the result into a success so the grid still shows.
				JSONObject oldCache = ShzhCommon.getAboutInfo(AboutActivity.this);
				if (oldCache.length() != 0) {
					postResult[0] = "success";
					postResult[1] = oldCache.toString();
				}
				return postResult;
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object resultObj) {
				String errMsg;
				String[] array = (String[]) resultObj;
				String success = array[0];

				progressDialog.dismiss();
				JSONObject json;
				if (success.equals("success")) {
					try {
						json = new JSONObject(array[1]);
						// Stored only after parsing succeeds, so the next run compares against
						// this response's UPDATE.
						ShzhCommon.setAboutInfo(AboutActivity.this, array[1]);
					} catch (JSONException e) {
						// An empty object yields a null LIST, which ProductAdapter.getCount treats
						// as zero items.
						json = new JSONObject();
					}
					ProductAdapter adapter = new ProductAdapter(
							AboutActivity.this, json.optJSONArray("LIST"));

					productGrid.setGridAdapter(adapter);
					productGrid.setCircleFlow(menuFlow);
				} else {
					errMsg = array[1];
					// showAlert puts this listener on the negative button, so that button retries,
					// while the positive button finishes the activity.
					AlertDialog alert = showAlert(errMsg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									downloadUpdate();
								}
							});
					alert.show();
				}
			}

			@Override
			public void onProgress(Object... values) {
				Integer[] nums = (Integer[]) values;
				if (nums[0] == 999) {
					// 重置进度框
					progressDialog.dismiss();
					progressDialog = createLoadingDialog();
					progressDialog.setMax(nums[1]);
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.show();
				} else {
					// Receives the zero-based index of the image just downloaded, so the bar ends
					// at max minus one.
					progressDialog.setProgress(nums[0]);
				}
			}
		});

		// These arrive in runInBackground as params[0] and params[1].
		task.execute(infoUrl, imageDir);
	}

	@Override
	public final void onShow() {
		// BaseActivity.onCreate calls this before the custom title and buttons exist, so only
		// views are bound here.
		setContentView(R.layout.about);
		descText = (TextView) findViewById(R.id.tvDesc);
		productGrid = (HGridView) findViewById(R.id.gvProduct);
		menuFlow = (CircleFlow) findViewById(R.id.menu_circle);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();

		descText.setText(getString(R.string.aboutDesc, "2.2"));
		// Pages hold one row of two products; menuFlow is attached once the adapter arrives.
		productGrid.rowNum = 1;
		productGrid.colNum = 2;
		productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// The tag is the item JSON set by ProductAdapter.getView; a missing NETURL opens
				// nothing.
				JSONObject obj = (JSONObject) paramView.getTag();
				String url = obj.optString("NETURL", "");
				if (url.length() == 0) {
					return;
				}
				Uri netUrl = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, netUrl);
				startActivity(it);
			}
		});

		downloadUpdate();

	}

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

}
