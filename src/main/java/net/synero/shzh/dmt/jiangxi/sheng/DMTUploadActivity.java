/*
 * Lets a user write a titled report with photo and video attachments, record a GPS track through
 * LocationService, and then upload it or send it by email. onShow binds the views and onHide wires
 * listeners, opens DbManager and registers a receiver, so onShow must run first. Each capture
 * stores a planned file path in a field and a shared preference, and onActivityResult turns the
 * result into an Attachment in the list behind the adapter. saveUpload writes one row per
 * attachment plus one summary row into the local database.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.dmt.Attachment;
import net.synero.shzh.dmt.DbManager;
import net.synero.shzh.dmt.LocationService;
import net.synero.util.DateUtil;
import net.synero.util.FileOpener;
import net.synero.util.NetworkUtil;

public class DMTUploadActivity extends BaseActivity {
	/**
	 * Adapter over the attachments list; it must be notified after each add so the list view
	 * redraws.
	 */
	UploadMediaAdapter attachmentAdapter;
	/**
	 * Registered at the end of onHide and unregistered in onDestroy; the null check there covers
	 * the case where onHide never ran.
	 */
	private BroadcastReceiver refreshReceiver;
	EditText titleEdit,  contentEdit,  timeEdit;
	private ImageButton takePictureButton,  videoButton;
	private TextView selectCountText;
	TextView collectCountText;
	private ListView attachmentList;
	Button collectButton;
	private View.OnClickListener submitListener;
	/**
	 * Read from the APPURL key of appInfo in onHide.
	 */
	private String appUrl;

	private Intent launchIntent;

	/**
	 * 当前类名
	 */
	private final String logTag = getClass().getSimpleName();

	/**
	 * Static, so the values are shared by every instance and readable from other classes without
	 * an activity reference.
	 */
	public static String defaultText = "";
	/**
	 * Replaced with a fresh random UUID by each saveUpload call, which then tags that call's
	 * attachment rows and its summary row.
	 */
	public static String uploadKeyId = "";

	/**
	 * The planned capture path is also kept here under "image_save_name", and the photo branch of
	 * onActivityResult reads it back from here rather than from the field.
	 */
	SharedPreferences imageNamePrefs = null;    //保存拍照得到的图片路径
	/**
	 * Set by startCapture before the camera starts; the photo branch may rewrite it to the
	 * compressed "_s.jpg" name, and the video branch clears it when the copy fails.
	 */
	String imageSavePath = "";   //app文件夹图片保存全路径(包括名称)
	private String placeholder = "";
	/**
	 * Each photo path that reaches the attachment step of onActivityResult is appended here;
	 * videos are not added.
	 */
	private ArrayList imagePaths = new ArrayList();  //图片路径集合
	/**
	 * 所有附件集合
	 */
	ArrayList attachments = new ArrayList();

	/**
	 * Created and opened on a background thread in onHide only when external storage is available,
	 * and closed in onDestroy under the same condition.
	 */
	DbManager database;

	/**
	 * 采集的路径坐标集合（字符串格式）
	 */
	String lonLats = "";

	/**
	 * 判断采集路径是否在开启状态
	 */
	boolean isRecording = false;

	/**
	 * No work on open or close; setup is split between onShow and onHide.
	 */
	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onShow() {
		// The view references found here are used by the listeners that onHide installs, so this
		// has to run before onHide.
		setContentView(R.layout.media_upload_main);
		titleEdit = (EditText) findViewById(R.id.media_edit_title);
		contentEdit = (EditText) findViewById(R.id.media_edit_content);
		timeEdit = (EditText) findViewById(R.id.media_edit_time);
		selectCountText = (TextView) findViewById(R.id.tv_selectCount);
		takePictureButton = (ImageButton) findViewById(R.id.imgbtn_takepicture);
		videoButton = (ImageButton) findViewById(R.id.imgbtn_video);
		attachmentList = (ListView) findViewById(R.id.lv_attachements);
		collectButton = (Button) findViewById(R.id.btn_collectionStar_Stop);
		collectCountText = (TextView) findViewById(R.id.tv_hasCollectCout);
	}

	@Override
	public void onHide() {
		UUID uuid = UUID.randomUUID();
		uuid.randomUUID().toString();
		// Upload handler for the title bar button: while a track is recording it only offers to
		// stop the recording, so the user must tap upload again afterwards.
		submitListener = new View.OnClickListener() {

			public void onClick(View v) {
				final String title = titleEdit.getText().toString();
				final String content = contentEdit.getText().toString();

				if(isRecording){
					new AlertDialog.Builder(DMTUploadActivity.this).setTitle("提示").setMessage("采集路径中，是否结束采集路径")
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	// Reuses the collect button's handler, so the same GPS check and stop
	                    	// request (op 1002) run as for a direct tap.
	                    	clickListener.onClick(collectButton);
	                    }
	                }).setNegativeButton("取消", null).create().show();
					return;
				}else{
					if(validateInput()){
						// Passes the attachments list itself, so the upload or email sees the
						// attachments present when the choice is made.
						showUploadChoice(DMTUploadActivity.this, title, content, attachments);
					}
				}
			}
		};

		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		// The base class's setting button serves as the upload button here.
		settingButton.setText(R.string.upload);
		settingButton.setOnClickListener(submitListener);
		appUrl = appInfo.optString("APPURL");

		launchIntent = this.getIntent();

		takePictureButton.setOnClickListener(clickListener);
		videoButton.setOnClickListener(clickListener);

		// Default value for the "times" extra that is sent to LocationService when recording
		// starts.
		timeEdit.setText("15");

		this.collectButton.setOnClickListener(clickListener);

		if (NetworkUtil.isSdCardAvailable()){
			database = new DbManager(this);
		    // The database is opened off the UI thread, so onHide returns before open() finishes.
		    Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						database.open();
					}catch (SQLException e) {

					}
				}});
		    thread.start();
		}


        attachmentAdapter = new UploadMediaAdapter(this,  attachments);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An attachment whose path is empty is ignored; any other path is handed to
				// FileOpener.
				String attachmentPath = ((Attachment)attachments.get(position)).path;
				if(!attachmentPath.equals("")){
					FileOpener.openFile(new File(attachmentPath), DMTUploadActivity.this);
				}
			}
		});

        IntentFilter intentFilter = new IntentFilter("inspction_refresh_listview_action");
		// Listens for the "inspction_refresh_listview_action" broadcast for as long as the
		// activity lives.
		refreshReceiver = new LocationReceiver(this);
		DMTUploadActivity.this.registerReceiver(refreshReceiver, intentFilter);
	}

    /**
     * Shared handler for the photo, video and collect buttons, dispatched on the view id; the
     * submit handler also calls it with collectButton to stop a recording.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.imgbtn_takepicture:
				 // Type 1003 is a photo and 1004 a video; startCapture maps them to request codes
				 // 1001 and 1002, which onActivityResult handles.
				 startCapture(DMTUploadActivity.this, 1003);
				break;
			case R.id.imgbtn_video:
				 startCapture(DMTUploadActivity.this, 1004);
				break;
			case R.id.btn_collectionStar_Stop:
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(DMTUploadActivity.this, LocationService.class);
				LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		        // Start and stop requests both need GPS; with GPS off, isRecording and the button
		        // are left unchanged and the user is pointed to the settings.
		        if (gps) {
		        	if(!isRecording){
		            	// op 1001 asks LocationService to start recording, with the interval text
		            	// from timeEdit; op 1002 below asks it to stop.
		            	serviceIntent.putExtra("op", 1001);
		            	serviceIntent.putExtra("times", timeEdit.getText().toString());
			      		isRecording = true;
			      		collectButton.setBackgroundResource(R.drawable.media_btn_stop);
			      		collectButton.setText("结束采集路径");
		            }else{
		            	serviceIntent.putExtra("op", 1002);
				      	isRecording = false;
				      	collectButton.setBackgroundResource(R.drawable.media_btn_star);
		            	collectButton.setText("开始采集路径");
		            }
				    startService(serviceIntent);
		        }else {
		        	checkGps(DMTUploadActivity.this);
		        }
				break;
			}
		}
	};




    /**
	 * 拍照或摄像(1003为拍照,1004为摄像)
	 */
    @SuppressWarnings("deprecation")
	private static void startCapture(final DMTUploadActivity activity, final int type){
			// Stops with a toast when no SD card is found; otherwise the target is <external
			// storage>/<app tag>/Images for photos or /Videos for videos, created if missing.
			final int position = type;
			if (!NetworkUtil.isSdCardAvailable())
			{
				Toast.makeText(activity, activity.getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
				return ;
			}
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd_HHmmss");
				// The timestamp becomes the file name, such as <yyyyMMdd_HHmmss>.jpg, so two
				// captures in the same second get the same name.
				String tempTime = dateFormat.format(Calendar.getInstance().getTime());
				File datafolder = null;
				File imageFolder = null;

				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File sdcard = Environment.getExternalStorageDirectory();
					if(position == 1003){
						imageFolder = new File(sdcard, ShzhCommon.getAppTag(activity) + File.separator + "Images");
					}else if(position == 1004){
						imageFolder = new File(sdcard, ShzhCommon.getAppTag(activity) + File.separator + "Videos");
					}
					if (!imageFolder.exists()) {
						imageFolder.mkdirs();
					}
					datafolder = imageFolder;
				}

				File appDataFile = new File(datafolder != null ? datafolder.getAbsolutePath() : "");
				String imageSavename = "";
		        // If the folder does not exist, imageSavename stays empty and the toast branch
		        // below runs instead of the camera.
		        if(appDataFile.exists())
		        {
					if(position == 1003){
						imageSavename = appDataFile.getAbsolutePath() + File.separator + tempTime + ".jpg";
					}else if(position == 1004){
						imageSavename = appDataFile.getAbsolutePath()+ File.separator + tempTime + ".mp4";
					}
		        }

		        activity.imageNamePrefs = activity.getSharedPreferences("prefenence_image_name", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = activity.imageNamePrefs.edit();
				// Clearing first keeps only the latest planned path in the preference file.
				editor.clear();
				editor.putString("image_save_name", imageSavename);
				editor.commit();

				activity.imageSavePath = imageSavename;
				if(type == 1003)
				{
					if(imageSavename!=null && !imageSavename.equals(""))
					{
						//照相
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the photo straight to the planned path, so
						// onActivityResult only has to find it there.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
								new File(imageSavename)));
						activity.startActivityForResult(intent, 1001);
					}
					else
					{
						Toast.makeText(activity, "无法创建存储照片路径!", Toast.LENGTH_SHORT).show();
					}
				}
				else if(type== 1004)
				{
					if(imageSavename!=null && !imageSavename.equals(""))
					{
						//录像
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// No output path is passed for video; the recorder returns a content Uri,
						// and onActivityResult copies it to the planned path.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						activity.startActivityForResult(intent,1002);
					}
					else
					{
						Toast.makeText(activity, "无法创建存储录像路径!", Toast.LENGTH_SHORT).show();
					}
				}
	}

	/***
	 * 显示上传选择,上传或邮件发送
	 */
    private static void showUploadChoice(final DMTUploadActivity activity, final String title, final String content,final ArrayList imagePathList) {
		// These indexes match the positions of the two items in alertItem.
		final int UPLOAD = 0x00;
		final int SEND_EMAIL = 0x01;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //上传或邮件分享
        String alertItem[] = { "上传", "发送邮件"};
		builder.setItems(alertItem, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which) {
	            case UPLOAD:
	            	// lonLats is read when the user picks the item, not when the dialog opens.
	            	new UploadTask(activity).execute(title, content, activity.lonLats, imagePathList);
	            	break;
	            case SEND_EMAIL:
	            	new ShareHelper(activity).sendEmail(title, content, imagePathList);
	            	break;
	            default:
	                break;
	            }
	        }
		                });
		builder.setTitle("选择操作");
		builder.create().show();
	}


	private static void checkGps(final DMTUploadActivity activity){
		LocationManager locationManager = ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	    boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// Shows the dialog only when GPS is off; "前往" opens the system location settings, and the
		// user has to return and tap again.
		if(!gps){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("提示");
			builder.setMessage("您需要开启GPS定位:点击\"前往\"按钮,将跳转到设置->位置与安全设置，开启\"使用GPS卫星\"，再返回到本程序。");
			builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//跳转到设置
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					activity.startActivity(intent);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.show();		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ids 2001 (picture upload) and 2003 (data processing) get a spinner dialog; any
		// other id falls through to the base class.
		final int DIALOG_SAVE_PICTURE = 2001;
		final int DIALOG_SAVE_ITEM = 2003;
		switch (id) {
		case DIALOG_SAVE_PICTURE:
			ProgressDialog pictureSaveDialog=new ProgressDialog(DMTUploadActivity.this);
			pictureSaveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pictureSaveDialog.setTitle("请稍候...");
			pictureSaveDialog.setMessage("正在上传图片...");
			pictureSaveDialog.setCancelable(true);
			// The dialog is shown while it is being created and is also returned to the framework.
			pictureSaveDialog.show();
			return pictureSaveDialog;
		case DIALOG_SAVE_ITEM:
			ProgressDialog SaveItemDialog=new ProgressDialog(DMTUploadActivity.this);
			SaveItemDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			SaveItemDialog.setTitle("请稍候...");
			SaveItemDialog.setMessage("正在处理数据...");
			SaveItemDialog.setCancelable(true);
			SaveItemDialog.show();
			return SaveItemDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

    public void updateSelectCount(){
		// Counts rows through the list view, so it matches the adapter; for example three
		// attachments give "(已选择3)", and any non-zero count clears the empty-list background.
		selectCountText.setText("(已选择"+attachmentList.getCount()+")");
		if(attachmentList.getCount()>0)
			attachmentList.setBackgroundDrawable(null);
	}

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch (requestCode)
		{
			case 1001:
				if(resultCode == RESULT_OK)
		    	{
					// The path comes from the preference written by startCapture.
					imageNamePrefs = getSharedPreferences("prefenence_image_name", Context.MODE_PRIVATE);
					imageSavePath = imageNamePrefs.getString("image_save_name", "");
					if(imageSavePath!=null && !imageSavePath.equals(""))
					{
						Bitmap bm = BitmapFactory.decodeFile(imageSavePath);
						File outFile = new File(imageSavePath);
						long  imageFileSize = outFile.length();
						// The limit is 1024*1024/2 = 524288 bytes; a 600 KB photo is re-encoded,
						// while a 400 KB photo is added as it is.
						if(imageFileSize > 1024*1024/2)//图片文件初始时大于512KB就进行压缩
				        {
							System.out.println("图片原始大小:"+Formatter.formatFileSize(DMTUploadActivity.this, imageFileSize));
					         BitmapFactory.Options opts = new BitmapFactory.Options();
					         // The first decode only reads the image bounds; the second uses the
					         // same options without a sample size, so it loads the full image.
					         opts.inJustDecodeBounds = true;
					         BitmapFactory.decodeFile(imageSavePath, opts);

							 opts.inJustDecodeBounds = false;
					         try{
					        	 bm = BitmapFactory.decodeFile(imageSavePath, opts);
					         }catch(OutOfMemoryError e)
					        {

					         }
					         //将压缩后的图片路径取代原来的路径（相当于重新对原图片命名）
					         imageSavePath = imageSavePath.replace(".jpg", "_s.jpg");
					         File file = new File(imageSavePath);
							 FileOutputStream fOut = null;
			                 try {
									fOut = new FileOutputStream(file);

			                    if(bm.compress(Bitmap.CompressFormat.JPEG, 30, fOut))
			                    {
			                        fOut.flush();
			                        fOut.close();
			                    }
			                    System.out.println("图片压缩后大小:"+Formatter.formatFileSize(DMTUploadActivity.this, file.length()));
			                } catch (FileNotFoundException e) {
			                	e.printStackTrace();
			                } catch (IOException e) {
			                	e.printStackTrace();
				            } finally
	                        {
	                            try
	                            {
	                                if (fOut != null)
	                                fOut.close();
	                            }
	                            catch (IOException e)
	                            {
	                                e.printStackTrace();
	                            }
	                        }
				        }

						 String imagePath = imageSavePath;
						 imagePaths.add(imagePath.toString());
						 int pos = imagePath.lastIndexOf("/");
						 // A path with no slash returns early, which also skips updateSelectCount
						 // and the super call.
						 if(pos==-1)
						 {
							 return;
						 }
						 String imageName = imagePath.substring(pos+1);
						 UUID uuid = UUID.randomUUID();
						 uuid.toString();
						 // Each attachment gets its own random key, stored later as its uuid
						 // column.
						 String key = UUID.randomUUID().toString();

						 Attachment attachmeng = new Attachment();
						 attachmeng.uuid = key;
						 attachmeng.name = imageName;
						 attachmeng.path = imageSavePath.toString();
						 attachmeng.type = "image";
						 attachments.add(attachmeng);
						 attachmentAdapter.notifyDataSetChanged();
					}else
					{
						Toast.makeText(DMTUploadActivity.this, "未发现图片路径" + imageSavePath, Toast.LENGTH_LONG).show();
						return;
					}
		    	}
		    	else if(resultCode == RESULT_CANCELED)
		    	{
	                Toast.makeText(DMTUploadActivity.this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
		    	}
		    	updateSelectCount();
		    	break;
			case 1002:
				if(resultCode == RESULT_OK)
				{
					if(imageSavePath!=null && !imageSavePath.equals(""))
					{
						File imageFile = new File(imageSavePath);
						// The copy runs only when nothing exists at the planned path yet; an
						// existing file is used as it is.
						if (!imageFile.exists())
						{
							InputStream inputStream = null;
							OutputStream outputStream = null;
							try
							{
								Bundle bundle = data.getExtras();
								AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(data.getData(),
										"r");
								inputStream = fd.createInputStream();
								outputStream = new FileOutputStream(imageFile);
								int read = 0;
								final int bufsize = 1024;
								byte[] buffers = new byte[bufsize];
								// Copies in 1 KB chunks until read returns zero or less.
								while ((read = inputStream.read(buffers)) > 0)
								{
									outputStream.write(buffers, 0, read);
								}
							}
							catch (Exception e)
							{
								Toast.makeText(DMTUploadActivity.this, "faile to save video file", Toast.LENGTH_SHORT).show();
								// Clearing the path makes lastIndexOf below return -1, so a failed
								// copy adds no attachment.
								imageSavePath = "";
							}
							finally
							{
								try
								{
									if (inputStream != null)
									{
										inputStream.close();
									}
									if (outputStream != null)
									{
										outputStream.close();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}

					int pos = imageSavePath.lastIndexOf("/");
					if(pos==-1)
					{
						return;
					}
					String videoName = imageSavePath.substring(pos+1);
					UUID uuid = UUID.randomUUID();
					String key = UUID.randomUUID().toString();

					Attachment attachmeng = new Attachment();
					attachmeng.uuid = key;
					attachmeng.name = videoName;
					attachmeng.path = imageSavePath.toString();
					attachmeng.type = "video";
					attachments.add(attachmeng);
					attachmentAdapter.notifyDataSetChanged();
					updateSelectCount();

				}
				else
				{
					// A cancelled or failed recording returns here without adding an attachment or
					// calling super.
					return;
				}
			}

				break;
			default:
	    		break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Returns the "yyyy-MM-dd HH:mm:ss" time stamp that is stored on every row written here.
	 */
	public String saveUpload(String title,String content,String lonLats,ArrayList imagePathList){
		Date recordDate = new Date();
		StringBuffer sb = new StringBuffer();
		UUID uuid = UUID.randomUUID();
		String Key = uuid.randomUUID().toString();
		uploadKeyId = Key;
		String time = DateUtil.formatDate(recordDate, "yyyy-MM-dd HH:mm:ss");

        StringBuffer nameBuffer ;
        StringBuffer videoBuffer;
        nameBuffer = new StringBuffer();
        videoBuffer = new StringBuffer();

		// Each attachment becomes one attachementTable row with hasUpload "false" and
		// uploadingTimes "0"; size, longitude and Latitude are left empty.
		if(imagePathList.size()>0){
        	for (int i = 0; i < imagePathList.size(); i++) {

        		ContentValues values = new ContentValues();
				values.put("uploadKeyId", uploadKeyId);
				values.put("title", title);
				values.put("content", content);
				values.put("name", ((Attachment)imagePathList.get(i)).name);
				values.put("path", ((Attachment)imagePathList.get(i)).path);
				values.put("userName", ShzhCommon.getUser(this));
				values.put("type", ((Attachment)imagePathList.get(i)).type);
				values.put("uuid", ((Attachment)imagePathList.get(i)).uuid);
				values.put("time", time);
				values.put("size","");
				values.put("lonlats", lonLats);
				values.put("longitude", "");
				values.put("Latitude","");
				values.put("uploadingTimes", "0");
				values.put("hasUpload", "false");
				values.put("isAutoUpload", "false");

        		// Names are joined per type with a trailing semicolon: image a.jpg, video b.mp4
        		// and image c.jpg give "a.jpg;c.jpg;" and "b.mp4;".
        		if(((Attachment)imagePathList.get(i)).type.equals("image")){
        		nameBuffer.append(((Attachment)imagePathList.get(i)).name+";");
        		}
        		if(((Attachment)imagePathList.get(i)).type.equals("video")){
        		videoBuffer.append(((Attachment)imagePathList.get(i)).name+";");
        		}
              // 保存数据信息
        		database.insert("attachementTable", values);
			}

		}

			// The summary row is written even when there are no attachments; it then has
			// uploadTotalCount 0 and empty file lists.
			ContentValues pathContent = new ContentValues();
			pathContent.put("uploadKeyId",uploadKeyId);
			pathContent.put("time",time);
			pathContent.put("title", title);
			pathContent.put("content", content);
			pathContent.put("userName", ShzhCommon.getUser(this));
			pathContent.put("type", "");
			pathContent.put("hasUploadSuccessCount", 0);
			// uploadTotalCount is the number of attachments and starts with hasUploadSuccessCount
			// at 0.
			pathContent.put("uploadTotalCount",imagePathList.size());
			pathContent.put("photoFiles", nameBuffer.toString());
			pathContent.put("videoFiles", videoBuffer.toString());
			pathContent.put("lonlats", lonLats);
			pathContent.put("deleteState", "false");
			pathContent.put("isAutoUpload","true");
			pathContent.put("uploadingTimes",0);
			pathContent.put("hasUpload","false");
        	this.database.insert("uploadListTable", pathContent);

        return time;
	}

    public boolean validateInput(){
		boolean flag = false;
		String strTitle = getResources().getString(R.string.media_inputTitle);
		String strCon = getResources().getString(R.string.media_inputContent);

		// Rejects a title or content that is empty or still equals its hint string from the
		// resources.
		if(titleEdit.getText().toString().equals("")|| contentEdit.getText().toString().equals("")||titleEdit.getText().toString().equals(strTitle)||
		   contentEdit.getText().toString().equals(strCon)){
			Toast.makeText(this, "标题和内容不可为空", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Sends back the app info and an empty uploadKeyId with RESULT_OK.
		intent.putExtra("app", appInfo.toString());
		intent.putExtra("uploadKeyId", "");
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is closed on a background thread, and only under the same storage check
		// that guarded opening it.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				if (database != null) {
					database.close();
				}
			}});

		if (NetworkUtil.isSdCardAvailable()) {
			thread.start();
		}
		if (refreshReceiver != null) {
			DMTUploadActivity.this.unregisterReceiver(refreshReceiver);
		}
	}
}
