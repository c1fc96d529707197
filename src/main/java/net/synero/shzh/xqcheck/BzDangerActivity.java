/*
 * Shows and edits a record form with a river name, an area name, coordinates, a name field and
 * five detail entries, filled either from a JSON request or from the local "xq_bz_danger_info"
 * table, depending on dataType. onShow binds the views and listeners, and onHide sets the title
 * and buttons and loads data for any type other than 0. Tapping a detail entry opens
 * MediaDetailActivity for a result, using the view id as the request code. onActivityResult keeps
 * the returned map in that view's tag, where canSubmit and fillParams later read it. The
 * coordinate button starts an AMap location request whose callback writes the coordinates text.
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

public class BzDangerActivity extends BaseDangerActivity implements
		View.OnClickListener,AMapLocationListener  {
	
	EditText rvnmEdit, gnameEdit;
	TextView jwdText;

	TextView zjzView, jdsbView, fjsbView, jzwView, otherView;
	TextView adnmView;
	
	private LocationManagerProxy locationManager;
	
	/**
	 * The dialog button calls loadData again, so a failed network or local load can be retried
	 * from the alert.
	 */
	final void showErrorDialog(String msg) {
		showAlert(msg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadData();
			}
		}).show();
	}

	final void loadData() {
		// replace changes detail itself, so after the first call the placeholder is gone and a
		// retry reuses the same filled-in string.
		detail = detail.replace("@id@", id + "");
		// dataType 0 fetches over the network; any other value reads the local table instead.
		if (dataType == 0) {
			// 网络获取数据
			JsonRequestTask task = new JsonRequestTask();
			task.setCallback(new TaskCallback() {
						ProgressDialog dialog;

						@Override
						public Object runInBackground(Object... input) {
							// Runs off the UI thread with the detail string given to execute;
							// onResult treats the result as a String array holding a status at
							// index 0 and either the payload or an error message at index 1.
							return JsonRequestTask
									.parseResponse(BzDangerActivity.this,
											((String[]) input)[0]);
						}

						@Override
						public void onStart() {
							dialog = createLoadingDialog();
							dialog.show();
						}

						@Override
						public void onResult(Object result) {
							String[] data = (String[]) result;
							dialog.dismiss();
							if (data[0].equals("success")) {
								JSONObject json;
								try {
									json = new JSONObject(data[1]);
								} catch (Exception ex) {
									ex.printStackTrace();
									// Falling back to an empty object lets the optString calls
									// below set empty text rather than throw, while the error
									// dialog still appears.
									json = new JSONObject();
									showErrorDialog(getString(R.string.dataparseerror));
								}

								
								rvnmEdit.setText(json.optString("RVNM"));
								
								// A new record (type 0) already shows adName from onShow, so the
								// fetched area name is not written over it.
								if(type!=0){
									adnmView.setText(json.optString("ADNM"));
								}
								gnameEdit.setText(json.optString("GNAME"));
								jwdText.setText(json.optString("JWD"));

								bindDetail(jdsbView, json, "XQGS_JDSB");
								bindDetail(fjsbView, json, "XQGS_FJSB");
								bindDetail(jzwView, json, "XQGS_JZW");
								bindDetail(otherView, json, "XQGS_OTHER");
								bindDetail(zjzView, json, "XQGS_ZJZ");
							} else {
								showErrorDialog(data[1]);
							}
						}

						@Override
						public void onProgress(Object... progress) {
						}
					}).execute(detail);
		} else {
			UploadTable table = new UploadTable(this,
					"xq_bz_danger_info");
			Cursor c = table.queryById(String.valueOf(id));
			try {
				// On an empty cursor moveToFirst returns false and the getString calls then throw,
				// which the catch turns into a retry dialog.
				c.moveToFirst();
				
				rvnmEdit.setText(c.getString(c.getColumnIndex("rvnm")));
				adnmView.setText(c.getString(c.getColumnIndex("adnm")));
				jwdText.setText(c.getString(c.getColumnIndex("jwd")));
				gnameEdit.setText(c.getString(c.getColumnIndex("gname")));
				
				loadDetail(zjzView, c.getString(c.getColumnIndex("xqgs_zjz")));
				loadDetail(jdsbView, c.getString(c.getColumnIndex("xqgs_jdsb")));
				loadDetail(fjsbView, c.getString(c.getColumnIndex("xqgs_fjsb")));
				loadDetail(jzwView, c.getString(c.getColumnIndex("xqgs_jzw")));
				loadDetail(otherView, c.getString(c.getColumnIndex("xqgs_other")));
			} catch (Exception ex) {
				ex.printStackTrace();
				showErrorDialog(ex.getMessage());
			} finally {
				// The cursor is closed on both the success and the failure path.
				if (c != null) {
					c.close();
				}
			}
		}
	}

	@Override
	public final void fillParams(HashMap formData) {
		formData.put("rvnm", rvnmEdit.getText().toString().trim());
		// The area name comes from the adName field, not from the text shown in adnmView.
		formData.put("adnm",adName);
		formData.put("jwd", jwdText.getText().toString());
		putText(gnameEdit, "gname", formData);

		collectDetail(zjzView, "xqgs_zjz", formData);
		collectDetail(jdsbView, "xqgs_jdsb", formData);
		collectDetail(fjsbView, "xqgs_fjsb", formData);
		collectDetail(jzwView, "xqgs_jzw", formData);
		collectDetail(otherView, "xqgs_other", formData);
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.xq_bzdanger);

		// The red star marks the four required fields, the same four controls that canSubmit
		// checks.
		String redStar = "<font color=\"#C10000\">*</font>";
		
		((TextView) findViewById(R.id.tvRvnm)).setText(Html.fromHtml(redStar
				+ getString(R.string.tz_rvnm2)));
		((TextView) findViewById(R.id.tvAdnm)).setText(Html.fromHtml(redStar
				+ getString(R.string.tz_adnm)));
		((TextView) findViewById(R.id.tvJwd)).setText(Html.fromHtml(redStar
				+ getString(R.string.tz_jwd)));
		((TextView) findViewById(R.id.tvGname)).setText(Html.fromHtml(redStar
				+ getString(R.string.tz_gname)));

		adnmView = (TextView)findViewById(R.id.bz_adnm);
		if(type==0){
			adnmView.setText(adName);
		}
		rvnmEdit = (EditText) findViewById(R.id.bz_rvnm);		
		gnameEdit = (EditText) findViewById(R.id.bz_gname);
		jwdText = (TextView) findViewById(R.id.bz_jwd);
		zjzView = (TextView) findViewById(R.id.bz_zjz);
		jdsbView = (TextView) findViewById(R.id.bz_jdsb);
		fjsbView = (TextView) findViewById(R.id.bz_fjsb);
		jzwView = (TextView) findViewById(R.id.bz_jzw);
		otherView = (TextView) findViewById(R.id.bz_other);

		zjzView.setOnClickListener(this);
		jdsbView.setOnClickListener(this);
		fjsbView.setOnClickListener(this);
		jzwView.setOnClickListener(this);
		otherView.setOnClickListener(this);

		// The coordinate button shares onClick with the detail views.
		findViewById(R.id.bz_jwdbtn).setOnClickListener(this);
	}

	@Override
	public final void onHide() {
		String topTitle;
		// status 0: new record, 2: record is being uploaded
		if(type==0){
			topTitle = "新增";
		}else{
			topTitle = rvName;
		}
		
		// Titles longer than nine characters are split after the sixth, e.g. ten characters become
		// six, a line break, then four.
		if (topTitle.length() > 9) {
			topTitle = topTitle.substring(0, 6) + "\n" + topTitle.substring(6);
		}
		setTitle2(topTitle);
		showBackButton();

		// Type 2 locks both editable fields and shows no operation button; every other type gets
		// the menu button.
		if(type==2){
			rvnmEdit.setEnabled(false);
			gnameEdit.setEnabled(false);
		}else{
			showSettingButton();
			settingButton.setText(R.string.tz_oper);
			settingButton.setOnClickListener(this);
		}
		
		// Only existing records load data; a new record starts empty apart from the area name.
		if(type!=0){
			loadData();
		}
	}
	
	@Override
	public final boolean canSubmit() {
		// Checks the controls in order and stops at the first empty one, using that view's tag as
		// the field label in the error; the "定位中..." placeholder left while locating counts as
		// empty.
		View[] validateControls = new View[] {  rvnmEdit,
				adnmView, jwdText, gnameEdit };

		for (View v : validateControls) {
			String text = "";
			if (v instanceof EditText) {
				text = ((EditText) v).getText().toString();

			} else if (v instanceof TextView) {
				text = ((TextView) v).getText().toString();
			}
			if (text.trim().length() == 0 || "定位中...".equals(text)) {
				this.showError(v.getTag() + "不能为空");
				v.requestFocus();
				return false;
			}
		}

		// Besides the fields above, at least one of the five detail views must carry a non-empty
		// map in its tag.
		if (!(isNonEmptyMap(fjsbView.getTag()) || isNonEmptyMap(zjzView.getTag())
				|| isNonEmptyMap(jdsbView.getTag()) || isNonEmptyMap(jzwView.getTag()) || isNonEmptyMap(otherView.getTag()))) {
			showError(getString(R.string.tz_xqgs));
			return false;
		}
		return true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is the id of the tapped detail view, so findViewById(requestCode) finds the
        // view to update.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R.id.bz_zjz:
                case R.id.bz_jdsb:
                case R.id.bz_fjsb:
                case R.id.bz_jzw:
				case R.id.bz_other:
                    TextView tv = (TextView) findViewById(requestCode);
                    HashMap<String, Object> bundle =
                            (HashMap<String, Object>) data.getSerializableExtra("media");
                    // A map that is empty, or has an empty message and no media entries, clears
                    // the tag and restores the upload label; that label later decides mediaType in
                    // onClick.
                    if (bundle.isEmpty() || (bundle.get("message").toString().length() == 0 && ((ArrayList<String>) bundle.get("media")).size() == 0)) {
                        tv.setTag(null);
                        tv.setText(R.string.tz_upload);
                    } else {
                        tv.setTag(bundle);
                        tv.setText(R.string.tz_detail);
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
		case R.id.ibSetting: {
			// The popup menu is built on the first tap and reused afterwards.
			if (popupWindow == null) {
				showOperMenu();
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(settingButton);
			}
			break;
		}
		case R.id.bz_zjz:
		case R.id.bz_jdsb:
		case R.id.bz_fjsb:
		case R.id.bz_jzw:
		case R.id.bz_other:
			String text = ((TextView) v).getText().toString();
			// During upload a view that still shows the upload label has no detail to show, so
			// opening it is refused.
			if (type==2 && getString(R.string.tz_upload).equals(text)) {
				Toast.makeText(BzDangerActivity.this,
						"抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this, MediaDetailActivity.class);
				if (v.getTag() != null) {
					intent.putExtra("media", (HashMap<String, Object>) v.getTag());
				}
				int mediaType;
				// mediaType is 2 during upload; otherwise it is 0 when no detail exists yet
				// (upload label shown) and 1 when one does.
				if (type==2) {
					mediaType = type;
				} else {
					mediaType = getString(R.string.tz_upload).equals(text) ? 0 : 1;
				}
				
				intent.putExtra("type", mediaType);
				// gqname is the text of the first child in the tapped view's parent row, used as
				// that row's label.
				intent.putExtra("gqname", ((TextView) ((LinearLayout) v.getParent())
						.getChildAt(0)).getText());
				intent.putExtra("app", appInfo.toString());
				startActivityForResult(intent, v.getId());
			}
			break;
		case R.id.bz_jwdbtn:
			if (type==2) {
				Toast.makeText(this, "抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT)
						.show();
			} else {
				LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				// Locating starts only when the GPS provider is enabled; otherwise showGpsDialog
				// is shown.
				if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					jwdText.setText("定位中...");
					// The proxy is kept in a field so that onDestroy can remove the updates and
					// destroy it.
					locationManager = LocationManagerProxy.getInstance(getApplicationContext());
					locationManager.requestLocationData("lbs", -1L, 15.0F, this);
				}else{
					showGpsDialog();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // locationManager stays null if the coordinate button never started a request.
	    if (locationManager != null) {
	        locationManager.removeUpdates(this);
	        locationManager.destroy();
	    }
	}
	

	/**
	 * The four plain Location callbacks do nothing; only the AMap callback below writes
	 * coordinates.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Writes latitude, then a comma, then longitude, each formatted with "#0.00". This
		// replaces the placeholder so canSubmit accepts the field.
		if (amapLocation != null) {
			double latitude = amapLocation.getLatitude();
			double longitude = amapLocation.getLongitude();
			jwdText.setText(NumberFormatUtils.formatWithPattern(latitude, "#0.00") + "," + NumberFormatUtils.formatWithPattern(longitude, "#0.00"));
		}
		
	}
}
