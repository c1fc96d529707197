/*
 * Lets a user compose a record from a title, text, photos, videos and a GPS path, and stores it in
 * a local database as rows that share one key. One click listener starts the camera or video
 * recorder and stores the target file path in both SharedPreferences and a field; onActivityResult
 * reads that path back, shrinks large photos, and adds an Attachment to the list the adapter
 * shows. The same listener starts and stops LocationService, and the upload button will not hand
 * data to SaveTask while path collection is running. onHide wires listeners onto the views that
 * onShow looks up, so onShow has to run first; onDestroy closes the database and unregisters the
 * receiver that onHide opened and registered.
 */
package net.synero.shzh.dmt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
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
import net.synero.util.DateUtil;
import net.synero.util.FileOpener;
import net.synero.util.NetworkUtil;

/**
 * 多媒体上传activity
 */

public class DMTUploadActivity extends BaseActivity {
    /**
     * 标题
     */
    EditText titleEdit;
    /**
     * 内容
     */
    EditText contentEdit;
    /**
     * 时间间隔
     */
    EditText timeEdit;
    
    /**
     * 已选择附件数量
     */
    private TextView selectCountText;
    /**
     * 拍照
     */
    private ImageButton takePictureButton;
    /**
     * 录像
     */
    private ImageButton recordVideoButton;
    /**
     * 路径采集数量
     */
    TextView collectCountText;
    /**
     * 上传附件列表
     */
    private ListView attachmentList;
    /**
    * 存储路径
    */
    SharedPreferences imageNamePrefs = null;
    
    /**
     * Runtime simple class name, used as the log tag when a database insert in saveUploadRecords
     * fails.
     */
    private final String logTag = getClass().getSimpleName();

    /**
    * 模块配置的APPURL
    */
    private String appUrl;

    /**
     * 开始结束采集路径
     */
    Button startStopButton;
    /**
     * 当前照片和录像的保存路径
     */
    String savedMediaPath = "";
    /**
     * 发起当前Activity
     */
    private Intent launchIntent;
    
    private String pendingMediaPath = "";

    /**
     * Each accepted photo path is appended here in onActivityResult, including the "_s" compressed
     * copy when one is made.
     */
    private ArrayList savedImagePaths = new ArrayList();

    /**
     * Created in onHide only when NetworkUtil reports an SD card, so it stays null otherwise;
     * saveUploadRecords inserts through it and onDestroy closes it.
     */
    DbManager dbHelper= null;

    public static String pendingTitle="";
    
    /**
     * 上传记录id
     */
    public static String lastUploadKeyId="";
    
    /**
     * Registered in onHide for the list-refresh action and unregistered in onDestroy only when it
     * is non-null.
     */
    private BroadcastReceiver uploadRefreshReceiver;
    
    /**
     * 附件列表
     */
    ArrayList attachments = new ArrayList();
    
    /**
     * Wraps the attachments list object itself, so items added to that list appear once
     * notifyDataSetChanged is called.
     */
    MediaAdapter attachmentAdapter;
    
    /**
     * Passed unchanged to SaveTask and written into both tables as the collected path; it starts
     * as an empty string.
     */
    String lonlats = "";
    
    /**
     * Flipped on every start/stop click while GPS is enabled; while true, the upload button asks
     * to stop collecting instead of saving.
     */
    boolean collecting = false;
    
