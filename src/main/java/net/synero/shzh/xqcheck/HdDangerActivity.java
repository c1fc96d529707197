/*
 * Lets the user enter or view one record made of a name, a measure text, a coordinate string and a
 * media attachment for obstruction and silting. onShow binds the views. onHide then sets the title
 * and edit state from type and, unless type is 0, calls loadData. loadData reads the record
 * remotely or from the local xq_hd_danger_info table according to dataType. The locate button
 * fills jwdView through onLocationChanged, the attachment view round-trips through
 * MediaDetailActivity into its tag, and canSubmit guards fillParams.
 */
package net.synero.shzh.xqcheck;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.xqcheck.db.UploadTable;
import net.synero.util.NumberFormatUtils;

import org.json.JSONObject;

/**
 * 河道隐患信息的录入和查看
 */
public class HdDangerActivity extends BaseDangerActivity implements
		View.OnClickListener, AMapLocationListener {

	/**
	 * Views are assigned in onShow; zayjqkView's tag holds the attachment map read by canSubmit
	 * and fillParams.
	 */
	EditText rvnmView;
	EditText measureView;
	TextView zayjqkView;
	TextView jwdView;

	/**
	 * Stays null until a location request is made, which onDestroy checks.
	 */
	private LocationManagerProxy locationManager;

	/**
	 * Confirming the alert calls loadData again.
	 */
	final void showRetryDialog(final String text) {
		showAlert(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loadData();
			}
		}).show();
	}

	final void loadData() {
		// Once the placeholder is replaced, repeated calls leave the address unchanged.
		detail = detail.replace("@id@", id + "");
		// dataType 0 uses the remote request; other values read the local row.
		if (this.dataType == 0) {
			JsonRequestTask hdTask = new JsonRequestTask()
					.setCallback(new TaskCallback() {
						ProgressDialog mpDialog;

						@Override
						public void onProgress(Object... values) {

						}

						@Override
						public Object runInBackground(Object... params) {
							return JsonRequestTask.parseResponse(
									HdDangerActivity.this, (String) params[0]);
						}

						@Override
						public void onStart() {
							mpDialog = createLoadingDialog();
							mpDialog.show();
						}

						@Override
						public void onResult(Object result) {
							String[] data = (String[]) result;
							mpDialog.dismiss();
							if (data[0].equals("success")) {
								// A parse failure falls back to an empty object, so every
								// optString gives "" and the fields are blanked while the retry
								// dialog shows.
								JSONObject paramObj = null;
								try {
									paramObj = new JSONObject(data[1]);
								} catch (Exception e) {
									e.printStackTrace();
									paramObj = new JSONObject();
									showRetryDialog(getString(R.string.dataparseerror));
								}
								rvnmView.setText(paramObj.optString("RVNM"));
								measureView.setText(paramObj
										.optString("MEASURE"));
								jwdView.setText(paramObj.optString("JWD"));
								bindDetail(zayjqkView, paramObj, "ZAYJQK");
							} else {
								showRetryDialog(data[1]);
							}
						}
					});
			hdTask.execute(detail);
		} else {
			// Missing rows or columns throw into the catch and the retry dialog; the cursor is
			// closed either way.
			UploadTable ut = new UploadTable(this, "xq_hd_danger_info");
			Cursor c = ut.queryById(String.valueOf(id));
			try {
				c.moveToFirst();
				rvnmView.setText(c.getString(c.getColumnIndex("rvnm")));
				measureView.setText(c.getString(c.getColumnIndex("measure")));
				jwdView.setText(c.getString(c.getColumnIndex("jwd")));
				loadDetail(zayjqkView, c.getString(c.getColumnIndex("zayjqk")));
			} catch (Exception e) {
				e.printStackTrace();
				showRetryDialog(e.getMessage());
			} finally {
				if (c != null) {
					c.close();
				}
			}

		}
	}

	@Override
	public final void fillParams(HashMap params) {
		// The name is trimmed before sending, while the coordinate text is sent unchanged.
		params.put("rvnm", rvnmView.getText().toString().trim());
		params.put("jwd", jwdView.getText().toString());
		putText(measureView, "measure", params);
		// The attachment comes from the view tag set in onActivityResult.
		collectDetail(zayjqkView, "zayjqk", params);
	}

	@Override
	public final void onShow() {
		// The asterisked labels correspond to the three views canSubmit requires.
		setContentView(R.layout.xq_hddanger);
		((TextView) this.findViewById(R.id.tvRvnm)).setText(Html.fromHtml("<font color=\"#C10000\">*</font>"
				+ this.getString(R.string.tz_hhname)));
		((TextView) this.findViewById(R.id.tvJwd)).setText(Html.fromHtml("<font color=\"#C10000\">*</font>"
				+ this.getString(R.string.tz_position)));
		((TextView) this.findViewById(R.id.tvZayjqk)).setText(Html.fromHtml("<font color=\"#C10000\">*</font>"
				+ this.getString(R.string.tz_zayjqk)));

		rvnmView = (EditText) this.findViewById(R.id.hd_rvnm);
		measureView = (EditText) this.findViewById(R.id.hd_measure);
		jwdView = (TextView) this.findViewById(R.id.hd_jwd);
		zayjqkView = (TextView) this.findViewById(R.id.hd_zayjqk);
		zayjqkView.setOnClickListener(this);
		findViewById(R.id.hd_jwdbtn).setOnClickListener(this);
	}

	@Override
	public final void onHide() {
		// Names over nine characters break after the sixth character.
		String title = type == 0 ? "新增" : this.rvName;
		this.setTitle2(title.length() > 9 ? title.substring(0, 6) + "\n"
				+ title.substring(6) : title);
		this.showBackButton();
		// Type 2 locks both text fields and leaves the operations button hidden.
		if (type == 2) {
			rvnmView.setEnabled(false);
			measureView.setEnabled(false);
		} else {
			this.showSettingButton();
			settingButton.setText(R.string.tz_oper);
			settingButton.setOnClickListener(this);
		}
		if (type != 0) {
			loadData();
		}
	}

	@Override
	public final boolean canSubmit() {
		// The last view must also carry a non-empty attachment map.
		View[] mViews = { rvnmView, jwdView, zayjqkView };
		String value = "";
		for (int i = 0; i < mViews.length; i++) {
			value = "";
			// EditText is checked before its superclass TextView.
			if (mViews[i] instanceof EditText) {
				value = ((EditText) mViews[i]).getText().toString();
			} else if (mViews[i] instanceof TextView) {
				value = ((TextView) mViews[i]).getText().toString();
			}
			// The "locating" placeholder counts as empty, so submitting before a fix arrives is
			// refused.
			if (value.trim().length() == 0 || "定位中...".equals(value)) {
				String tips = mViews[i].getTag() + "不能为空";
				showError(tips);
				mViews[i].requestFocus();
				return false;
			}
			if (i == mViews.length - 1) {
				if (!isNonEmptyMap(mViews[i].getTag())) {
					String tips = "障碍、淤积情况须有照片或录像或文字";
					showError(tips);
					mViews[i].requestFocus();
					return false;
				}
			}
		}
		// No numeric check follows, since neither text field holds a quantity.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave the current attachment as it was.
		if (resultCode == RESULT_OK) {
			TextView fj_cl = null;
			@SuppressWarnings("unchecked")
			HashMap<String, Object> params = null;
			switch (requestCode) {
			case R.id.hd_zayjqk: // 障碍、淤积情况
				fj_cl = (TextView) this.findViewById(requestCode);
				params = (HashMap<String, Object>) data
						.getSerializableExtra("media");
				// The map is kept only if it has message text or at least one media item;
				// otherwise the tag is cleared and the upload label restored.
				if (!params.isEmpty()
						&& (params.get("message").toString().length() != 0 || (((ArrayList<Object>) params
								.get("media")).size() != 0))) {
					fj_cl.setTag(params);
					fj_cl.setText(R.string.tz_detail);
				} else {
					fj_cl.setTag(null);
					fj_cl.setText(R.string.tz_upload);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibSetting:
			// The menu is created once and reused.
			if (popupWindow == null) {
				showOperMenu();
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(settingButton);
			}
			break;
		case R.id.hd_jwdbtn:
			// Type 2 does not allow re-reading the coordinate.
			if (type == 2) {
				Toast.makeText(this, "抱歉，您没有修改信息的权限！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Without GPS, showGpsDialog is shown and no request is made.
			if (gpsEnable) {
				jwdView.setText("定位中...");
				locationManager = LocationManagerProxy.getInstance(getApplicationContext());
				locationManager.requestLocationData(
						"lbs", -1, 15, this);
			} else {
				showGpsDialog();
			}
			break;
		case R.id.hd_zayjqk: // 障碍、淤积情况
			String button_text = ((TextView) v).getText().toString();
			// Type 2 may view an existing attachment but cannot add a new one.
			if (type == 2
					&& this.getString(R.string.tz_upload).equals(button_text)) {
				Toast.makeText(this, "抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(this, MediaDetailActivity.class);
			if (v.getTag() != null) {
				intent.putExtra("media", (HashMap<String, Object>) v.getTag());
			}

			// The mode is 2 for type 2, otherwise 0 while nothing is attached and 1 once something
			// is.
			int mediaType = type == 2 ? type
					: this.getString(R.string.tz_upload).equals(button_text) ? 0
							: 1;

			intent.putExtra("type", mediaType);
			intent.putExtra("gqname", "障碍、淤积情况");
			intent.putExtra("app", appInfo.toString());
			// The view id is the request code matched in onActivityResult.
			startActivityForResult(intent, v.getId());
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the proxy only if a request created it.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
	}

	/**
	 * Unused here; updates come through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Formats both coordinates with #0.00, e.g. 30.678 and 104.061 give 30.68,104.06.
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		jwdView.setText(NumberFormatUtils.formatWithPattern(lat, "#0.00") + "," + NumberFormatUtils.formatWithPattern(lon, "#0.00"));
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
