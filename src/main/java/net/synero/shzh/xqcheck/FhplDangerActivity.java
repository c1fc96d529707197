/*
 * Lets the user view, create or edit one hazard record whose form depends on its category. There
 * are four categories, each with its own panel of inputs. The dangerType field is the shared
 * state: it picks the visible panel, which fields canSubmit checks, which keys fillParams writes
 * and which fields loadData fills. Detail pickers keep the map returned by MediaDetailActivity in
 * the view's tag, which the submit checks and parameter collection read back. The coordinate
 * buttons first check that GPS is on, then ask the AMap proxy for a location, which arrives in
 * onLocationChanged(AMapLocation) and is written into the last chosen text view.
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

/**
 * Acts as its own click listener for every button and picker, and as the AMap location listener
 * for coordinate lookups.
 */
public class FhplDangerActivity extends BaseDangerActivity implements
		View.OnClickListener, AMapLocationListener {
	TextView cityView; // 行政区划
	TextView typeView; // 隐患种类
	private LinearLayout bwqLayout, hzLayout, bzLayout, otherLayout;

	TextView bwqName;
	EditText bwqLength, bwqArea, bwqDangerLength, hzName, bzName,
			otherName;
	TextView bwqJwd, bwqDangerInfo;
	TextView hzJwd, hzDangerBody, hzDangerQbss;
	TextView bzJwd, bzDangerJdsb, bzDangerPtss;
	TextView otherJwd, otherDangerInfo;

	/**
	 * Category number from 1 to 4, used one-based by showDangerType to index the fhpl_type array;
	 * new records start in category 1.
	 */
	int dangerType = 1;
	/**
	 * Stays null unless a loaded record carries a non-null TYPEID or typeid, and is always sent as
	 * "typeid", even when null.
	 */
	Integer typeId = null; // 隐患种类编号

	@Override
	public void onShow() {
		// The layout must be set before any findViewById below. The area label then gets a red
		// asterisk prefix rendered through Html.fromHtml.
		this.setContentView(R.layout.xq_fhpldanger);

		((TextView) this.findViewById(R.id.tvAdnm)).setText(Html.fromHtml(
				new StringBuilder("<font color=\"#C10000\">*</font>").append(
						getString(R.string.tz_adnm3)).toString()));
		this.cityView = (TextView) this.findViewById(R.id.fhpl_adnm);
		// Only a new record (type 0) fills the area from adName; other records get it from
		// loadData.
		if (type == 0) {
			this.cityView.setText(this.adName);
		}
		this.bwqName = (TextView) this.findViewById(R.id.bwq_name);
		this.bwqLength = (EditText) this.findViewById(R.id.bwq_length);
		this.bwqArea = (EditText) this.findViewById(R.id.bwq_area);
		this.bwqDangerLength = (EditText) this
				.findViewById(R.id.bwq_danger_length);
		this.hzName = (EditText) this.findViewById(R.id.hz_name);
		this.bzName = (EditText) this.findViewById(R.id.bz_name);
		this.otherName = (EditText) this.findViewById(R.id.other_name);
		this.bwqJwd = (TextView) this.findViewById(R.id.bwq_jwd);
		this.bwqDangerInfo = (TextView) this.findViewById(R.id.bwq_danger_info);
		this.hzJwd = (TextView) this.findViewById(R.id.hz_jwd);
		this.hzDangerBody = (TextView) this.findViewById(R.id.hz_danger_body);
		this.hzDangerQbss = (TextView) this.findViewById(R.id.hz_danger_qbss);
		this.bzJwd = (TextView) this.findViewById(R.id.bz_jwd);
		this.bzDangerJdsb = (TextView) this.findViewById(R.id.bz_danger_jdsb);
		this.bzDangerPtss = (TextView) this.findViewById(R.id.bz_danger_ptss);
		this.otherJwd = (TextView) this.findViewById(R.id.other_jwd);
		this.otherDangerInfo = (TextView) this
				.findViewById(R.id.other_danger_info);
		this.bwqLayout = (LinearLayout) this.findViewById(R.id.fhpl_bwq_layout);
		this.bzLayout = (LinearLayout) this.findViewById(R.id.fhpl_bz_layout);
		this.hzLayout = (LinearLayout) this.findViewById(R.id.fhpl_hz_layout);
		this.otherLayout = (LinearLayout) this
				.findViewById(R.id.fhpl_other_layout);
		this.typeView = (TextView) this.findViewById(R.id.fhpl_type);

		// All these clicks are routed into onClick, which switches on the view id. The picker ids
		// are reused as request codes for onActivityResult.
		bwqDangerInfo.setOnClickListener(this);
		hzDangerBody.setOnClickListener(this);
		hzDangerQbss.setOnClickListener(this);
		bzDangerJdsb.setOnClickListener(this);
		bzDangerPtss.setOnClickListener(this);
		otherDangerInfo.setOnClickListener(this);
		typeView.setOnClickListener(this);
		findViewById(R.id.bwq_jwdbtn).setOnClickListener(this);
		findViewById(R.id.hz_jwdbtn).setOnClickListener(this);
		findViewById(R.id.bz_jwdbtn).setOnClickListener(this);
		findViewById(R.id.other_jwdbtn).setOnClickListener(this);
		findViewById(R.id.bwq_btn).setOnClickListener(this);
	}

	@Override
	public void onHide() {
		// Type 0 gets a fixed new-record title; any other type shows the record name.
		String title = "";
		if (type == 0) {
			title = "新增";
		} else {
			title = rvName;
		}
		// A long title is wrapped after its sixth character. A 10-character name becomes 6
		// characters, a line break, then 4 characters. A 9-character name stays on one line.
		if (title.length() > 9) {
			title = new StringBuilder(title.substring(0, 6)).append("\n")
					.append(title.substring(6)).toString();
		}
		setTitle2(title);
		showBackButton();

		// Type 2 disables the text inputs and shows no operation menu. The pickers and coordinate
		// buttons stay enabled, but their click handlers refuse changes with a toast.
		if (type == 2) {
			bwqName.setEnabled(false);
			bwqLength.setEnabled(false);
			bwqArea.setEnabled(false);
			bwqDangerLength.setEnabled(false);
			hzName.setEnabled(false);
			bzName.setEnabled(false);
			otherName.setEnabled(false);
		} else {
			showSettingButton();
			settingButton.setText(R.string.tz_oper);
			settingButton.setOnClickListener(this);
		}

		// Existing records load their stored values, which also choose the panel; new records just
		// show the current category.
		if (type != 0) {
			loadData();
		} else {
			showDangerType(dangerType);
		}
	}

	/**
	 * 显示对应类型的隐患结构
	 */
	private void showDangerType(int type) {
		// All four panels are hidden first, so exactly one is visible afterwards. Callers must
		// pass 1 to 4, because types[type - 1] needs a valid array index.
		bwqLayout.setVisibility(View.GONE);
		hzLayout.setVisibility(View.GONE);
		bzLayout.setVisibility(View.GONE);
		otherLayout.setVisibility(View.GONE);
		String[] types = getResources().getStringArray(R.array.fhpl_type);
		switch (type) {
		case 1:
			bwqLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			hzLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			bzLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			otherLayout.setVisibility(View.VISIBLE);
			break;
		}
		typeView.setText(types[type - 1]);
		// Storing the category here is what makes later validation, parameter collection and
		// loading follow the visible panel.
		dangerType = type;
	}

	@Override
	public boolean canSubmit() {
		// A panel passes when at least one of its fields has non-blank text or an attached detail
		// map. Whitespace-only text counts as empty because of trim().
		boolean empty = true;

		if (dangerType == 1) {
			if (bwqName.getText().toString().trim().length() > 0
					|| bwqJwd.getText().toString().trim().length() > 0
					|| bwqLength.getText().toString().trim().length() > 0
					|| bwqArea.getText().toString().trim().length() > 0
					|| bwqDangerLength.getText().toString().trim().length() > 0
					|| isNonEmptyMap(bwqDangerInfo.getTag())) {
				empty = false;
			} else {
				// Each category has its own empty-form message, and focus moves to that panel's
				// name field.
				showError(getString(R.string.tz_xqgs2));
				bwqName.requestFocus();
				return false;
			}
		} else if (dangerType == 2) {
			if (hzName.getText().toString().trim().length() > 0
					|| hzJwd.getText().toString().trim().length() > 0
					|| isNonEmptyMap(hzDangerBody.getTag())
					|| isNonEmptyMap(hzDangerQbss.getTag())) {
				empty = false;
			} else {
				showError(getString(R.string.tz_xqgs3));
				hzName.requestFocus();
				return false;
			}
		} else if (dangerType == 3) {
			if (bzName.getText().toString().trim().length() > 0
					|| bzJwd.getText().toString().trim().length() > 0
					|| isNonEmptyMap(bzDangerJdsb.getTag())
					|| isNonEmptyMap(bzDangerPtss.getTag())) {
				empty = false;
			} else {
				showError(getString(R.string.tz_xqgs4));
				bzName.requestFocus();
				return false;
			}
		} else if (dangerType == 4) {
			if (otherName.getText().toString().trim().length() > 0
					|| otherJwd.getText().toString().trim().length() > 0
					|| isNonEmptyMap(otherDangerInfo.getTag())) {
				empty = false;
			} else {
				showError(getString(R.string.tz_xqgs5));
				otherName.requestFocus();
				return false;
			}
		}
		if (empty) {
			return false;
		} else if (!checkNumericInputs()) {
			return false;
		}
		return true;
	}

	/**
	 * 检测数字输入框，按格式完成校验
	 */
	private boolean checkNumericInputs() {
		// Only category 1 has numeric inputs. Blank fields are allowed, and only non-blank text
		// must parse. "12.5" passes and "12m" fails.
		if (dangerType == 1) {
			EditText[] views = { bwqLength, bwqArea, bwqDangerLength };
			for (int i = 0; i < views.length; i++) {
				EditText v = views[i];
				String n = v.getText().toString();
				if (n.trim().length() > 0 && !isDouble(n)) {
					// The error prompt reuses the field's label, read from the first child of the
					// input's parent LinearLayout, so the layout must keep that structure.
					String prompt = ((TextView) ((LinearLayout) v.getParent())
							.getChildAt(0)).getText().toString();
					showError(new StringBuilder(prompt).append("只能输入数字，请确认！")
							.toString());
					v.requestFocus();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 判断是否为双精度类型数据
	 */
	private boolean isDouble(String value) {
		// Any parse exception means not a number, so the method never throws.
		try {
			Double.parseDouble(value);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void fillParams(HashMap params) {
		// City, category and type id are written for every category; the remaining keys depend on
		// dangerType.
		params.put("city", adName);
		params.put("type", dangerType);
		params.put("typeid", typeId);
		if (dangerType == 1) {
			// Category 1 puts name and jwd directly, while the other categories pass their name
			// through putText.
			params.put("name", bwqName.getText().toString());
			params.put("jwd", bwqJwd.getText().toString());
			putText(bwqLength, "length", params);
			putText(bwqArea, "area", params);
			putText(bwqDangerLength, "danger_length", params);
			collectDetail(bwqDangerInfo, "danger_info", params);
		} else if (dangerType == 2) {
			putText(hzName, "name", params);
			params.put("jwd", hzJwd.getText().toString());
			collectDetail(hzDangerBody, "danger_info", params);
			// The keys danger_info and danger_info2 are shared across categories, so their meaning
			// depends on the "type" value sent beside them.
			collectDetail(hzDangerQbss, "danger_info2", params);
		} else if (dangerType == 3) {
			putText(bzName, "name", params);
			params.put("jwd", bzJwd.getText().toString());
			collectDetail(bzDangerJdsb, "danger_info", params);
			collectDetail(bzDangerPtss, "danger_info2", params);
		} else if (dangerType == 4) {
			putText(otherName, "name", params);
			params.put("jwd", otherJwd.getText().toString());
			collectDetail(otherDangerInfo, "danger_info", params);
		}
	}

	/**
	 * 从服务器或本地数据库加载隐患数据
	 */
	final void loadData() {
		// Fills the @id@ placeholder in the detail URL template. Because the field is overwritten,
		// a retry through showErrorDialog finds no placeholder left and reuses the same URL.
		detail = detail.replace("@id@", id + "");
		// dataType 0 fetches the record from the server in the background; any other value reads
		// it from the local xq_fhpl_danger_info table.
		if (dataType == 0) {
			new JsonRequestTask().setCallback(new TaskCallback() {
				private ProgressDialog progressDialog;

				@Override
				public void onStart() {
					progressDialog = createLoadingDialog();
					progressDialog.show();
				}

				public Object runInBackground(Object... params) {
					// params[0] is the detail URL handed to execute below.
					String url = ((String[]) params)[0];
					{
						return JsonRequestTask.parseResponse(
								FhplDangerActivity.this, url);
					}
				}

				@Override
				public void onProgress(Object... values) {
				}

				@Override
				public void onResult(Object result) {
					// response[0] holds the status word, and response[1] holds either the JSON
					// body or an error message.
					String[] response = (String[]) result;
					progressDialog.dismiss();
					if (response[0].equals("success")) {
						JSONObject obj;
						try {
							// If parsing fails, filling continues with an empty object, so CITY
							// becomes "" and TYPE falls back to 1. An error dialog then offers a
							// reload.
							obj = new JSONObject(response[1]);
						} catch (Exception e) {
							e.printStackTrace();
							obj = new JSONObject();
							showErrorDialog(getString(R.string.dataparseerror));
						}
						cityView.setText(obj.optString("CITY"));
						// The panel is switched before the fields are filled so the matching views
						// are visible. If TYPEID is null, typeId keeps its previous value.
						dangerType = obj.optInt("TYPE", 1);
						if(!obj.isNull("TYPEID")) {
							typeId = obj.optInt("TYPEID", 0);
						}
						showDangerType(dangerType);
						// Without a DATA object, only the area and the category are shown.
						obj = obj.optJSONObject("DATA");
						if (obj == null) {
							return;
						}
						switch(dangerType) {
						case 1:
							bwqName.setText(obj.optString("NAME"));
							bwqJwd.setText(obj.optString("JWD"));
							bwqLength.setText(obj.optString("LENGTH"));
							bwqArea.setText(obj.optString("AREA"));
							bwqDangerLength.setText(obj.optString("DANGER_LENGTH"));
							bindDetail(bwqDangerInfo, obj, "DANGER_INFO");
							break;
						case 2:
							hzName.setText(obj.optString("NAME"));
							hzJwd.setText(obj.optString("JWD"));
							bindDetail(hzDangerBody, obj, "DANGER_INFO");
							bindDetail(hzDangerQbss, obj, "DANGER_INFO2");
							break;
						case 3:
							bzName.setText(obj.optString("NAME"));
							bzJwd.setText(obj.optString("JWD"));
							bindDetail(bzDangerJdsb, obj, "DANGER_INFO");
							bindDetail(bzDangerPtss, obj, "DANGER_INFO2");
							break;
						case 4:
							otherName.setText(obj.optString("NAME"));
							otherJwd.setText(obj.optString("JWD"));
							bindDetail(otherDangerInfo, obj, "DANGER_INFO");
							break;
						}
					} else {
						// When the status is not success, the message is shown in a dialog whose
						// button runs loadData again.
						showErrorDialog(response[1]);
					}
				}
			}).execute(detail);
		} else {
			// The cursor is closed in finally whatever happens. Any exception while reading, such
			// as no row for this id, is shown in the retry dialog.
			UploadTable tb = new UploadTable(this, "xq_fhpl_danger_info");
			Cursor cur = tb.queryById(String.valueOf(id));
			try {
				cur.moveToFirst();
				cityView.setText(cur.getString(cur.getColumnIndex("city")));
				dangerType = cur.getInt(cur.getColumnIndex("type"));
				showDangerType(dangerType);
				if(!cur.isNull(cur.getColumnIndex("typeid"))) {
					typeId = cur.getInt(cur.getColumnIndex("typeid"));
				}
				switch(dangerType) {
				case 1:
					bwqName.setText(cur.getString(cur.getColumnIndex("name")));
					bwqJwd.setText(cur.getString(cur.getColumnIndex("jwd")));
					bwqLength.setText(cur.getString(cur.getColumnIndex("length")));
					bwqArea.setText(cur.getString(cur.getColumnIndex("area")));
					bwqDangerLength.setText(cur.getString(cur.getColumnIndex("danger_length")));
					int index = cur.getColumnIndex("danger_info");
					loadDetail(bwqDangerInfo, cur.getString(index));
					break;
				case 2:
					hzName.setText(cur.getString(cur.getColumnIndex("name")));
					hzJwd.setText(cur.getString(cur.getColumnIndex("jwd")));
					loadDetail(hzDangerBody, cur.getString(cur.getColumnIndex("danger_info")));
					loadDetail(hzDangerQbss, cur.getString(cur.getColumnIndex("danger_info2")));
					break;
				case 3:
					bzName.setText(cur.getString(cur.getColumnIndex("name")));
					bzJwd.setText(cur.getString(cur.getColumnIndex("jwd")));
					loadDetail(bzDangerJdsb, cur.getString(cur.getColumnIndex("danger_info")));
					loadDetail(bzDangerPtss, cur.getString(cur.getColumnIndex("danger_info2")));
					break;
				case 4:
					otherName.setText(cur.getString(cur.getColumnIndex("name")));
					otherJwd.setText(cur.getString(cur.getColumnIndex("jwd")));
					loadDetail(otherDangerInfo, cur.getString(cur.getColumnIndex("danger_info")));
					break;
				}
			} catch(Exception e) {
				e.printStackTrace();
				showErrorDialog(e.getMessage());
			} finally {
				if(cur != null) {
					cur.close();
				}
			}
		}
	}
	
	/**
	 * The dialog's button calls loadData again, so each failure offers another attempt.
	 */
	final void showErrorDialog(String message) {
		showAlert(message, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				loadData();
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the id of the view that started the child activity, which maps each
		// result back to its field. BwqActivity returns the chosen name in BWQ_NAME.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case R.id.bwq_btn:
				bwqName.setText(data.getStringExtra("BWQ_NAME"));
				break;
			case R.id.bwq_danger_info:
			case R.id.hz_danger_body:
			case R.id.hz_danger_qbss:
			case R.id.bz_danger_ptss:
			case R.id.bz_danger_jdsb:
			case R.id.other_danger_info:
				// findViewById(requestCode) works because every picker was launched with its own
				// id as the request code.
				TextView view = (TextView) findViewById(requestCode);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("media");
				// A map is kept only if it is non-empty and has a non-empty message or at least
				// one media item. Otherwise the tag is cleared and the text goes back to the
				// upload label, which onClick checks later.
				if(!map.isEmpty()
						&& (map.get("message").toString().length() != 0 || ((ArrayList<Object>)map.get("media")).size() != 0)) {
					view.setTag(map);
					view.setText(R.string.tz_detail);
				} else {
					view.setTag(null);
					view.setText(R.string.tz_upload);
				}
				break;
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The operation popup is created by showOperMenu on the first tap and reused after that.
		case R.id.ibSetting:
			if (popupWindow == null) {
				showOperMenu();
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(settingButton);
			}
			break;
		case R.id.fhpl_type:
			// The category can only change on a new record. Choosing the entry already shown
			// leaves the panel, and the values typed into it, unchanged.
			if (type == 0) {
				new AlertDialog.Builder(this).setTitle(R.string.tz_type_choose)
						.setItems(R.array.fhpl_type, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(!getResources().getStringArray(R.array.fhpl_type)[which].equals(typeView.getText().toString())) {
									// which is zero-based, so picking the third entry calls
									// showDangerType(3) and shows the bz panel.
									showDangerType(which + 1);
								}
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
			break;
		case R.id.bz_danger_jdsb:
		case R.id.bz_danger_ptss:
		case R.id.hz_danger_body:
		case R.id.hz_danger_qbss:
		case R.id.other_danger_info:
		case R.id.bwq_danger_info:
			// The upload label on a picker means no detail is attached yet. In type 2, such an
			// empty picker cannot be opened.
			String btnText = ((TextView)v).getText().toString();
			if(type == 2 && getString(R.string.tz_upload).equals(btnText)) {
				Toast.makeText(this, "抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, MediaDetailActivity.class);
			if(v.getTag() != null) {
				intent.putExtra("media", (HashMap<String, Object>)v.getTag());
			}
			// Type 2 passes its type through. Otherwise the child gets 0 when no detail exists and
			// 1 when it does.
			int mediaType = type;
			if(type != 2) {
				if(getString(R.string.tz_upload).equals(btnText)) {
					mediaType = 0;
				} else {
					mediaType = 1;
				}
			}
			intent.putExtra("type", mediaType);
			// gqname is the picker's label, read from the first child of its parent LinearLayout.
			intent.putExtra("gqname", ((TextView)((LinearLayout)v.getParent()).getChildAt(0)).getText());
			intent.putExtra("app", appInfo.toString());
			startActivityForResult(intent, v.getId());
			break;
		case R.id.bwq_jwdbtn:
			startLocate(bwqJwd);
			break;
		case R.id.bz_jwdbtn:
			startLocate(bzJwd);
			break;
		case R.id.other_jwdbtn:
			startLocate(otherJwd);
			break;
		case R.id.hz_jwdbtn:
			startLocate(hzJwd);
			break;
		case R.id.bwq_btn:
			if(type == 2) {
				Toast.makeText(this, "抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent(this, BwqActivity.class);
				intent.putExtra("app", appInfo.toString());
				startActivityForResult(intent, v.getId());
			}
			break;
		}
	}
	/**
	 * locationTarget is the text view the next AMap fix writes into; each startLocate call
	 * replaces it.
	 */
	private LocationManagerProxy locationProxy;
	private TextView locationTarget;

	/**
	 * The plain Android location callbacks do nothing; only the AMapLocation overload updates the
	 * form.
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
	public void onLocationChanged(AMapLocation location) {
		// Latitude and longitude are formatted with the pattern #0.00 and joined by a comma, so
		// 31.230 and 121.450 become "31.23,121.45".
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		if(locationTarget != null) {
			locationTarget.setText(new StringBuilder().append(NumberFormatUtils.formatWithPattern(lat, "#0.00"))
					.append(",").append(NumberFormatUtils.formatWithPattern(lon, "#0.00")).toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Updates are removed and the proxy destroyed only if a coordinate lookup created it.
		if(locationProxy != null) {
			locationProxy.removeUpdates(this);
			locationProxy.destroy();
		}
	}

	private void startLocate(TextView txt) {
		// Coordinates cannot be changed in type 2, matching the locked picker behaviour in
		// onClick.
		if (type == 2) {
			Toast.makeText(this, "抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT).show();
			return;
		}
		locationTarget = txt;
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// With GPS off, showGpsDialog is called and no request is made. With GPS on, the target
		// shows a placeholder until onLocationChanged overwrites it.
		if (gpsEnabled) {
			txt.setText("定位中...");
			locationProxy = LocationManagerProxy.getInstance(getApplicationContext());
			locationProxy.requestLocationData("lbs", -1, 15, this);
		} else {
			showGpsDialog();
		}
	}
}