    /**
     * Handles three buttons by view id. The photo and video branches are the same code except for
     * media: 1003 chooses the Images folder, ".jpg" and request code 1001, and 1004 chooses
     * Videos, ".mp4" and request code 1002, which onActivityResult matches.
     */
    View.OnClickListener mediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //查询定位开关是否开启
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Built for every click but used only by the start/stop branch, where it targets
            // LocationService.
            Intent intent = new Intent();
            intent.setClass(DMTUploadActivity.this, LocationService.class);
            switch (v.getId()) {
                case R.id.imgbtn_takepicture:
                    // Fixed at 1003 in this branch, so the 1004 tests below never match here.
                    int media = 1003;
                    if (!NetworkUtil.isSdCardAvailable()) {
                        Toast.makeText(DMTUploadActivity.this,
                                getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // 以当前时间为照片名保存
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Calendar calendar = Calendar.getInstance();
                    String photoName = df.format(calendar.getTime());
                    // 在SD卡中创建互动照片目录（如果不存在）
                    String path = "";
                    // When storage is not mounted, path stays empty, the exists() check below
                    // fails, filepath stays empty, and the branch shows the "cannot create path"
                    // toast instead of starting the camera.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File sdCardDir = Environment.getExternalStorageDirectory();
                        File mediaPathDir = null;
                        if (media == 1003) {
                            mediaPathDir = new File(sdCardDir, ShzhCommon
                                    .getAppTag(DMTUploadActivity.this)
                                    + File.separator
                                    + "Images");
                        } else {
                            if (media == 1004) {
                                mediaPathDir = new File(sdCardDir, ShzhCommon
                                        .getAppTag(DMTUploadActivity.this)
                                        + File.separator
                                        + "Videos");
                            }
                        }
                        // The result of mkdirs is not checked here; if the folder could not be
                        // made, the exists() test below leaves filepath empty.
                        if (!mediaPathDir.exists()) {
                            // 若在SD卡中不存在该目录，则创建目录
                            mediaPathDir.mkdirs();
                        }
                        path = mediaPathDir.getAbsolutePath();
                    }

                    File mediaFileDir = new File(path);
                    String filepath = "";

                    if (mediaFileDir.exists()) {
                        if (media == 1003) {
                            filepath = mediaFileDir.getAbsolutePath() + File.separator + photoName
                                    + ".jpg";
                        } else if (media == 1004) {
                            filepath = mediaFileDir.getAbsolutePath() + File.separator + photoName
                                    + ".mp4";
                        }
                    }
                    // 将照片保存至SharedPreferences文件中
                    imageNamePrefs = getSharedPreferences(
                            "prefenence_image_name", MODE_PRIVATE);
                    // clear() drops any earlier entry and commit() writes synchronously, so the
                    // path is stored before the camera starts; the photo result handler reads it
                    // back from these preferences, not from the field.
                    SharedPreferences.Editor prefsEditor = imageNamePrefs.edit();
                    prefsEditor.clear();
                    prefsEditor.putString("image_save_name", filepath);
                    prefsEditor.commit();
                    savedMediaPath = filepath;
                    if (media == 1003) {
                        if (filepath == null ||filepath.equals("")) {
                            Toast.makeText(DMTUploadActivity.this, "无法创建存储照片路径!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // With EXTRA_OUTPUT the camera writes straight to filepath, so the photo
                        // result handler never reads the returned intent data.
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = Uri.fromFile(new File(filepath));
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(cameraIntent, 1001);
                    } else if (media == 1004) {
                        if (filepath == null ||filepath.equals("")) {
                            Toast.makeText(DMTUploadActivity.this, "无法创建存储录像路径!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // No output Uri is given for video; quality 1 asks for high quality, and
                        // the result handler copies the clip from the returned Uri into
                        // savedMediaPath when that file is missing.
                        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(cameraIntent, 1002);
                    }
                    break;
                case R.id.imgbtn_video:
                    // Reuses the locals declared in the photo case, because all switch cases share
                    // one scope; only the media code differs.
                    media = 1004;
                    if (!NetworkUtil.isSdCardAvailable()) {
                        Toast.makeText(DMTUploadActivity.this,
                                getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // 以当前时间为照片名保存
                    df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    calendar = Calendar.getInstance();
                    photoName = df.format(calendar.getTime());
                    // 在SD卡中创建互动照片目录（如果不存在）
                    path = "";
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File sdCardDir = Environment.getExternalStorageDirectory();
                        File mediaPathDir = null;
                        if (media == 1003) {
                            mediaPathDir = new File(sdCardDir, ShzhCommon
                                    .getAppTag(DMTUploadActivity.this)
                                    + File.separator
                                    + "Images");
                        } else {
                            if (media == 1004) {
                                mediaPathDir = new File(sdCardDir, ShzhCommon
                                        .getAppTag(DMTUploadActivity.this)
                                        + File.separator
                                        + "Videos");
                            }
                        }
                        if (!mediaPathDir.exists()) {
                            // 若在SD卡中不存在该目录，则创建目录
                            mediaPathDir.mkdirs();
                        }
                        path = mediaPathDir.getAbsolutePath();
                    }

                    mediaFileDir = new File(path);
                    filepath = "";

                    if (mediaFileDir.exists()) {
                        if (media == 1003) {
                            filepath = mediaFileDir.getAbsolutePath() + File.separator + photoName
                                    + ".jpg";
                        } else if (media == 1004) {
                            filepath = mediaFileDir.getAbsolutePath() + File.separator + photoName
                                    + ".mp4";
                        }
                    }
                    // 将照片保存至SharedPreferences文件中
                    imageNamePrefs = getSharedPreferences(
                            "prefenence_image_name", MODE_PRIVATE);
                    prefsEditor = imageNamePrefs.edit();
                    prefsEditor.clear();
                    prefsEditor.putString("image_save_name", filepath);
                    prefsEditor.commit();
                    savedMediaPath = filepath;
                    if (media == 1003) {
                        if (filepath == null ||filepath.equals("")) {
                            Toast.makeText(DMTUploadActivity.this, "无法创建存储照片路径!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = Uri.fromFile(new File(filepath));
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(cameraIntent, 1001);
                    } else if (media == 1004) {
                        if (filepath == null ||filepath.equals("")) {
                            Toast.makeText(DMTUploadActivity.this, "无法创建存储录像路径!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(cameraIntent, 1002);
                    }
                    break;
                case R.id.btn_collectionStar_Stop:
                    
                      // Collection can only be toggled while the GPS provider is on; otherwise a
                      // dialog is shown and collecting keeps its value.
                      if (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                          if (!collecting) {
                              // Start request (op 1001) with the sampling interval exactly as
                              // typed; onHide sets the default text "15".
                              intent.putExtra("op", 1001);
                              intent.putExtra("times", timeEdit.getText().toString());
                              collecting = true;
    
                              startStopButton.setBackgroundResource(R.drawable.media_btn_stop);
                              startStopButton.setText("结束采集路径");
                          } else {
                              // Stop request (op 1002); startService below delivers both start and
                              // stop to the same service.
                              intent.putExtra("op", 1002);
                              collecting = false;
    
                              startStopButton.setBackgroundResource(R.drawable.media_btn_star);
                              startStopButton.setText("开始采集路径");
                          }
                          startService(intent);
                          //"开始采集路径"/"结束采集路径"
                      } else {
                          // GPS未开启时提示前往设置
                          if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                              // Offers to open the system location settings; the user has to tap
                              // start again after returning.
                              AlertDialog.Builder builder = new AlertDialog.Builder(DMTUploadActivity.this);
                              builder.setTitle("提示");
                              builder.setMessage("您需要开启GPS定位:点击\"前往\"按钮,将跳转到设置->位置与安全设置，开启\"使用GPS卫星\"，再返回到本程序。");
        
                              builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface arg0, int arg1) {
                                      Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                      startActivity(mIntent);
                                  }
                              });
                              builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        
                                  public void onClick(DialogInterface arg0, int arg1) {
        
                                  }
                              });
                              builder.show();
                          }
                      }
                    
                
            }
        }
    };
    
    /**
     * Saves only when collection is stopped and both fields are valid; it passes the title,
     * content, lonlats and the attachments list to SaveTask.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            String title = titleEdit.getText().toString();
            String content = contentEdit.getText().toString();
            //判断是否正在采集路径
            if(collecting){
                AlertDialog.Builder builder = new AlertDialog.Builder( DMTUploadActivity.this );
                builder.setTitle( "提示" )
                    .setMessage( "采集路径中，是否结束采集路径" )
                    .setPositiveButton( "确定", new DialogInterface.OnClickListener() {

                        public void onClick( DialogInterface dialog, int which ) {
                            // Replays a start/stop click, which stops collection only if GPS is
                            // still on; either way nothing is saved, so the user has to press
                            // upload again.
                            mediaClickListener.onClick( startStopButton );
                        }
                    })
                    .setNegativeButton( "取消" , null)
                    .create()
                    .show();
            } else {
                // An invalid title or content shows a toast from validateInput and stops here.
                if(!validateInput())
                    return;
                SaveTask saveTask = new SaveTask(DMTUploadActivity.this);
                saveTask.execute( title,content,lonlats,attachments);
            }
        }
    };
    
    


    /**
     * 保存upload
     * 
     * @param title
     * @param content
     * @param lonlats
     * @param files
     * @return 上传时间
     */
    public String saveUploadRecords(String title, String content, String lonlats,
            ArrayList files) {
        // 上传时间
        Date date = new Date();

        StringBuffer buffer = new StringBuffer();
        // uuid
        UUID uuid = UUID.randomUUID();
        uuid = UUID.randomUUID();
        // One key ties every attachment row to its summary row; it is also stored in the static
        // lastUploadKeyId.
        String uploadKeyId  = uuid.toString();
        lastUploadKeyId = uploadKeyId;
        // 时间
        String time = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        // 新增uploadListTable数据
        ContentValues listValues = new ContentValues();
        // Collect file names, each followed by ";", so two photos give "a.jpg;b_s.jpg;", and an
        // empty list gives "".
        StringBuffer picStr = new StringBuffer();
        StringBuffer videoStr = new StringBuffer();
        // attachmentTable数据
        if (files.size() > 0) {
            ContentValues values = null;
            // Each attachment row repeats the record's title, content, time, user and lonlats, so
            // each row holds everything for its own file.
            for (int i = 0; i < files.size(); i++) {
                values = new ContentValues();
                values.put("uploadKeyId", uploadKeyId);
                values.put("title", title);
                values.put("content", content);
                values.put("name", ((Attachment) files.get(i)).name);
                values.put("path", ((Attachment) files.get(i)).path);
                values.put("userName", ShzhCommon.getUser(this));
                values.put("type", ((Attachment) files.get(i)).type);
                values.put("uuid", ((Attachment) files.get(i)).uuid);
                values.put("time", time);
                // Flags are stored as the strings "false"/"true" and the counter as "0"; size and
                // coordinates are left empty.
                values.put("size", "");
                values.put("lonlats", lonlats);// 路径采集信息
                values.put("longitude", "");
                values.put("Latitude", "");
                values.put("uploadingTimes", "0");
                values.put("hasUpload", String.valueOf(false));
                values.put("isAutoUpload", String.valueOf(false));
                
                // Types other than "image" and "video" are inserted but appear in neither name
                // string.
                if (((Attachment) files.get(i)).type.equals("image")) {
                    picStr.append(((Attachment) files.get(i)).name + ";");
                }
                if (((Attachment) files.get(i)).type.equals("video")) {
                    videoStr.append(((Attachment) files.get(i)).name + ";");
                }
                // A failed insert is only logged; the loop continues and the summary row is still
                // written.
                if (dbHelper.insert("attachementTable", values) == -1) {
                    Log.e(logTag, "attachementTableInsert Fail! ");
                }
            }
        }
        // uploadListTable数据
        listValues.put("uploadKeyId", uploadKeyId);
        listValues.put("time", time);
        listValues.put("title", title);
        listValues.put("content", content);
        listValues.put("userName", ShzhCommon.getUser(this));
        listValues.put("type", String.valueOf(""));
        listValues.put("hasUploadSuccessCount", Integer.valueOf(0));// 默认为0
        // Counts every file passed in, whether or not its insert succeeded, and starts
        // hasUploadSuccessCount at 0.
        listValues.put("uploadTotalCount", Integer.valueOf(files.size()));
        listValues.put("photoFiles", picStr.toString());
        listValues.put("videoFiles", videoStr.toString());
        listValues.put("lonlats", lonlats);// 当前采集路径信息
        listValues.put("deleteState", String.valueOf(false));
        // The summary row is marked for automatic upload, while each attachment row above gets
        // isAutoUpload "false".
        listValues.put("isAutoUpload", String.valueOf(true));// 默认为true，即自动上传
        listValues.put("uploadingTimes", Integer.valueOf(0));
        listValues.put("hasUpload", String.valueOf(false));// 未上传完成
        if (dbHelper.insert("uploadListTable", listValues) == -1) {
            Log.e(logTag, "uploadListTableInsert Fail! ");
        }
        // Returns the same formatted time stored in both tables.
        return time;
    }


    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }

    /**
     * Only inflates the layout and looks up views; onHide attaches every listener and adapter to
     * these fields.
     */
    @Override
    public void onShow() {
        setContentView(R.layout.media_upload_main);
        this.titleEdit = (EditText) findViewById(R.id.media_edit_title);
        this.contentEdit = (EditText) findViewById(R.id.media_edit_content);
        this.timeEdit = (EditText) findViewById(R.id.media_edit_time);
        this.selectCountText = (TextView) findViewById(R.id.tv_selectCount);
        this.takePictureButton = (ImageButton) findViewById(R.id.imgbtn_takepicture);
        this.recordVideoButton = (ImageButton) findViewById(R.id.imgbtn_video);
        this.attachmentList = (ListView) findViewById(R.id.lv_attachements);
        this.startStopButton = (Button) findViewById(R.id.btn_collectionStar_Stop);
        this.collectCountText = (TextView) findViewById(R.id.tv_hasCollectCout);
    }

    /**
     * Sets up the title bar, listeners, database, adapter and receiver, using views that onShow
     * must already have looked up.
     */
    @Override
    public void onHide() {
        UUID uuid = UUID.randomUUID();
        uuid = UUID.randomUUID();
        setTitle2(this.appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();
        // The title bar's setting button becomes the upload button.
        this.settingButton.setText(R.string.upload);
        this.settingButton.setOnClickListener(this.uploadClickListener);
        appUrl = appInfo.optString("APPURL");
        launchIntent = getIntent();
        
        this.takePictureButton.setOnClickListener(this.mediaClickListener);
        this.recordVideoButton.setOnClickListener(this.mediaClickListener);
        this.timeEdit.setText("15");//默认采集频率
        this.startStopButton.setOnClickListener(this.mediaClickListener);
        

        // Without an SD card no DbManager is made, so dbHelper stays null for saveUploadRecords
        // and onDestroy.
        if (NetworkUtil.isSdCardAvailable()) {
            dbHelper = new DbManager(this);
            (new Thread(new Runnable() {
            
                @Override
                public void run() {
                    // open() runs on a background thread, so onHide returns before the database is
                    // open; only SQLException is caught.
                    try {
                        dbHelper.open();
                    } catch (SQLException exception) {
                        android.util.Log.e("注意","系统未检测到内存卡");
                    }
                }
            })).start();

        }
        // The adapter and the result handlers share the same attachments list.
        attachmentAdapter = new MediaAdapter(DMTUploadActivity.this,
                attachments);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //打开本地附件
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Attachments with an empty path are ignored; any other path is opened through
                // FileOpener.
                String urlStr = ((Attachment) attachments.get(position)).path;
                if (!urlStr.equals("")) {
                    File file = new File(urlStr);
                    FileOpener.openFile(file, DMTUploadActivity.this);
                }

            }
        });
        //注册广播监听列表刷新
        IntentFilter filter = new IntentFilter( "inspction_refresh_listview_action");
        // LocationReceiver gets this activity and listens for the list-refresh action named in the
        // filter.
        uploadRefreshReceiver = new LocationReceiver(DMTUploadActivity.this);
        registerReceiver(uploadRefreshReceiver, filter); // 注册receiver
        
    }
    /**
     * Reads the count from the ListView's adapter, so it matches attachments after
     * notifyDataSetChanged; once the list is not empty, the background is removed and never
     * restored here.
     */
    public void refreshSelectedCount() {
        this.selectCountText.setText("(已选择" + this.attachmentList.getCount() + ")");
        if (this.attachmentList.getCount()>0)
            attachmentList.setBackgroundDrawable(null);
    }
    /**
     * 校验输入的字符
     * 
     * @return 标题和内容均已填写时为true
     */
    public boolean validateInput() {
        // Fails when a field is empty or still equals its hint string from resources, so unchanged
        // placeholder text counts as empty.
        boolean result = false;
        String placeHolder1 = getResources().getString(R.string.media_inputTitle);
        String placeHolder2 = getResources().getString(R.string.media_inputContent);
        if (this.titleEdit.getText().toString().equals("")
                || this.contentEdit.getText().toString().equals("")
                || this.titleEdit.getText().toString().equals(placeHolder1)
                || this.contentEdit.getText().toString().equals(placeHolder2)) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, "标题和内容不可为空", 0).show();
        } else {
            result = true;
        }
        return result;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1001 and 1002 are the photo and video captures started by
        // mediaClickListener.
        switch (requestCode) {
        case 1001:
            if (resultCode == RESULT_OK) {
                // The photo path comes from the committed preferences rather than the field.
                imageNamePrefs = getSharedPreferences("prefenence_image_name", MODE_PRIVATE);
                savedMediaPath = imageNamePrefs.getString("image_save_name","");
                if (savedMediaPath == null ||savedMediaPath.equals("")) {
                    Toast.makeText(DMTUploadActivity.this,
                            "未发现图片路径" + savedMediaPath, Toast.LENGTH_LONG).show();
                    return;
                }
                // Decodes the full image before the size check; files under the limit keep this
                // bitmap unused and the original path.
                Bitmap bm = BitmapFactory.decodeFile(savedMediaPath);
                File f = new File(savedMediaPath);
                long length = f.length();
                // 大于512Kb时，进行压缩
                if (length > 524288L) {
                    String str = Formatter.formatFileSize(this, length);
                    System.out.println("图片原始大小:" + str);

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bounds pass only fills the size fields of options; the second decode
                    // reuses the same options with bounds off.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(savedMediaPath, options);

                    // 重新读入图片，注意此时把options.inJustDecodeBounds 设回 false
                    options.inJustDecodeBounds = false;
                    // If decoding runs out of memory, bm keeps the bitmap from the first full
                    // decode.
                    try {
                        bm = BitmapFactory.decodeFile(savedMediaPath, options);
                    } catch (OutOfMemoryError e) {
                        // 内存溢出
                    }
                    // The compressed copy gets a "_s" suffix, for example photo.jpg becomes
                    // photo_s.jpg; the attachment then points to the copy and the original stays
                    // on disk.
                    savedMediaPath = savedMediaPath.replace(".jpg", "_s.jpg");
                    f = new File(savedMediaPath);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(f);
                        // JPEG quality 30; the stream is closed again in finally, and a second
                        // close does no harm.
                        if (bm.compress(Bitmap.CompressFormat.JPEG, 30, out)) {
                            out.flush();
                            out.close();
                        }
                        str = Formatter.formatFileSize(this, f.length());
                        System.out.println("图片压缩后大小:" + str);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                savedImagePaths.add(savedMediaPath.toString());
                // The file name is the text after the last "/"; with no slash the method returns,
                // so nothing is added and the count is not refreshed.
                int index = savedMediaPath.lastIndexOf("/");
                if (index == -1) {
                    return;
                }

                String name = savedMediaPath.substring(index + 1);

                // Each attachment gets its own random uuid, which saveUploadRecords stores in its
                // row.
                UUID u = UUID.randomUUID();
                u = UUID.randomUUID();
                String uuid = u.toString();
                Attachment attachment = new Attachment();
                attachment.uuid = uuid;
                attachment.name = name;
                attachment.path = savedMediaPath.toString();
                attachment.type = "image";
                attachments.add(attachment);
                attachmentAdapter.notifyDataSetChanged();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "您取消了图片的保存",
                        Toast.LENGTH_LONG).show();
            }
            refreshSelectedCount();
            break;
        case 1002:
            if (resultCode == RESULT_OK) {
                // Video uses the field set by the click handler, not the preferences, and stops if
                // it is empty.
                if (savedMediaPath == null ||savedMediaPath.equals("")) {
                    return;
                } else {
                    File tempFile = new File(savedMediaPath);
                    // The copy runs only when the recorder has not already written the file at
                    // savedMediaPath.
                    if (!tempFile.exists()) {
                        // 从返回的Uri复制录像到保存路径
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            // Reads the returned content Uri through the content resolver and
                            // copies it into savedMediaPath in 1024-byte chunks.
                            data.getExtras();
                            Uri newUri = data.getData();
                            inputStream = this.getContentResolver()
                                    .openAssetFileDescriptor(newUri, "r")
                                    .createInputStream();

                            outputStream = new FileOutputStream(tempFile);
                            int len = 0;
                            byte[] buff = new byte[1024];
                            // Stops when read returns 0 or -1.
                            while ((len = inputStream.read(buff)) > 0) {
                                outputStream.write(buff, 0, len);
                            }
                        } catch (Exception e) {
                            // On any copy error the path is cleared and the method returns, so no
                            // attachment is added and super is not called.
                            Log.d(getClass().getSimpleName(), "无法保存录像");
                            Toast.makeText(this,
                                    "faile to save video file",
                                    Toast.LENGTH_SHORT).show();
                            savedMediaPath = "";
                            return;
                        } finally {
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                    // 将保存的录像名字添加进到视频路径数组listView中，listView的OnclickListener做相应的事
                    int index = savedMediaPath.lastIndexOf("/");
                    if (index == -1) {
                        return;
                    }
                    String name = savedMediaPath.substring(index + 1);
                    UUID u = UUID.randomUUID();
                    u = UUID.randomUUID();
                    String uuid = u.toString();
                    Attachment attachment = new Attachment();
                    attachment.uuid = uuid;
                    attachment.name = name;
                    attachment.path = savedMediaPath.toString();
                    attachment.type = "video";
                    attachments.add(attachment);
                    attachmentAdapter.notifyDataSetChanged();
                    // The count is refreshed only after a video is added; a non-OK video result
                    // changes nothing.
                    refreshSelectedCount();
                }
            }
            break;
        default:
            break;
        }
        // Runs for every request code, except when one of the early returns above was taken.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // Returns the app JSON and an empty uploadKeyId to the caller before finishing.
        Intent intent = new Intent();
        intent.putExtra("app", this.appInfo.toString());
        intent.putExtra("uploadKeyId",
                "");
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /** Show a dialog while loading */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 2001 and 2003 build cancelable spinner dialogs that differ only in their message;
        // show() is called while the dialog is built.
        Dialog dialog = null;
        ProgressDialog pDialog;
        switch (id) {
        case 2001:
            pDialog = new ProgressDialog(this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setTitle("请稍候...");
            pDialog.setMessage("正在上传图片...");
            pDialog.setCancelable(true);
            pDialog.show();
            dialog = pDialog;
            break;
        
        case 2003:
            pDialog = new ProgressDialog(this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setTitle("请稍候...");
            pDialog.setMessage("正在处理数据...");
            pDialog.setCancelable(true);
            pDialog.show();
            dialog = pDialog;
            break;
        default:
            // Other ids go to the base implementation.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing runs on a background thread and only when the SD card check passes, matching the
        // condition under which onHide created dbHelper.
        if (NetworkUtil.isSdCardAvailable()) {
            (new Thread(new Runnable() {
                
                @Override
                public void run() {
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                }
            })).start();
        }
        // The receiver is unregistered only if onHide registered it.
        if(uploadRefreshReceiver!=null)
        {
            unregisterReceiver(uploadRefreshReceiver);
        }
    }
    
}
