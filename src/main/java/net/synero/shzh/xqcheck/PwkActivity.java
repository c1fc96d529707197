/*
 * Form screen for one record with a name, a remark, coordinates, a photo attachment and two choice
 * fields. onShow binds the views, and onHide applies the mode held in type: 0 creates a record,
 * and 2 is read-only while data uploads. In the other modes onHide also loads the existing record,
 * either remotely through PwkActivity$1 or from the local "xq_pwk_info" table. onClick routes taps
 * to the pickers, to location lookup and to the media screen. The media map that comes back is
 * stored as picText's tag, and canSubmit and fillParams both read that tag.
 */
package net.synero.shzh.xqcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import java.util.Map;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.xqcheck.db.UploadTable;
import net.synero.util.NumberFormatUtils;

public class PwkActivity extends BaseDangerActivity implements View.OnClickListener, AMapLocationListener {

	EditText nameEdit, remarkEdit;
	TextView jwdText, picText, pfTypeText, rhTypeText;
	private LocationManagerProxy locationManager;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The proxy is only created when the user requests a location fix, so it may still be null
		// here.
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(this);
			this.locationManager.destroy();
		}
	}

	private void showOptionsDialog(final String title, final String[] items,
			final TextView view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The cancel button has no listener, so it only closes the dialog without changing the
		// view.
		builder.setTitle(title).setItems(items, new PwkActivity$3(this, view, items))
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			TextView TextView = null;
			HashMap<String, Object> map = null;
			switch (requestCode) {
			// The request code is the tapped view's id, because onClick passes v.getId() to
			// startActivityForResult.
			case R.id.pwk_pic:
				TextView = (TextView) findViewById(requestCode);
				map = (HashMap<String, Object>) data.getSerializableExtra("media");
				// The attachment counts as empty when the map is empty, or when both its message
				// text and its media list are empty. In that case the tag is cleared so canSubmit
				// rejects it, and the label goes back to the upload prompt.
				if (map.isEmpty() || (map.get("message").toString().length() == 0 && ((ArrayList<Map<String, String>>) map.get("media")).size() == 0)) {
					TextView.setTag(null);
					TextView.setText(R.string.tz_upload);
				} else {
					TextView.setTag(map);
					TextView.setText(R.string.tz_detail);
				}
				break;
			}
		}
	}


	final void loadDetail() {
		// This rewrites the field itself, so a retry from the error dialog finds no placeholder
		// and reuses the already-filled URL.
		this.detail = this.detail.replace("@id@", "" + this.id);
		if (this.dataType == 0) {
			new JsonRequestTask().setCallback(new PwkActivity$1(this)).execute(new String[] { this.detail });
		} else {
			// Any dataType other than 0 reads the saved row from the local table by id instead of
			// calling the server.
			Cursor cursor = new UploadTable(this, "xq_pwk_info").queryById(String.valueOf(this.id));
			try {
				cursor.moveToFirst();
				nameEdit.setText(cursor.getString(cursor.getColumnIndex("name")));
				jwdText.setText(cursor.getString(cursor.getColumnIndex("jwd")));
				pfTypeText.setText(cursor.getString(cursor.getColumnIndex("pf_type")));
				rhTypeText.setText(cursor.getString(cursor.getColumnIndex("rh_type")));
				remarkEdit.setText(cursor.getString(cursor.getColumnIndex("remark")));
				// The pic column is passed with the view to the two-argument loadDetail, which
				// builds the attachment display from it.
				loadDetail(picText, cursor.getString(cursor.getColumnIndex("pic")));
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

	final void showErrorDialog(String message) {
		this.showAlert(message, new PwkActivity$2(this)).show();
	}

	@Override
	public final void fillParams(HashMap params) {
		// Only the name is trimmed; the coordinate and choice labels are sent exactly as shown.
		params.put("name", nameEdit.getText().toString().trim());
		params.put("jwd", jwdText.getText().toString());
		params.put("pf_type", pfTypeText.getText().toString());
		params.put("rh_type", rhTypeText.getText().toString());
		// Remark and pic go through putText and collectDetail, which also takes the view itself, unlike the
		// first four fields.
		putText(remarkEdit, "remark", params);
		collectDetail(picText, "pic", params);
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.xq_pwk);
		// 必填项标记
		((TextView) this.findViewById(R.id.tvName)).setText(Html.fromHtml(new StringBuilder("<font color=\"#C10000\">*</font>").append(getString(R.string.tz_prstname)).toString()));
		((TextView) this.findViewById(R.id.tvPic)).setText(Html.fromHtml(new StringBuilder("<font color=\"#C10000\">*</font>").append(getString(R.string.tz_pic)).toString()));
		((TextView) this.findViewById(R.id.tvJwd)).setText(Html.fromHtml(new StringBuilder("<font color=\"#C10000\">*</font>").append(getString(R.string.tz_jwd)).toString()));
		((TextView) this.findViewById(R.id.tvPftype)).setText(Html.fromHtml(new StringBuilder("<font color=\"#C10000\">*</font>").append(getString(R.string.tz_pftype)).toString()));
		((TextView) this.findViewById(R.id.tvRhtype)).setText(Html.fromHtml(new StringBuilder("<font color=\"#C10000\">*</font>").append(getString(R.string.tz_rhtype)).toString()));
		this.nameEdit = (EditText) findViewById(R.id.pwk_name);
		this.remarkEdit = (EditText) findViewById(R.id.pwk_remark);
		this.jwdText = (TextView) findViewById(R.id.pwk_jwd);
		this.picText = (TextView) findViewById(R.id.pwk_pic);
		this.pfTypeText = (TextView) findViewById(R.id.pwk_pftype);
		this.rhTypeText = (TextView) findViewById(R.id.pwk_rhtype);
		// The coordinate text itself is not clickable; only the pwk_jwdbtn button below starts a
		// location fix.
		this.picText.setOnClickListener(this);
		this.pfTypeText.setOnClickListener(this);
		this.rhTypeText.setOnClickListener(this);
		this.findViewById(R.id.pwk_jwdbtn).setOnClickListener(this);
	}

	@Override
	public final void onHide() {
		setTitle2(this.type == 0 ? "新增" : rvName);
		showBackButton();
		if (this.type == 2) {
			nameEdit.setEnabled(false);
			remarkEdit.setEnabled(false);
		} else {
			this.showSettingButton();
			this.settingButton.setText(R.string.tz_oper);
			this.settingButton.setOnClickListener(this);
		}
		// Both choice fields first show the first entry of their arrays. loadDetail runs
		// afterwards and overwrites these defaults, so only a new record keeps them.
		pfTypeText.setText(getResources().getStringArray(R.array.pwk_pf_type)[0]);
		rhTypeText.setText(getResources().getStringArray(R.array.pwk_rh_type)[0]);
		if (this.type != 0) {// 如果是新增模式，不加载详细信息
			loadDetail();
		}
	}

	@Override
	public final boolean canSubmit() {
		// The last entry must be picText, because the extra attachment check below applies only at
		// index views.length - 1.
		View[] views = { nameEdit, jwdText, picText };
		for (int i = 0; i < views.length; i++) {
			String value = "";
			if (views[i] instanceof EditText) {
				value = ((EditText) views[i]).getText().toString();
			} else if (views[i] instanceof TextView) {
				value = ((TextView) views[i]).getText().toString();
			}
			// The "locating" placeholder set in onClick counts as empty, so a form cannot be
			// submitted before onLocationChanged replaces it.
			if (value.trim().length() == 0 || "定位中...".equals(value)) {
				showError(views[i].getTag() + "不能为空");
				views[i].requestFocus();
				return false;
			} else if (i == views.length - 1 && !isNonEmptyMap(views[i].getTag())) {
				showError("照片模块须有照片信息上传");
				views[i].requestFocus();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibSetting:
			// The popup is built lazily on the first tap; showOperMenu is expected to assign
			// popupWindow before it is used on the next line.
			if (popupWindow == null) {
				showOperMenu();
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(settingButton);
			}
			break;

		case R.id.pwk_jwdbtn:
			if (type == 2) {
				CharSequence noEditText = "抱歉，数据上传中，不能修改！";
				Toast.makeText(this, noEditText, Toast.LENGTH_SHORT).show();
			} else {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Only the GPS provider's state is checked; when it is off, the user gets the GPS
				// dialog instead of a lookup.
				boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (gps) {
					jwdText.setText("定位中...");
					// The proxy is kept in a field so onDestroy can remove the updates and destroy
					// it.
					this.locationManager = LocationManagerProxy.getInstance(this.getApplicationContext());
					this.locationManager.requestLocationData("lbs", -1, 15, this);
				} else {
					showGpsDialog();
				}
			}
			break;

		case R.id.pwk_pic:
			String actionText = ((TextView) v).getText().toString();
			// In read-only mode an existing attachment can still be opened for viewing; only the
			// upload prompt is blocked.
			if (this.type == 2 && getString(R.string.tz_upload).equals(actionText)) {
				CharSequence noEditText = "抱歉，数据上传中，不能修改！";
				Toast.makeText(this, noEditText, Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, MediaDetailActivity.class);
			Object media = v.getTag();
			if (media != null) {// 媒体文件信息判断
				intent.putExtra("media", (HashMap<String, Object>) v.getTag());
			}
			int mediaType = this.type;
			if (mediaType != 2) {
				// Outside read-only mode the media screen gets 0 when nothing is attached yet
				// (label equals the upload prompt) and 1 otherwise, while type 2 is passed through
				// unchanged.
				mediaType = getString(R.string.tz_upload).equals(actionText) ? 0 : 1;
			}
			intent.putExtra("type", mediaType);
			intent.putExtra("gqname", "照片");
			intent.putExtra("app", this.appInfo.toString());
			intent.putExtra("special", true);
			startActivityForResult(intent, v.getId());
			break;

		case R.id.pwk_pftype:
			showOptionsDialog(getString(R.string.tz_pftype), getResources().getStringArray(R.array.pwk_pf_type), (TextView) v);
			break;

		case R.id.pwk_rhtype:
			showOptionsDialog(getString(R.string.tz_rhtype), getResources().getStringArray(R.array.pwk_rh_type), (TextView) v);
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		double myLatitude = aMapLocation.getLatitude();
		double myLongitude = aMapLocation.getLongitude();
		// The field holds latitude and longitude joined by a comma, each formatted with the
		// pattern "#0.00", and replaces the "locating" placeholder.
		jwdText.setText(new StringBuilder(NumberFormatUtils.formatWithPattern(myLatitude, "#0.00") + "").append(",")
				.append(NumberFormatUtils.formatWithPattern(myLongitude, "#0.00") + ""));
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

	@Override
	public void onLocationChanged(Location location) {

	}

}
