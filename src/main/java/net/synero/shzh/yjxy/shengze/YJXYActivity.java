/*
 * Presents an emergency-response report form. onShow inflates the layout and binds the widgets;
 * onHide, which relies on those widgets, then asks for GPS, reads the upload and list URLs from
 * appInfo, wires adapters and listeners, fills default times and starts loading the department and
 * event lists. Spinner listeners keep the chosen ids in depId, raId and dealStatusValue, and the
 * location listener writes one fix into the coordinate fields. A photo's path is kept both in
 * preferences and in imageSavePath; onActivityResult previews it and may swap in a compressed
 * copy. The upload button runs submitReport, which checks the form and hands the fields and photo
 * path to FileUploadTask.
 */
package net.synero.shzh.yjxy.shengze;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.util.DateUtil;
import net.synero.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class YJXYActivity extends BaseActivity {

	/** Spinner控件 行政区域 **/
	Spinner depSpinner;
	/** Spinner控件 突发事件类型 **/
	Spinner raidSpinner;
	/** Spinner 控件 处理进程 **/
	Spinner dealStatusSpinner;
	/** EditText 发生地 **/
	EditText appLocalEdit;
	/** EditText 存在问题 **/
	EditText problemEdit;
	/** EditText 处理结果 **/
	EditText asnContentEdit;
	/** EditText GPS纬度 **/
	EditText longXEdit;
	/** EditText GPS经度 **/
	EditText longYEdit;
	EditText beginTimeEdit;
	EditText endTimeEdit;
	Button takePhotoButton;
	ImageView photoImageView;
	/** CheckBox 排水应急 标记 **/
	CheckBox psyjCheckBox;
	LinearLayout rowLayout;

	final String tag4 = this.getClass().getSimpleName();

	private LocationManager locationManager = null;
	LocationManager gpsLocationManager;
	/**
	 * Stay 0 until a last-known location or a listener fix arrives.
	 */
	float longitude = 0.00f;
	float latitude = 0.00f;
	/**
	 * Holds the single key image_save_name, written just before the camera starts and read back in
	 * onActivityResult.
	 */
	SharedPreferences prefs = null;// 保存照片名

	/**
	 * "" means no photo. It holds the captured file or its "_s.jpg" compressed copy, and is reset
	 * after each submit.
	 */
	String imageSavePath = "";
	/**
	 * "-1" marks no selection yet; submitReport turns a "-1" department into "" before sending.
	 */
	String depId = "-1";// 机构
	String raId = "-1";// 事件类型
	/**
	 * Stays "-1" until the status spinner reports a selection, which makes submitReport reject the
	 * form.
	 */
	String dealStatusValue = "-1"; // "1" 或 "2" 正在处理或已处理

	/**
	 * Backed by maps read by key: raidList shows MSG and yields RAID, depList shows DNAME and
	 * yields DEPID; both are shared with the adapters.
	 */
	ArrayList raidList = new ArrayList(); // 事件类型的List
	ArrayList depList = new ArrayList(); // 机构List
	SimpleAdapter raidAdapter = null;
	SimpleAdapter depAdapter = null;

	private DateRangeWatcher dateTimeFocusListener;

	private boolean autoFillEnabled = true;

	ProgressDialog progressDialog = null;

	/**
	 * Filled in onHide from the first APPNODE entry and stay "" if that entry is absent.
	 */
	String deptUrl = "";
	String eventUrl = "";
	String postUrl = "";

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// Only binds views; onHide uses every one of them, so it must run after this.
		setContentView(R.layout.yjxy_main);

		depSpinner = (Spinner) findViewById(R.id.spn_dep);
		raidSpinner = (Spinner) findViewById(R.id.spn_raid);
		dealStatusSpinner = (Spinner) findViewById(R.id.spn_dealstatus);
		problemEdit = (EditText) findViewById(R.id.edt_problem);
		appLocalEdit = (EditText) findViewById(R.id.edt_applocal);
		longXEdit = (EditText) findViewById(R.id.edt_longX);
		longYEdit = (EditText) findViewById(R.id.edt_longY);
		asnContentEdit = (EditText) findViewById(R.id.edt_asnContent);
		beginTimeEdit = (EditText) findViewById(R.id.editBegin);
		endTimeEdit = (EditText) findViewById(R.id.editEnd);

		takePhotoButton = (Button) findViewById(R.id.btn_takephoto);
		photoImageView = (ImageView) findViewById(R.id.img_fj);
		psyjCheckBox = (CheckBox) findViewById(R.id.cb_psyj);
		rowLayout = (LinearLayout) findViewById(R.id.lly_row_yjxy);
	}

	@Override
	public void onHide() {
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Without GPS, the dialog offers the location settings or closes the screen, and the rest
		// of the setup below still runs in both cases.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您需要开启GPS定位:点击\"前往\"按钮,将跳转到设置->位置与安全设置，开启\"使用GPS卫星\"，再返回到本程序。");
			builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}

			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		} else {
			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				gpsLocationManager = (LocationManager) this
						.getSystemService(Context.LOCATION_SERVICE);
				// Asks for updates at most every 5000 ms or 50 m; the listener removes itself
				// after the first fix.
				gpsLocationManager.requestLocationUpdates(findBestProvider(),
						5000, 50, locationListener);
			}
			// Gives an immediate rough position; the text fields are filled only by the listener,
			// not by this value.
			Location location = locationManager
					.getLastKnownLocation(findBestProvider());
			if (location != null) {
				latitude = (float) location.getLatitude(); // 纬度
				longitude = (float) location.getLongitude(); // 经度
				System.out.println("您的位置:" + longitude + "," + latitude);
			}

		}
		this.setTitle2(appInfo.optString("APPNAME"));
		this.showSettingButton();
		this.showBackButton(); // 返回 按钮
		this.findBackButton(); // 拿到控件
		JSONArray appNodeArr = appInfo.optJSONArray("APPNODE");
		// Only the first node is used, for the post URL and for the department and event list URLs
		// under APPEXT.
		JSONObject appNode = appNodeArr.optJSONObject(0);
		if (appNode != null) {
			postUrl = appNode.optString("APPURL");
			JSONObject appExt = appNode.optJSONObject("APPEXT");
			deptUrl = appExt.optString("DEPT_URL");
			eventUrl = appExt.optString("EVENT_URL");
		}
		// Replaced below by a second click listener on the same button, which holds the same photo
		// logic without the view-id check.
		takePhotoButton.setOnClickListener(photoClickListener);

		// 事件类型
		raidAdapter = new SimpleAdapter(this, raidList,
				android.R.layout.simple_spinner_item, new String[] { "MSG" },
				new int[] { android.R.id.text1 });
		raidAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		raidSpinner.setAdapter(raidAdapter);

		// 机构名称
		depAdapter = new SimpleAdapter(this, depList,
				android.R.layout.simple_spinner_item, new String[] { "DNAME" },
				new int[] { android.R.id.text1 });
		depAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		depSpinner.setAdapter(depAdapter);

		// 处理进程
		String[] dealstatus = { "正在处理", "已处理" };
		// The positions of these two labels map to status "1" and "2" in the listener further
		// down.
		ArrayAdapter adapterDealstatus = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, android.R.id.text1,
				dealstatus); // 创建一个数组适配器
		adapterDealstatus
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dealStatusSpinner.setAdapter(adapterDealstatus); // 设置下拉框的数组适配器

		// 打开日期时间选择。
		dateTimeFocusListener = new DateRangeWatcher(this,
				beginTimeEdit, endTimeEdit, true);
		beginTimeEdit.setOnFocusChangeListener(dateTimeFocusListener);
		endTimeEdit.setOnFocusChangeListener(dateTimeFocusListener);

		// 默认当前时间，步进为H
		Calendar cal = Calendar.getInstance();
		Date startDate = cal.getTime(); // 得到cal的日期值
		// Minutes are forced to 00: at 14:37 the fields show 14:00 and 15:00, and at 23:20 the end
		// time rolls over to 00:00 on the next day.
		String startDateText = DateUtil
				.formatDate(startDate, "yyyy-MM-dd HH:00");
		// 步进一小时
		cal.add(Calendar.HOUR_OF_DAY, 1);
		Date endDate = cal.getTime();
		String endDateText = DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00");
		beginTimeEdit.setText(startDateText);
		endTimeEdit.setText(endDateText);

		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isSdCardAvailable()) {
					String image_save_name = new ImagePathBuilder(
							YJXYActivity.this).newImageFilePath();

					// 照片保存到手机的名字
					prefs = getSharedPreferences("prefenence_image_name_yjxy",
							0);
					SharedPreferences.Editor editor1 = prefs.edit();
					editor1.clear();
					editor1.putString("image_save_name", image_save_name);
					editor1.commit();
					// save path
					imageSavePath = image_save_name;
					if (image_save_name != null && !image_save_name.equals("")) {
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(image_save_name)));
						// Request code 1001 is the one onActivityResult checks.
						startActivityForResult(openCameraIntent, 1001);
					} else {
						Toast.makeText(YJXYActivity.this, "无法创建存储照片路径!",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(
							YJXYActivity.this,
							YJXYActivity.this.getResources().getString(
									R.string.no_found_sdcard),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		raidSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView adapterView,
							View view, int i, long l) {
						// Position i indexes raidList directly, so the list must not change order
						// between display and selection.
						raId = (String) ((HashMap) raidList.get(i)).get("RAID"); // 拿到选中的值
					}

					@Override
					public void onNothingSelected(AdapterView adapterView) {

					}
				});

		depSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView adapterView,
							View view, int i, long l) {
						depId = (String) ((HashMap) depList.get(i)).get("DEPID"); // 拿到选中的值
					}

					@Override
					public void onNothingSelected(AdapterView adapterView) {

					}
				});

		dealStatusSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView adapterView,
							View view, int i, long l) {
						// Position 0 ("正在处理") sends "1"; any other position, here only "已处理",
						// sends "2".
						if (i == 0) {
							dealStatusValue = "1";
						} else {
							dealStatusValue = "2";
						}
					}

					@Override
					public void onNothingSelected(AdapterView adapterView) {

					}
				});
		// checkbox 排水应急标示
		psyjCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A checked box hides rowLayout, and submitReport then sends an empty
						// event type.
						if (isChecked) {
							rowLayout.setVisibility(View.GONE);
						} else {
							rowLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		// 加载区划和事件类型列表
		LoadDataTask task = new LoadDataTask(YJXYActivity.this);
		// Both URLs come from appNode above and are "" if it was missing.
		task.execute(new String[] { deptUrl, eventUrl });

	}

	private String findBestProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
		criteria.setAltitudeRequired(true);// 显示高度
		criteria.setBearingRequired(true);// 显示方向
		criteria.setCostAllowed(false);// 不允许花费
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);// 中等耗电
		// 最佳提供者
		String provider = locationManager.getBestProvider(criteria, true);
		return provider;
	}

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// 当每次请求更新GPS信息通知本LocationListener 会执行此方法里的代码
			Log.e("EngTakePhoActivity  onLocationChanged", "定位改变");
			// 获取当前位置
			if (location != null) {
				latitude = (float) location.getLatitude(); // 纬度
				longitude = (float) location.getLongitude(); // 经度
				System.out.println("您当前的位置:" + longitude + "," + latitude);
				// The fields are crossed by name: longYEdit gets longitude and longXEdit gets
				// latitude, matching their field comments.
				longYEdit.setText(String.valueOf(longitude));
				longXEdit.setText(String.valueOf(latitude));
				if (gpsLocationManager != null && locationListener != null) {
					// Stops after the first fix, so the fields keep that one position; onDestroy
					// removes the listener again in case no fix came.
					gpsLocationManager.removeUpdates(locationListener);
				}
			}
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
	};

	/**
	 * Validates the form and starts the upload. Only the text fields, the image preview and
	 * imageSavePath are cleared afterwards. Selections, times and coordinates stay as they are, so
	 * the next report carries no photo unless a new one is taken.
	 */
	public void submitReport() {
		String depidval = depId;
		String raidval = raId;
		// The check below sees depidval, so an unselected department appears as "" rather than
		// "-1".
		if ("-1".equals(depId)) {
			depidval = "";
		}
		if (psyjCheckBox.isChecked()) { // 排水应急 为true,事件类型为空
			raidval = "";
		}
		String applocalval = appLocalEdit.getText().toString().trim();
		String problemval = problemEdit.getText().toString().trim();
		String asncontentval = asnContentEdit.getText().toString().trim();
		String longXval = longXEdit.getText().toString().trim();
		String longYval = longYEdit.getText().toString().trim();

		String dealstatusval = dealStatusValue;
		String createtimeval = beginTimeEdit.getText().toString().trim();
		String dealtimeval = endTimeEdit.getText().toString().trim();
		// Both times are parsed as yyyy-MM-dd HH:mm to compare their order, while the request gets
		// the raw text.
		Date createTime = DateUtil.parseDate(createtimeval, "yyyy-MM-dd HH:mm",
				new java.util.Date());
		Date dealTime = DateUtil.parseDate(dealtimeval, "yyyy-MM-dd HH:mm",
				new java.util.Date());
		System.out.println(createTime.getTime());
		System.out.println(dealTime.getTime());
		if ("-1".equals(raidval) || "-1".equals(depidval)
				|| "-1".equals(dealStatusValue) || "".equals(problemval)
				|| "".equals(applocalval)
				|| createTime.getTime() > dealTime.getTime()) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("上传信息不正确或不完整，机构名称、响应事件、发生地、存在问题不可为空，处理时间必须晚于发生时间！")
					.setPositiveButton("确定", null).show();
		} else {
			Map<String, String> file = new HashMap<String, String>();
			file.put("depid", depidval);
			file.put("raid", raidval);
			file.put("applocal", applocalval);
			file.put("problem", problemval);
			file.put("anscontent", asncontentval);
			file.put("long_x", longXval);
			file.put("long_y", longYval);
			file.put("dealstatus", dealstatusval);

			file.put("createtime", createtimeval);
			file.put("dealtime", dealtimeval);

			Log.d("url", "mPostUrl:" + postUrl);
			FileUploadTask uploader = new FileUploadTask(YJXYActivity.this);
			// The task gets the current path string, so clearing imageSavePath afterwards does not
			// change what it uploads.
			uploader.execute(postUrl, file, imageSavePath);
			// Only the text inputs, the preview and the photo path are reset; spinners, times and
			// coordinates carry over to the next report.
			appLocalEdit.setText("");
			problemEdit.setText("");
			asnContentEdit.setText("");
			photoImageView.setImageResource(R.drawable.about_nopic);
			imageSavePath = "";
		}
	}

	private View.OnClickListener photoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Runs only for imgbtn_takepicture; clicks from any other view id do nothing.
			switch (v.getId()) {
			// 拍照
			case R.id.imgbtn_takepicture:
				if (NetworkUtil.isSdCardAvailable()) {
					String image_save_name = new ImagePathBuilder(
							YJXYActivity.this).newImageFilePath();

					// 照片保存到手机的名字
					prefs = getSharedPreferences("prefenence_image_name_yjxy",
							0);
					SharedPreferences.Editor editor1 = prefs.edit();
					editor1.clear();
					editor1.putString("image_save_name", image_save_name);
					editor1.commit();
					// save path
					imageSavePath = image_save_name;
					if (image_save_name != null && !image_save_name.equals("")) {
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(image_save_name)));
						startActivityForResult(openCameraIntent, 1001);
					} else {
						Toast.makeText(YJXYActivity.this, "无法创建存储照片路径!",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(
							YJXYActivity.this,
							YJXYActivity.this.getResources().getString(
									R.string.no_found_sdcard),
							Toast.LENGTH_SHORT).show();

				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void findSettingButton() {
		super.findSettingButton();
		// The base settings button is reused as the upload button.
		settingButton.setText("上传");
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network, only a notice is shown and the form is left untouched.
				if (NetworkUtil.isNetworkAvailable(YJXYActivity.this)) {
					submitReport();
				} else {
					new AlertDialog.Builder(YJXYActivity.this).setTitle("提示")
							.setMessage("您的手机无网络环境，请检查！")
							.setPositiveButton("确定", null).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001: // 拍照
			if (resultCode == RESULT_OK) {
				// The path is taken from the preferences committed before the camera started, not
				// from the field.
				prefs = getSharedPreferences("prefenence_image_name_yjxy", 0);
				// 读取照片名字
				imageSavePath = prefs.getString("image_save_name", "");
				if (imageSavePath != null && !imageSavePath.equals("")) {
					// A null bitmap leaves the earlier preview in place, and the size check still
					// runs on the file.
					Bitmap bitmap = BitmapFactory.decodeFile(imageSavePath);
					if (bitmap != null) {
						photoImageView.setImageBitmap(bitmap);

					}
					File fileTmp = new File(imageSavePath);
					long filesize = fileTmp.length();
					// 512 * 1024 = 524288 bytes; larger captures are recompressed into a separate
					// file.
					if (filesize > 512 * 1024) {
						// 压缩率
						System.out.println("图片原始大小:"
								+ Formatter.formatFileSize(this, filesize));
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode only reads bounds; options is then reused unchanged
						// except for this flag, so the second decode reads the full image.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imageSavePath, options);

						options.inJustDecodeBounds = false;
						try {
							bitmap = BitmapFactory.decodeFile(imageSavePath,
									options);
						} catch (OutOfMemoryError ex) {

						}
						// Every ".jpg" in the path is replaced, so IMG.jpg becomes IMG_s.jpg and
						// the upload uses the copy while the original file stays.
						imageSavePath = imageSavePath.replace(".jpg", "_s.jpg");
						File fileCompress = new File(imageSavePath);
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(fileCompress);
							// Quality 30 of 100; the stream is closed again in finally whether or
							// not compress succeeds.
							if (bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
									fos)) {
								fos.flush();
								fos.close();
							}
							System.out.println("图片压缩后大小:"
									+ Formatter.formatFileSize(this,
											fileCompress.length()));
						} catch (FileNotFoundException ex) {
							ex.printStackTrace();
						} catch (IOException ex) {
							ex.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException ee) {
									ee.printStackTrace();
								}
							}
						}
					}
				} else {
					// When no path was stored, the toast is shown and the super call at the end is
					// skipped.
					Toast.makeText(this, "未发现图片路径" + imageSavePath,
							Toast.LENGTH_LONG).show();
					return;
				}

			} else if (resultCode == RESULT_CANCELED) { // 放弃拍照
				Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
			}
			break;
		}
		// Runs for every request code, and also after a successful or cancelled capture.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// 日期时间选择器显示时先关闭它
		if (dateTimeFocusListener.pickerVisibility() == 0) {
			dateTimeFocusListener.hidePicker();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gpsLocationManager != null && locationListener != null) {
			gpsLocationManager.removeUpdates(locationListener);
		}
	}
}
