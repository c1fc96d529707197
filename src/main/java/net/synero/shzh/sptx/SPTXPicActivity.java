/*
 * Shows images for one station, chosen by a type picked from a list that is fetched at startup.
 * onShow keeps the launching intent, and onHide reads the station name, code and URL templates
 * from it before calling loadSptxList. That call fills the inherited names and urls arrays, shows
 * them in the type popup and selects the first type. Each selection goes through dismissPopup,
 * which builds the image URL and calls loadImages.
 */
package net.synero.shzh.sptx;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.adapter.OptionListAdapter;
import net.synero.shzh.common.pic.PicActivity;
import net.synero.shzh.common.pic.PlaybackController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPTXPicActivity extends PicActivity {
	private Intent intent;
	private String sptxUrl, sptxListUrl;

	@Override
	public void onClose() {
		View mainView = this.getWindow().getDecorView();
		// A new controller over the window's root view is made here only to clear the playback
		// cache when the screen closes.
		playback = new PlaybackController(this, mainView, -1, false);
		playback.clearCache();
	};

	@Override
	protected void dismissPopup(int arg) {
		super.dismissPopup(arg);
		// The inherited date field gets the image URL: @type@ becomes the chosen type's value and
		// @stcd@ the station code from the intent, so arg 0 uses urls[0].
		date = sptxUrl.replace("@type@", this.urls[arg]).replace("@stcd@",
				intent.getStringExtra("stcd"));
		this.index = arg;
		loadImages();
	}

	@Override
	public void onShow() {
		super.onShow();
		intent = this.getIntent();
	}

	@Override
	public void onHide() {
		setTitle2(intent.getStringExtra("stnm"));
		showBackButton();

		sptxUrl = intent.getStringExtra("sptx");
		sptxListUrl = intent.getStringExtra("sptx_list");

		settingButton.setOnClickListener(pickerClickListener);
		loadSptxList();
	}

	private View.OnClickListener pickerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the setting button opens the type list below it, unless the list is already
			// showing.
			if (!popupWindow.isShowing())
				popupWindow.showAsDropDown(settingButton);
		}
	};

	// 获得类型列表
	final void loadSptxList() {
		new JsonRequestTask().setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... progress) {
			}

			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(SPTXPicActivity.this, url);
			}

			@Override
			public void onResult(Object result) {
				String[] resultArr = (String[]) result;
				progressDialog.dismiss();

				if (resultArr[0].equals("success")) {
					try {
						JSONArray ary = new JSONArray(resultArr[1]);
						int length = ary.length();
						// names and urls are rebuilt together, so index i in each refers to the
						// same NAME/VALUE pair of the response.
						names = new String[length];
						urls = new String[length];
						JSONObject item;
						for (int i = 0; i < length; i++) {
							item = ary.optJSONObject(i);
							names[i] = item.optString("NAME");
							urls[i] = item.optString("VALUE");
						}
						OptionListAdapter adapter = new OptionListAdapter(
								SPTXPicActivity.this, names, urls);
						showTypePopup(adapter);
						
						// load default type
						if (ary.length() > 0) {
							// When the list is empty this is skipped, so no type is selected and
							// no images load.
							dismissPopup(0);
						}

					} catch (JSONException e) {
						// A parse failure and a failed request both show an alert whose button
						// calls loadSptxList again.
						showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loadSptxList();
									}
								}).show();
					}

				} else {
					showAlert(resultArr[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadSptxList();
						}
					}).show();
				}
			}
		}).execute(sptxListUrl);
	}
}
