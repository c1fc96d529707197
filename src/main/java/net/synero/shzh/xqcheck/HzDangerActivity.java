/*
 * Shows and edits one hazard record: river name, area name, coordinates, structure name, and eight
 * detail entries whose message-and-media map is kept in each view's tag. onShow builds the views.
 * onHide sets the title and buttons, and for an existing record (type not 0) calls loadDetail,
 * which fills the form from a JSON request when dataType is 0 or from a local UploadTable row
 * otherwise. A tap on a detail entry opens MediaDetailActivity, and onActivityResult stores the
 * returned map back in the tag, where canSubmit and fillParams read it. The coordinate button asks
 * AMap for a fix and writes it into jwdView.
 */
package net.synero.shzh.xqcheck;

import android.app.AlertDialog;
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

public class HzDangerActivity extends BaseDangerActivity implements
		View.OnClickListener, AMapLocationListener {
	EditText rvnmEdit;
	TextView adnmView;
	EditText gnameEdit;
	TextView jwdView;
	TextView zsLfView;
	TextView zsSlView;
	TextView zsOtherView;
	TextView zmView;
	TextView qbsbView;
	TextView xnssView;
	TextView sxyljdView;
	TextView otherView;
	private LocationManagerProxy locationProxy;

	/**
	 * The dialog's button calls loadDetail again, so each dismissal retries the whole load.
	 */
	final void showErrorDialog(String errorMsg) {
		AlertDialog errorDialog = showAlert(errorMsg,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadDetail();
					}
				});
		errorDialog.show();
	}

	final void loadDetail() {
		// Only the first call finds the @id@ placeholder; retries reuse the already substituted
		// URL.
		detail = detail.replace("@id@", "" + id);
		// dataType 0 reads from the server; any other value reads the locally stored row with the
		// same id.
		if (dataType == 0) {
			new JsonRequestTask().setCallback(new TaskCallback() {
				ProgressDialog progressDialog = null;

				@Override
				public Object runInBackground(Object... params) {
					String url = ((String[]) params)[0];
					String[] result = JsonRequestTask.parseResponse(
							HzDangerActivity.this, url);
					return result;
				}

				@Override
				public void onStart() {
					// The dialog is created here and dismissed in onResult, so it covers the whole
					// request.
					progressDialog = createLoadingDialog();
					progressDialog.show();
				}

				@Override
				public void onProgress(Object... values) {
				}

				@Override
				public void onResult(Object r) {
					String[] result = (String[]) r;
					progressDialog.dismiss();
					// result[0] is the status and result[1] holds either the JSON body or the
					// error message to show.
					if (result[0].equals("success")) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result[1]);
						} catch (Exception e) {
							e.printStackTrace();
							// On a parse failure an empty object is used, so every optString below
							// returns "" and the form is blanked while the error dialog offers a
							// retry.
							jsonObject = new JSONObject();
							showErrorDialog(getString(R.string.dataparseerror));
						}
						rvnmEdit.setText(jsonObject.optString("RVNM"));
						// For new records onShow already put adName into this view, so it is only
						// overwritten for existing ones.
						if (type != 0) {
							adnmView.setText(jsonObject.optString("ADNM"));
						}
						gnameEdit.setText(jsonObject.optString("GNAME"));
						jwdView.setText(jsonObject.optString("JWD"));
						bindDetail(zsLfView, jsonObject, "XQGS_ZS_LF");
						bindDetail(zsSlView, jsonObject, "XQGS_ZS_SL");
						bindDetail(qbsbView, jsonObject, "XQGS_QBSB");
						bindDetail(xnssView, jsonObject, "XQGS_XNSS");
						bindDetail(sxyljdView, jsonObject, "XQGS_SXYLJD");
						bindDetail(otherView, jsonObject, "XQGS_OTHER");
						bindDetail(zmView, jsonObject, "XQGS_ZM");
						bindDetail(zsOtherView, jsonObject, "XQGS_ZS_OTHER");
					} else {
						showErrorDialog(result[1]);
					}
				}
			}).execute(detail);
		} else {
			// The local table uses lower-case column names, unlike the upper-case JSON keys above.
			UploadTable uploadTable = new UploadTable(this,
					"xq_hz_danger_info");
			Cursor cursor = uploadTable.queryById(id + "");
			try {
				// If no row matches, moveToFirst returns false and the following getString throws;
				// the catch turns that into the retry dialog.
				cursor.moveToFirst();
				rvnmEdit.setText(cursor.getString(cursor.getColumnIndex("rvnm")));
				adnmView.setText(cursor.getString(cursor.getColumnIndex("adnm")));
				jwdView.setText(cursor.getString(cursor.getColumnIndex("jwd")));
				gnameEdit.setText(cursor.getString(cursor.getColumnIndex("gname")));

				loadDetail(zsLfView, cursor.getString(cursor.getColumnIndex("xqgs_zs_lf")));
				loadDetail(zsSlView, cursor.getString(cursor.getColumnIndex("xqgs_zs_sl")));
				loadDetail(zsOtherView, cursor.getString(cursor.getColumnIndex("xqgs_zs_other")));
				loadDetail(zmView, cursor.getString(cursor.getColumnIndex("xqgs_zm")));
				loadDetail(qbsbView, cursor.getString(cursor.getColumnIndex("xqgs_qbsb")));
				loadDetail(xnssView, cursor.getString(cursor.getColumnIndex("xqgs_xnss")));
				loadDetail(sxyljdView, cursor.getString(cursor.getColumnIndex("xqgs_sxyljd")));
				loadDetail(otherView, cursor.getString(cursor.getColumnIndex("xqgs_other")));
			} catch (Exception e) {
				e.printStackTrace();
				showErrorDialog(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	@Override
	public final void fillParams(HashMap p) {
		p.put("rvnm", rvnmEdit.getText().toString().trim());
		// The area name is sent from adName, not from the text shown in adnmView.
		p.put("adnm", adName);
		p.put("jwd", jwdView.getText().toString());
		putText(gnameEdit, "gname", p);// 构筑物名称
		collectDetail(zsLfView, "xqgs_zs_lf", p);
		collectDetail(zsSlView, "xqgs_zs_sl", p);
		collectDetail(zsOtherView, "xqgs_zs_other", p);
		collectDetail(zmView, "xqgs_zm", p);
		collectDetail(qbsbView, "xqgs_qbsb", p);
		collectDetail(xnssView, "xqgs_xnss", p);
		collectDetail(sxyljdView, "xqgs_sxyljd", p);
		collectDetail(otherView, "xqgs_other", p);
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.xq_hzdanger);
		TextView textView = (TextView) findViewById(R.id.tvRvnm);
		// The red asterisk marks the four fields that canSubmit requires.
		textView.setText(Html.fromHtml("<font color=\"#C10000\">*</font>" + getString(R.string.tz_rvnm2)));
		textView = (TextView) findViewById(R.id.tvAdnm);
		textView.setText(Html.fromHtml("<font color=\"#C10000\">*</font>" + getString(R.string.tz_adnm)));
		textView = (TextView) findViewById(R.id.tvJwd);
		textView.setText(Html.fromHtml("<font color=\"#C10000\">*</font>" + getString(R.string.tz_jwd)));
		textView = (TextView) findViewById(R.id.tvGname);
		textView.setText(Html.fromHtml("<font color=\"#C10000\">*</font>" + getString(R.string.tz_gname)));

		adnmView = (TextView) findViewById(R.id.hz_adnm);
		// A new record takes its area name from adName; existing ones get it from loadDetail.
		if (type == 0) {
			adnmView.setText(adName);
		}
		rvnmEdit = (EditText) findViewById(R.id.hz_rvnm);
		gnameEdit = (EditText) findViewById(R.id.hz_gname);
		jwdView = (TextView) findViewById(R.id.hz_jwd);

		zsLfView = (TextView) findViewById(R.id.hz_zs_lf);
		zsSlView = (TextView) findViewById(R.id.hz_zs_sl);
		zsOtherView = (TextView) findViewById(R.id.hz_zs_other);
		zmView = (TextView) findViewById(R.id.hz_zm);
		qbsbView = (TextView) findViewById(R.id.hz_qbsb);
		xnssView = (TextView) findViewById(R.id.hz_xnss);
		sxyljdView = (TextView) findViewById(R.id.hz_sxyljd);
		otherView = (TextView) findViewById(R.id.hz_other);

		// All eight detail entries share onClick, which opens the media editor for the tapped one.
		zsLfView.setOnClickListener(this);
		zsSlView.setOnClickListener(this);
		zsOtherView.setOnClickListener(this);
		zmView.setOnClickListener(this);
		qbsbView.setOnClickListener(this);
		xnssView.setOnClickListener(this);
		sxyljdView.setOnClickListener(this);
		otherView.setOnClickListener(this);
		findViewById(R.id.hz_jwdbtn).setOnClickListener(this);
	}

	@Override
	public final void onHide() {
		// Titles over 9 characters are split after the sixth, so a 12-character name shows as 6
		// characters, a line break, then 6 more.
		String titleStr = type == 0 ? "新增" : rvName;
		if (titleStr.length() > 9) {
			titleStr = titleStr.substring(0, 6) + "\n" + titleStr.substring(6);
		}
		setTitle2(titleStr);
		showBackButton();
		// In type 2 the text fields are locked and the operation menu button is never shown.
		if (type == 2) {
			rvnmEdit.setEnabled(false);
			gnameEdit.setEnabled(false);
		} else {
			showSettingButton();
			settingButton.setText(R.string.tz_oper);
			settingButton.setOnClickListener(this);
		}
		if (type != 0) {
			// loadDetail writes into the views assigned in onShow, so those must already exist.
			loadDetail();
		}
	}

	@Override
	public final boolean canSubmit() {
		// Each view's tag holds the field name used in the error message.
		View[] validateViews = { rvnmEdit, adnmView, jwdView, gnameEdit };
		boolean success = true;
		for (int i = 0; i < validateViews.length; i++) {
			String value = "";
			if (validateViews[i] instanceof EditText) {
				EditText vEditText = (EditText) validateViews[i];
				value = vEditText.getText().toString();
			} else if (validateViews[i] instanceof TextView) {
				TextView vEditText = (TextView) validateViews[i];
				value = vEditText.getText().toString();
			}
			// "定位中..." is the placeholder written while a location fix is pending, so a fix still
			// in progress counts as empty.
			if (value.trim().length() == 0 || "定位中...".equals(value)) {
				String name = String.valueOf(validateViews[i].getTag());
				showError(name + "不能为空");
				validateViews[i].requestFocus();
				success = false;
				// Stops at the first empty field, so only one error is shown and only that view
				// gets focus.
				break;
			}
		}
		if (success) {
			// Besides the required text fields, at least one of the eight detail entries must hold
			// a non-empty map.
			int tempSuccess = 0;
			if (isNonEmptyMap(zsLfView.getTag())) {
				tempSuccess++;
			}
			if (isNonEmptyMap(xnssView.getTag())) {
				tempSuccess++;
			}
			if (isNonEmptyMap(zsSlView.getTag())) {
				tempSuccess++;
			}
			if (isNonEmptyMap(zmView.getTag())) {
				tempSuccess++;
			}
			if (isNonEmptyMap(zsOtherView.getTag())) {
				tempSuccess++;
			}
			if (isNonEmptyMap(qbsbView.getTag())) {
				tempSuccess++;
			}
			if (isNonEmptyMap(sxyljdView.getTag())) {
				tempSuccess++;
			}
			if (isNonEmptyMap(otherView.getTag())) {
				tempSuccess++;
			}
			if (tempSuccess == 0) {
				showError(getString(R.string.tz_xqgs));
				success = false;
			}
		}
		return success;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The request code is the id of the tapped view, so findViewById(requestCode) returns
			// that entry.
			case R.id.hz_zs_lf:
			case R.id.hz_zs_sl:
			case R.id.hz_zs_other:
			case R.id.hz_zm:
			case R.id.hz_qbsb:
			case R.id.hz_xnss:
			case R.id.hz_sxyljd:
			case R.id.hz_other:
				TextView view = (TextView) findViewById(requestCode);
				HashMap<String, Object> map = (HashMap<String, Object>) data
						.getSerializableExtra("media");
				// A result with no message and no media counts as empty. The tag is then cleared
				// and the label goes back to the upload text, so canSubmit no longer counts this
				// entry.
				if (map.isEmpty() || (map.get("message").toString().length() == 0 && ((ArrayList<HashMap>) map.get("media")).size() == 0)) {
					view.setTag(null);
					view.setText(R.string.tz_upload);
				} else {
					view.setTag(map);
					view.setText(R.string.tz_detail);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		case R.id.ibSetting:
			// The popup menu is built on the first tap, then reused and only shown when not
			// already visible.
			if (popupWindow == null) {
				showOperMenu();
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(settingButton);
			}
			break;
		case R.id.hz_jwdbtn:
			if (type == 2) {
				Toast.makeText(this, "抱歉，数据上传中，不能修改！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			LocationManager alm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			// With GPS disabled the user is prompted instead of a request being made.
			if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showGpsDialog();
			} else {
				// This placeholder stays until onLocationChanged replaces it, and canSubmit
				// rejects it.
				jwdView.setText("定位中...");
				locationProxy = LocationManagerProxy
						.getInstance(getApplicationContext());
				// The fix arrives through the AMapLocation overload of onLocationChanged.
				locationProxy.requestLocationData("lbs", -1L, 15.0F, this);
			}
			break;
		case R.id.hz_zs_lf:
		case R.id.hz_zs_sl:
		case R.id.hz_zs_other:
		case R.id.hz_zm:
		case R.id.hz_qbsb:
		case R.id.hz_xnss:
		case R.id.hz_sxyljd:
		case R.id.hz_other:
			String btnName = ((TextView) v).getText().toString();
			// In type 2 only entries still showing the upload label are blocked; entries that
			// already have data can still be opened.
			if (type == 2
					&& getString(R.string.tz_upload).equals(btnName)) {
				Toast.makeText(this, "抱歉，数据上传中，不能修改！",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(HzDangerActivity.this,
						MediaDetailActivity.class);
				if (v.getTag() != null) {
					intent.putExtra("media", (HashMap<String, Object>) v
							.getTag());
				}
				// The state passed on is 2 stays 2; an entry still showing the upload label opens
				// as 0, and one with data opens as 1.
				int currentState = type;
				if (type == 2) {
					currentState = type;
				} else if (getString(R.string.tz_upload).equals(btnName)) {
					currentState = 0;
				} else {
					currentState = 1;
				}
				intent.putExtra("type", currentState);
				// The entry's label is taken from the first child of its parent LinearLayout, so
				// the layout must keep the label in that position.
				intent.putExtra("gqname", ((TextView)((LinearLayout) v.getParent()).getChildAt(0)).getText());
				intent.putExtra("app", appInfo.toString());
				// Using the view id as the request code lets onActivityResult route the result
				// back to the right entry.
				startActivityForResult(intent, v.getId());
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The proxy exists only after a location request, so it is released here only in that
		// case.
		if (locationProxy != null) {
			locationProxy.removeUpdates(this);
			locationProxy.destroy();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Latitude comes first, then longitude, each formatted with the pattern "#0.00" and joined
		// by a comma.
		jwdView.setText(NumberFormatUtils.formatWithPattern(latitude, "#0.00") + "," + NumberFormatUtils.formatWithPattern(longitude, "#0.00"));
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
