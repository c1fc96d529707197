/*
 * Shows pictures for a "type" the user picks from a popup list. onHide sets up the header, keeps
 * the image URL template from the first APPNODE entry and starts loadTypes. loadTypes fetches a
 * JSON array of NAME/VALUE pairs in the background, fills the parallel names and urls arrays,
 * builds the popup and selects the first entry. dismissPopup puts the chosen VALUE into the
 * template, stores it in date and calls loadImages. On failure, an alert offers a retry that
 * repeats the whole type request.
 */
package net.synero.shzh.wxyt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class WXYTActivity extends PicActivity{
	private String urlTemplate;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is shown only if it is not already open, so a second tap while it is open
			// does nothing.
			if(!popupWindow.isShowing()){
				popupWindow.showAsDropDown(settingButton);
			}
		}
	};
	
	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		//back shown
		showBackButton();
		settingButton.setText(R.string.tuyuan);
		
		// Requires APPNODE with at least one object. Only the first entry's APPURL is used, and it
		// becomes the image template.
		JSONArray nodes = appInfo.optJSONArray("APPNODE");
		JSONObject node = nodes.optJSONObject(0);
		urlTemplate = node.optString("APPURL");
		
		settingButton.setOnClickListener(clickListener);
		
		// This runs last so urlTemplate and the button are ready before the first type is selected
		// automatically.
		loadTypes();
	}
	
	final void loadTypes(){
		// The list of types comes from the app's own APPURL, not from the node template kept
		// above.
		String url = appInfo.optString("APPURL");
		
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				// The dialog is created before the background work starts and dismissed first
				// thing in onResult, on success and on failure alike.
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				// The only parameter is the URL passed to execute below.
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(WXYTActivity.this, url);
			}

			@Override
			public void onProgress(Object... next) {}

			@Override
			public void onResult(Object result) {
				// results[0] is a status flag. results[1] is the JSON payload on "success" and the
				// message shown to the user otherwise.
				String[] results = (String[]) result;
				progressDialog.dismiss();
				
				if(results[0].equals("success")){
					try {
						JSONArray types = new JSONArray(results[1]);
						final int TYPE_COUNT = types.length();
						// Both arrays are replaced on every load and stay the same length, so
						// names[i] and urls[i] come from the same element.
						names = new String[TYPE_COUNT];
                        urls = new String[TYPE_COUNT];
						
						for(int i = 0 ;i < TYPE_COUNT; ++i){
							JSONObject type = types.optJSONObject(i);
							names[i] = type.optString("NAME");
							urls[i] = type.optString("VALUE");
						}
						
						OptionListAdapter typeListAdapter = new OptionListAdapter(WXYTActivity.this, names, urls);
						showTypePopup(typeListAdapter);
						
						// With an empty array no type is selected and no images load. Otherwise
						// dismissPopup(0) acts as if the user had picked the first entry.
						if(TYPE_COUNT > 0){
							dismissPopup(0);
						}
						
					} catch (JSONException e) {
						AlertDialog errorDialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadTypes();
							}
						});
						errorDialog.show();
					}
				}else{
					AlertDialog errorDialog = showAlert(results[1], new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadTypes();
						}
					});
					errorDialog.show();
				}
				
			}
		});
		task.execute(url);
	}
	
	@Override
	protected void dismissPopup(int index) {
		super.dismissPopup(index);
		// String.replace substitutes every occurrence. For example, a template "list?t=@type@"
		// with urls[index] "A1" gives "list?t=A1".
		date = urlTemplate.replace("@type@", urls[index]);
		this.index = index;
		loadImages();
	}
	
	@Override
	public void onClose() {
		View decorView = getWindow().getDecorView();
		int playPosition = readPlayPosition();
		boolean useCache = readUseCache();
		// Each onClose builds a new controller from the saved play position and cache flag.
		playback = new PlaybackController(this, decorView, playPosition, useCache);
		// When caching is off, any content already cached is discarded at once.
		if (!useCache) {
			playback.clearCache();
		}
	}
}
