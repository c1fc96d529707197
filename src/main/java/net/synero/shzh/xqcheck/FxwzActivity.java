/*
 * Lets the user enter or view one record made of a location name, a coordinate string, ten numeric
 * quantity fields and a storage-place media attachment. onShow binds the views. onHide then sets
 * the title and edit state from type and, for any type other than 0, calls loadData. loadData
 * fills the form from a JSON request or from a local xq_fxwz_info row, depending on dataType. The
 * locate button requests a fix that onLocationChanged writes into jwdView, and the storage-place
 * view opens MediaDetailActivity, whose result is kept as that view's tag. canSubmit checks
 * required fields and numbers before fillParams copies the form into the parameter map.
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
import android.widget.LinearLayout;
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
 * 防汛物资信息的录入和查看
 */
public class FxwzActivity extends BaseDangerActivity implements
		View.OnClickListener, AMapLocationListener {

	/**
	 * Form views are assigned in onShow. The ten EditTexts from cbView to tgbView hold the
	 * quantities that validateNumbers checks, and cfdView carries the storage-place media map in
	 * its tag.
	 */
	TextView adnmView;
	EditText cbView;
	EditText bzdView;
	EditText mcView;
	EditText mzView;
	EditText sgView;
	EditText tsView;
	EditText ydView;
	EditText cyView;
	EditText ksView;
	EditText tgbView;
	TextView jwdView;
	TextView cfdView;

	/**
	 * Stays null until the locate button is pressed with GPS enabled, so onDestroy releases it
	 * only after a request was made.
	 */
	private LocationManagerProxy locationManager;

	/**
	 * The alert's button reruns loadData, so a failed load can be retried without leaving the
	 * screen.
	 */
	final void showRetryDialog(final String text) {
		showAlert(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loadData();
			}
		}).show();
	}

	/**
	 * Blank fields are skipped; any other text must parse as a double, so "12.5" passes while
	 * "12a" stops at that field, shows an error naming its label and moves focus there.
	 */
	private boolean validateNumbers() {
		EditText[] mViews = { cbView, bzdView, mcView, mzView, sgView, tsView,
				ydView, cyView, ksView, tgbView };
		for (int i = 0; i < mViews.length; i++) {
			String value = (mViews[i]).getText().toString();
			if (value.trim().length() > 0) {
				try {
					Double.parseDouble(value);
				} catch (Exception e) {
					// 取同一行第一个子视图（字段标签）的文字作为提示
					LinearLayout parent = (LinearLayout) mViews[i].getParent();
					// Relies on each input sitting in a LinearLayout whose first child is its
					// label TextView.
					TextView field = (TextView) parent.getChildAt(0);
					String tips = field.getText().toString() + "只能输入数字，请确认！";
					showError(tips);
					mViews[i].requestFocus();
					return false;
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	final void loadData() {
		// Puts the record id into the request template; after the first call the placeholder is
		// gone, so a retry reuses the same address.
		detail = detail.replace("@id@", id + "");
		// dataType 0 fetches the record remotely; any other value reads the locally stored copy.
		if (this.dataType == 0) {
			JsonRequestTask task = new JsonRequestTask()
					.setCallback(new TaskCallback() {
						ProgressDialog mpDialog;

						@Override
						public void onProgress(Object... values) {

						}

						@Override
						public Object runInBackground(Object... params) {
							return JsonRequestTask.parseResponse(
									FxwzActivity.this, (String) params[0]);
						}

						@Override
						public void onStart() {
							mpDialog = createLoadingDialog();
							mpDialog.show();
						}

						@Override
						public void onResult(Object result) {
							// data[0] holds the status and data[1] either the JSON body or the
							// message shown in the retry dialog.
							String[] data = (String[]) result;
							mpDialog.dismiss();
							if (data[0].equals("success")) {
								JSONObject paramObj = null;
								try {
									paramObj = new JSONObject(data[1]);
								} catch (Exception e) {
									e.printStackTrace();
									// With an empty object, optString returns "" for every key, so
									// the form is cleared while the retry dialog is up.
									paramObj = new JSONObject();
									showRetryDialog(getString(R.string.dataparseerror));
								}
								// For type 0 the location name was already set from adName in
								// onShow and is left alone.
								if (type != 0) {
									adnmView.setText(paramObj
											.optString("ADNM"));
								}
								jwdView.setText(paramObj.optString("JWD"));
								cbView.setText(paramObj.optString("CB"));
								bzdView.setText(paramObj.optString("BZD"));
								mcView.setText(paramObj.optString("MC"));
								mzView.setText(paramObj.optString("MZ"));
								sgView.setText(paramObj.optString("SG"));
								tsView.setText(paramObj.optString("TS"));
								ydView.setText(paramObj.optString("YD"));
								cyView.setText(paramObj.optString("CY"));
								ksView.setText(paramObj.optString("KS"));
								tgbView.setText(paramObj.optString("TGB"));
								bindDetail(cfdView, paramObj, "CFD");
							} else {
								showRetryDialog(data[1]);
							}
						}
					});
			task.execute(detail);
		} else {
			// Any failure here, including a cursor with no row, ends in the retry dialog, and
			// finally always closes the cursor.
			UploadTable ut = new UploadTable(this, "xq_fxwz_info");
			Cursor c = ut.queryById(String.valueOf(id));
			try {
				c.moveToFirst();
				adnmView.setText(c.getString(c.getColumnIndex("adnm")));
				jwdView.setText(c.getString(c.getColumnIndex("jwd")));
				cbView.setText(c.getString(c.getColumnIndex("cb")));
				bzdView.setText(c.getString(c.getColumnIndex("bzd")));
				mcView.setText(c.getString(c.getColumnIndex("mc")));
				mzView.setText(c.getString(c.getColumnIndex("mz")));
				sgView.setText(c.getString(c.getColumnIndex("sg")));
				tsView.setText(c.getString(c.getColumnIndex("ts")));
				ydView.setText(c.getString(c.getColumnIndex("yd")));
				cyView.setText(c.getString(c.getColumnIndex("cy")));
				ksView.setText(c.getString(c.getColumnIndex("ks")));
				tgbView.setText(c.getString(c.getColumnIndex("tgb")));
				loadDetail(cfdView, c.getString(c.getColumnIndex("cfd")));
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
		// The location name comes from adName, not from adnmView, and the coordinates go as the
		// raw view text.
		params.put("adnm", adName);
		params.put("jwd", jwdView.getText().toString());
		putText(cbView, "cb", params);
		putText(bzdView, "bzd", params);
		putText(mcView, "mc", params);
		putText(mzView, "mz", params);
		putText(sgView, "sg", params);
		putText(tsView, "ts", params);
		putText(ydView, "yd", params);
		putText(cyView, "cy", params);
		putText(ksView, "ks", params);
		putText(tgbView, "tgb", params);
		// The media map is read from cfdView's tag, which onActivityResult sets or clears.
		collectDetail(cfdView, "cfd", params);

	}

	@Override
	public final void onShow() {
		// The three labels given a red asterisk below match the three views canSubmit requires.
		setContentView(R.layout.xq_fxwz);

		((TextView) this.findViewById(R.id.tvAdnm)).setText(Html.fromHtml("<font color=\"#C10000\">*</font>"
				+ this.getString(R.string.tz_adnm2)));
		((TextView) this.findViewById(R.id.tvJwd)).setText(Html.fromHtml("<font color=\"#C10000\">*</font>"
				+ this.getString(R.string.tz_jwd)));
		((TextView) this.findViewById(R.id.tvCfd)).setText(Html.fromHtml("<font color=\"#C10000\">*</font>"
				+ this.getString(R.string.tz_cfd)));

		adnmView = (TextView) this.findViewById(R.id.fxwz_adnm);
		if (type == 0) {
			adnmView.setText(adName);
		}
		cbView = (EditText) this.findViewById(R.id.fxwz_cb);
		bzdView = (EditText) this.findViewById(R.id.fxwz_bzd);
		mcView = (EditText) this.findViewById(R.id.fxwz_mc);
		mzView = (EditText) this.findViewById(R.id.fxwz_mz);
		sgView = (EditText) this.findViewById(R.id.fxwz_sg);
		tsView = (EditText) this.findViewById(R.id.fxwz_ts);
		ydView = (EditText) this.findViewById(R.id.fxwz_yd);
		cyView = (EditText) this.findViewById(R.id.fxwz_cy);
		ksView = (EditText) this.findViewById(R.id.fxwz_ks);
		tgbView = (EditText) this.findViewById(R.id.fxwz_tgb);
		jwdView = (TextView) this.findViewById(R.id.fxwz_jwd);
		cfdView = (TextView) this.findViewById(R.id.fxwz_cfd);
		// Both the coordinate button and the storage-place view are dispatched in onClick by view
		// id.
		cfdView.setOnClickListener(this);
		this.findViewById(R.id.fxwz_jwdbtn).setOnClickListener(this);
	}

	@Override
	public final void onHide() {
		// Titles longer than nine characters are split after the sixth, so a ten-character name
		// becomes six characters, a line break and the last four.
		String title = type == 0 ? "新增" : this.rvName;
		this.setTitle2(title.length() > 9 ? title.substring(0, 6) + "\n"
				+ title.substring(6) : title);
		this.showBackButton();
		// Type 2 makes the ten quantity fields read-only and does not show the operations button;
		// other types get the button wired to onClick.
		if (type == 2) {
			cbView.setEnabled(false);
			bzdView.setEnabled(false);
			mcView.setEnabled(false);
			mzView.setEnabled(false);
			sgView.setEnabled(false);
			tsView.setEnabled(false);
			ydView.setEnabled(false);
			cyView.setEnabled(false);
			ksView.setEnabled(false);
			tgbView.setEnabled(false);
		} else {
			this.showSettingButton();
			settingButton.setText(R.string.tz_oper);
			settingButton.setOnClickListener(this);
		}
		// Only existing records, where type is not 0, are loaded; a new form starts empty.
		if (type != 0) {
			loadData();
		}
	}

	@Override
	public final boolean canSubmit() {
		// The order matters: the loop treats the last entry, cfdView, as the media field that must
		// also have a non-empty map in its tag.
		View[] mViews = { adnmView, jwdView, cfdView};
		String value = "";
		for (int i = 0; i < mViews.length; i++) {
			value = "";
			// EditText is tested first because it is a subclass of TextView.
			if (mViews[i] instanceof EditText) {
				value = ((EditText) mViews[i]).getText().toString();
			} else if (mViews[i] instanceof TextView) {
				value = ((TextView) mViews[i]).getText().toString();
			}
			// The placeholder written while waiting for a fix counts as empty, so the form cannot
			// be submitted before a location arrives; the view's tag supplies the field name in
			// the message.
			if (value.trim().length() == 0 || "定位中...".equals(value)) {
				String tips = mViews[i].getTag() + "不能为空";
				showError(tips);
				mViews[i].requestFocus();
				return false;
			}
			if (i == mViews.length - 1) {
				if (!isNonEmptyMap(mViews[i].getTag())) {
					String tips = "存放地点须有照片或录像或文字";
					showError(tips);
					mViews[i].requestFocus();
					return false;
				}
			}
		}
		// Required fields are checked first, then every non-blank quantity must be numeric.
		return validateNumbers();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result leaves the field's tag and text unchanged.
		if (resultCode == RESULT_OK) {
			TextView fj_cl = null;
			@SuppressWarnings("unchecked")
			HashMap<String, Object> params = null;
			switch (requestCode) {
			case R.id.fxwz_cfd: // 存放地点
				fj_cl = (TextView) this.findViewById(requestCode);
				params = (HashMap<String, Object>) data
						.getSerializableExtra("media");
				// The attachment is kept only if the returned map has a non-empty message or at
				// least one media entry; otherwise the tag is cleared and the label reset to the
				// upload text.
				if (!params.isEmpty()
						&& (params.get("message").toString().length() != 0 || ((ArrayList<Object>) params
								.get("media")).size() != 0)) {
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
			// The popup menu is built on first use and reused afterwards.
			if (popupWindow == null) {
				showOperMenu();
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(settingButton);
			}
			break;
		case R.id.fxwz_jwdbtn:
			if (type == 2) {
				Toast.makeText(this, "抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Without GPS the user gets showGpsDialog; with it, the placeholder stays until
			// onLocationChanged replaces it.
			if (gpsEnable) {
				jwdView.setText("定位中...");
				locationManager = LocationManagerProxy.getInstance(getApplicationContext());
				locationManager.requestLocationData(
						"lbs", -1, 15, this);
			} else {
				showGpsDialog();
			}
			break;
		case R.id.fxwz_cfd: // 存放地点
			String button_text = ((TextView) v).getText().toString();
			// In type 2 an empty attachment cannot be opened, but an existing one can still be
			// viewed.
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

			// Type 2 passes mode 2. Otherwise the mode is 0 while the label still shows the upload
			// text and 1 once an attachment exists.
			int mediaType = type == 2 ? type
					: this.getString(R.string.tz_upload).equals(button_text) ? 0
							: 1;

			intent.putExtra("type", mediaType);
			intent.putExtra("gqname", "存放地点");
			intent.putExtra("app", appInfo.toString());
			// The view id doubles as the request code so onActivityResult can find the same view
			// again.
			startActivityForResult(intent, v.getId());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
	}

	/**
	 * Coordinates arrive only through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Writes "lat,lon" with pattern #0.00, so 31.2345 and 121.4567 give 31.23,121.46.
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
