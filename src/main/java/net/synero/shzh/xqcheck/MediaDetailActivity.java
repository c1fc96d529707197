/*
 * Lets the user collect photos and videos plus a note and hand them back to the calling activity.
 * onOpen reads the mode and any earlier media map from the intent, onShow sets the layout and
 * looks up the views, and onHide relies on those views to set the title, buttons and list, so
 * onShow has to run first. The buttons open a popup that starts a camera or picker;
 * onActivityResult turns each result into an attachment map appended to attachments, then
 * refreshes the adapter and the count label. Capture paths pass through SharedPreferences, remote
 * videos are fetched by startVideoDownload with progressDialog and downloadTask shared with the
 * handler, and the confirm button packs note and list into media.
 */
package net.synero.shzh.xqcheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.xqcheck.db.FileDownloadThread;
import net.synero.util.FileChecker;
import net.synero.util.NetworkUtil;

/**
 * HandlerLeak is suppressed for the Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class MediaDetailActivity extends BaseActivity {
	public static String emptyText = "";
	
	/**
	 * 已选择数量
	 */
	private TextView selectCountView;
	/**
	 * 拍照按钮
	 */
	private ImageButton takePictureButton;
	/**
	 * 音视频按钮
	 */
	private ImageButton videoButton;
	
	/**
	 * 备注输入框
	 */
	EditText contentEdit;
	/**
	 * 多媒体文件列表框
	 */
	ListView attachmentList;
	/**
	 * 多媒体文件列表适配器
	 */
	MediaListAdapter2 attachmentAdapter;
	/**
	 * 多媒体项集合
	 */
	ArrayList attachments = new ArrayList();
	/**
	 * 备注信息
	 */
	private String message = "";
	/**
	 * 界面模式，为2时只能查看
	 */
	int type = 0;
	
	/**
	 * 请稍候...
	 */
	ProgressDialog progressDialog;
	/**
	 * 下载任务
	 */
	FileDownloadThread downloadTask;

	/**
	 * 拍照图片存储参考文件
	 */
	SharedPreferences prefs = null;
	
	/**
	 * 多媒体项信息
	 */
	HashMap media = new HashMap();
	
	
	@Override
	public final void onOpen() {
		// Type 2 hides the capture buttons and locks the note, any non-zero type loads the list
		// through a request in onHide, and 0 is used when the extra is absent.
		type = getIntent().getIntExtra("type", 0);
		
        if(getIntent().hasExtra("media")){
        	// The passed map supplies attachments under "media" and the note under "message", the
        	// same keys the confirm handler writes, so a returned map has the shape this method
        	// reads.
        	media = (HashMap)getIntent().getSerializableExtra("media");
        	attachments = (ArrayList) media.get("media");
        	message = media.get("message").toString();
        }
        
	}
	
	private View.OnClickListener clickListener = new MediaDetailActivity$1(this);
	
	/**
	 * Passed to each FileDownloadThread in startVideoDownload; it is the MediaDetailActivity$2
	 * whose dialog listener closes progressDialog.
	 */
	private Handler handler = new MediaDetailActivity$2(this);

	/**
	 * 拍照(1005)或录像(1006)
	 */
	static void takeMedia(MediaDetailActivity activity, int mediaType) {
		// Without an SD card no path is built and no capture intent is sent.
		if (!NetworkUtil.isSdCardAvailable()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
			return;
		}
		String uuid = UUID.randomUUID().toString();
		File dir = new File(ShzhCommon.getNetMediaDir(activity));
		// Stays empty when the media directory is missing or mediaType is neither 1005 nor 1006,
		// which leads to the failure toast below instead of a capture.
		String destPath = "";
		if (dir.exists()) {
			if (mediaType == 1005) {
				destPath = dir.getAbsolutePath() + File.separator + uuid + ".jpg";
			} else if (mediaType == 1006) {
				destPath = dir.getAbsolutePath() + File.separator + uuid + ".mp4";
			}
		}
		//保存路径名
		activity.prefs = activity.getSharedPreferences("prefenence_image_name", 0);
		SharedPreferences.Editor et = activity.prefs.edit();
		// Clearing first leaves only the newest capture path in this preferences file; commit
		// writes it synchronously before the camera starts, and onActivityResult reads it back
		// from here rather than from a field.
		et.clear();
		et.putString("image_save_name", destPath);
		et.commit();
		if (mediaType == 1005) {
			if (destPath != null && !destPath.equals("")) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo straight to destPath, so request 1001 finds it under
				// the stored name.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(destPath)));
				activity.startActivityForResult(intent, 1001);
			} else {
				Toast.makeText(activity, "无法创建存储照片路径!", Toast.LENGTH_SHORT).show();
			}
		} else if (mediaType == 1006) {
			if (destPath != null && !destPath.equals("")) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// No output Uri is given here, so the recorder picks the location; request 1002
				// later copies from the returned Uri when the stored path has no file yet.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				activity.startActivityForResult(intent, 1002);
			} else {
				Toast.makeText(activity, "无法创建存储录像路径!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 弹出拍照/录像或本地文件选择框
	 */
	@SuppressWarnings("deprecation")
	static void showMediaPopup(MediaDetailActivity activity, boolean isVideo) {
		View view = View.inflate(activity, R.layout.xq_pop_dialog, null);
		PopupWindow pop = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.datechoice_anim);
		// A background drawable is set so that, with focus and outside touch enabled, a tap
		// outside the popup closes it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		Button btn1 = (Button) view.findViewById(R.id.btn_1);
		btn1.setText(isVideo ? "录像" : "拍照");
		Button btn2 = (Button) view.findViewById(R.id.btn_2);
		btn2.setText(isVideo ? "本地视频文件" : "本地相册");
		Button btn3 = (Button) view.findViewById(R.id.btn_cancel);
		// The first button starts capture and the second opens local files, with isVideo choosing
		// photo or video in both; each listener receives pop so it can close it.
		btn1.setOnClickListener(new MediaDetailActivity$4(activity, isVideo, pop));
		btn2.setOnClickListener(new MediaDetailActivity$5(activity, isVideo, pop));
		btn3.setOnClickListener(new MediaDetailActivity$6(activity, pop));
		pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	static void clearDownloadTask(MediaDetailActivity activity) {
		// Only drops the reference; startVideoDownload assigns a new thread on its next download.
		activity.downloadTask = null;
	}
	
	@Override
	public final void onClose() {
		
	}
	
	@Override
	public final void onShow() {
		setContentView(R.layout.media_detail);
		
		// controls
		contentEdit = (EditText) findViewById(R.id.media_edit_content);
		selectCountView = (TextView) findViewById(R.id.tv_selectCount);
		takePictureButton = (ImageButton) findViewById(R.id.imgbtn_takepicture);
		videoButton = (ImageButton) findViewById(R.id.imgbtn_video);
		attachmentList = (ListView) findViewById(R.id.lv_attachements);
		
	}
	
	@Override
	public final void onHide() {
		String title = getIntent().getStringExtra("gqname");
		// Titles over 9 characters break after the sixth, e.g. a 10-character name becomes 6
		// characters, a newline, then the remaining 4.
		if(title.length()>9){
			title = title.substring(0, 6) + "\n" + title.substring(6);
		}
		setTitle2(title);

		showBackButton();
		backButton.setText(R.string.back);
		
		// special 模式下隐藏录像按钮和备注框
		if(getIntent().getBooleanExtra("special", false)){
			videoButton.setVisibility(View.GONE);
			contentEdit.setVisibility(View.GONE);
		}
		
		// register listeners
		if (type == 2)
		{
			// Read-only mode: nothing can be added, the note cannot be edited, and no confirm
			// button is shown.
			takePictureButton.setVisibility(View.GONE);
			videoButton.setVisibility(View.GONE);
            contentEdit.setEnabled(false);
		}
		else
		{
            // Confirm, photo and video buttons share clickListener, which tells them apart by view
            // id.
            showSettingButton();//确定按钮
			settingButton.setText(R.string.ok);
			settingButton.setOnClickListener(clickListener);
			takePictureButton.setOnClickListener(clickListener);
			videoButton.setOnClickListener(clickListener);
		}
		
		// populate media list
		if (type != 0)
		{
			// A non-zero type shows the passed note and fills the list through an asynchronous
			// request whose callback is MediaDetailActivity$7; attachmentAdapter is not created in
			// this branch.
			contentEdit.setText(message);
			
		    new JsonRequestTask().setCallback(new MediaDetailActivity$7(this)).execute(new String[] {});
			
		}
		else 
		{
			// Type 0 binds the adapter directly to the attachments from the intent, or to the
			// empty list when none were passed.
			attachmentAdapter = new MediaListAdapter2(this, attachments, type);
			attachmentList.setAdapter(attachmentAdapter);
	        updateSelectCount();
		}
		attachmentList.setOnItemClickListener(new MediaDetailActivity$3(this));
	}
	
	/**
	 * 从集合中移除多媒体项
	 */
	public final void removeAttachment(HashMap item)
	{
		// contains and remove use HashMap equality, so a map with the same entries matches; only
		// the first equal item is removed before the list and count refresh.
		if(attachments.contains(item))
		{
			attachments.remove(item);
			attachmentAdapter.notifyDataSetChanged();
			updateSelectCount();
		}
	}
	
	final void updateSelectCount()
	{
		// E.g. three attachments show (已选择3个).
		selectCountView.setText("(已选择" + attachments.size() + "个)");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here without reaching super.onActivityResult.
		if(resultCode!=Activity.RESULT_OK){
			return;
		}
		//拍照及录像的全路径名
		prefs = getSharedPreferences("prefenence_image_name", 0);
        // Both capture cases read the path takeMedia stored; the empty default means nothing was
        // stored.
        String image_save_name = prefs.getString("image_save_name", "");
		switch (requestCode) {
		case 1001://拍照
			{
				if(resultCode==Activity.RESULT_OK){
			        //判断图片路径
			        if(image_save_name==null || image_save_name.equals("")){
						Toast.makeText(this, "未发现图片路径"+image_save_name, Toast.LENGTH_LONG).show();
						return;
			        }

			        //大于512KB的图片压缩后另存
			        Bitmap saveBm = BitmapFactory.decodeFile(image_save_name);
					File tmpFile = new File(image_save_name);
					// 524288 bytes is 512 KB; larger photos are re-encoded as JPEG at quality 30
					// into a file whose name swaps .jpg for _s.jpg, e.g. abc.jpg becomes
					// abc_s.jpg, and the item points to that copy while the original stays on
					// disk.
					if(tmpFile.length()>524288){
	                    
						//获取图片大小
						System.out.println("图片原始大小:" + Formatter.formatFileSize(this, tmpFile.length()));
						       		
						BitmapFactory.Options opts=new BitmapFactory.Options();
				           //设置为true,decodeFile时就不会加载图片，而只是获取图片的大小信息
				           opts.inJustDecodeBounds=true;
				           //第一次解码，主要是为了获取图片尺寸大小，解码bm为空
				           BitmapFactory.decodeFile(image_save_name, opts);
				           //将opts.inJustDecodeBounds设置为false
				           opts.inJustDecodeBounds=false;
				               		
						// An OutOfMemoryError is swallowed here, leaving saveBm as the bitmap from
						// the first full decode.
						try
						{
				           saveBm=BitmapFactory.decodeFile(image_save_name,opts);
						}catch (OutOfMemoryError e)
						{
				          //图片大小太大，不能读取。
						}
						 
						//保存缩小的拍照图片
						image_save_name = image_save_name.replace(".jpg", "_s.jpg");
					
						File file = new File(image_save_name);  
						FileOutputStream outputstream = null;
						try {							
								outputstream = new FileOutputStream(file);
								if(saveBm.compress(Bitmap.CompressFormat.JPEG, 30, outputstream)){
	                                   outputstream.flush();
	                                   outputstream.close();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
						}finally{
								if(outputstream!=null){
									try {
										outputstream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
						}
					}	

			        //获取文件名称
			        int p = image_save_name.lastIndexOf("/");
			        // A path with no slash adds no item and returns without calling super.
			        if(p!=-1)
			        {
				        //构造多媒体项
				        HashMap item = new HashMap();
				        // E.g. /x/media/abc_s.jpg gives NAME abc_s.jpg; captured items carry no
				        // PATH_OLD, so isDuplicate can match them only by NAME.
				        String nm = image_save_name.substring(p+1);
				        item.put("PATH", image_save_name);
				        item.put("NAME", nm);
				        item.put("TYPE", "image");
				        
				        //加入到集合中
				        attachments.add(item);
				        
				        //更新多媒体列表
						attachmentAdapter.notifyDataSetChanged();
				        
				        updateSelectCount();
				        break;
			        }
			        
					return;
			        
				}else if(resultCode==Activity.RESULT_CANCELED){
					Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
				}
				break;
			}
		case 1002://录像
			{
				if(image_save_name==null || image_save_name.equals("")){
					Toast.makeText(this, "未发现视频路径"+image_save_name, Toast.LENGTH_LONG).show();
					return;
				}
				File videoFile = new File(image_save_name);
				//录像文件不在存储路径时，从返回的Uri复制过来
				if(!videoFile.exists()){
					InputStream inputStream = null;
					OutputStream outputStream = null;
					try {
						// Copies the returned content in 1024-byte chunks; read returns -1 at end
						// of stream, which ends the loop.
						inputStream = getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
						outputStream = new FileOutputStream(videoFile);
						byte[] buffer = new byte[1024];
						int read;
						while((read = inputStream.read(buffer)) > 0){
							outputStream.write(buffer, 0, read);
						}
						inputStream.close();
						outputStream.close();
					} catch (Exception e) {
						// On failure no item is added and super is skipped.
						Log.d(getClass().getSimpleName(), "无法保存录像");
						Toast.makeText(this, "faile to save video file", Toast.LENGTH_SHORT).show();
						return;
					} finally {
						try {
							if(inputStream!=null){
								inputStream.close();
							}
							if(outputStream!=null){
								outputStream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				//获取文件名称
				int p = image_save_name.lastIndexOf("/");
				if(p!=-1)
				{
					//构造多媒体项
					HashMap item = new HashMap();
					String nm = image_save_name.substring(p+1);
					item.put("PATH", image_save_name);
					item.put("NAME", nm);
					item.put("TYPE", "video");
					
					//加入到集合中
					attachments.add(item);
					
					//更新多媒体列表
					attachmentAdapter.notifyDataSetChanged();
					
					updateSelectCount();
					break;
				}
				return;
			}
		case 1003://相册图片
			{
			    // Album picks go through buildMediaInfo; a returned ERROR key is shown as a toast
			    // and nothing is added.
			    HashMap item = buildMediaInfo(data.getData(),"image");
				if(item!=null)
				{
					if(item.containsKey("ERROR"))
					{
				        Toast.makeText(this, (String)item.get("ERROR"), Toast.LENGTH_SHORT).show();
						return;
					}
			        //加入到集合中
			        attachments.add(item);
			        //更新多媒体列表
					attachmentAdapter.notifyDataSetChanged();
			        updateSelectCount();
				}
			    break;
			}
		case 1004://选择视频
			{
				Uri uri = data.getData();
				// When the result carries no data Uri, the choice is read from the
				// EXTRA_RINGTONE_PICKED_URI extra; without that extra the request ends with a
				// toast.
				if(uri ==null)
				{
					Bundle extras = data.getExtras();
					if(extras.containsKey(RingtoneManager.EXTRA_RINGTONE_PICKED_URI))
					{
						uri = (Uri)extras.get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					}
					else
					{
						  Toast.makeText(this, "获取视频文件失败.", Toast.LENGTH_SHORT).show();
						  return;
					}
				}
				
				HashMap item = buildMediaInfo(uri,"video");
				if(item!=null)
				{
					if(item.containsKey("ERROR"))
					{
				        Toast.makeText(this, (String)item.get("ERROR"), Toast.LENGTH_SHORT).show();
						return;
					}
			        //加入到集合中
			        attachments.add(item);
			        //更新多媒体列表
					attachmentAdapter.notifyDataSetChanged();
			        updateSelectCount();
				}
				break;
			}
		default:
			break;
		}
		// Reached only through break or default; every early return above skips it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Turns a picked Uri into an attachment map: on success NAME, TYPE, PATH and PATH_OLD, on
	 * failure only ERROR. Only file and content schemes are handled; any other scheme yields
	 * ERROR.
	 */
	@SuppressWarnings("deprecation")
	private HashMap buildMediaInfo(Uri uri,String type)
	{
		System.out.println(uri);
		HashMap item = new HashMap();
		String scheme = uri.getScheme();
		if(scheme.equalsIgnoreCase("file")){
			try
			{
				String path = uri.getPath();
				String filename = path.substring(path.lastIndexOf("/")+1);
				
				//格式判断
		        if(!filename.toLowerCase().endsWith(".jpg") && !filename.toLowerCase().endsWith(".jpeg")
		        && !filename.toLowerCase().endsWith(".png")
		        && !filename.toLowerCase().endsWith(".gif") 
		        && !filename.toLowerCase().endsWith(".mov")
		        && !filename.toLowerCase().endsWith(".3gp")
		        && !filename.toLowerCase().endsWith(".mp4"))
		        {
		        	// The same seven extensions are checked for both types; type only picks which
		        	// list the message names.
		        	item.put("ERROR", "只能添加"+("image".equals(type)?"jpg图片,png图片和gif图片":"mp4,3gp和mov视频文件")+",请确认.");
		        }
		        else
		        {
		        	//重复判断
		        	if(isDuplicate(filename,path))
		        	{
		        		item.put("ERROR", "image".equals(type)?"该图片已被添加过,请确认.":"该视频文件已被添加过,请确认.");
		        	}
		        	else
		        	{
		        		//根据地址生成真实文件路径
		        		String realPath =  buildSavePath(filename);
		        		// buildSavePath gives media dir plus a UUID and the source extension, e.g.
		        		// p.JPG becomes <uuid>.JPG. A file outside that directory is copied there
		        		// under the new name; one already inside it is used in place and keeps its
		        		// name.
		        		File fromFI = new File(path);
		        		File toFI = new File(realPath);
		        		if(!fromFI.getParent().equals(toFI.getParent()))
		        		{
		        			// PATH_OLD keeps the source path in both branches so isDuplicate can
		        			// spot the same file picked again.
		        			item.put("PATH_OLD", path);
		        			FileChecker.copyFile(fromFI,toFI);
		        			filename = realPath.substring(realPath.lastIndexOf("/")+1);
		        		}
		        		else
		        		{
		        			item.put("PATH_OLD", path);
		        			realPath = path;
		        		}
		        		item.put("NAME", filename);
		        		item.put("TYPE", type);
		        		item.put("PATH", realPath);
		        	}
		        }
			}
			catch(Exception e)
			{
				// Any exception in this branch, including one from the copy, becomes an ERROR
				// entry.
				item.put("ERROR", "获取文件信息失败.");
			}
		}
		else if(scheme.equalsIgnoreCase("content")){
			
			// The projection order fixes the indexes used below: 0 is DATA, the file path, and 1
			// is DISPLAY_NAME. managedQuery ties the cursor to the activity lifecycle.
			Cursor cursor = managedQuery(uri,new String[]{MediaStore.MediaColumns.DATA, 
	                MediaStore.MediaColumns.DISPLAY_NAME, 
	                MediaStore.MediaColumns.SIZE,
	                android.provider.MediaStore.Images.ImageColumns.MIME_TYPE,  
	                MediaStore.MediaColumns.TITLE},
	                null,null,null);
				
				if(cursor==null || !cursor.moveToFirst()){
					item.put("ERROR", "获取文件信息失败.");
					return item;
				}
		        String filename = cursor.getString(1).trim();// 文件名
		        String path = cursor.getString(0).trim();// 文件路径
		        // A display name ending in null or starting with a slash is replaced by the last
		        // path segment, e.g. /sdcard/Movies/v.mp4 gives v.mp4.
		        if(filename.toLowerCase().endsWith("null"))
		        {
		        	filename = path.substring(path.lastIndexOf("/")+1);
		        }
				if(filename.startsWith("/"))
				{
					filename = path.substring(path.lastIndexOf("/")+1);
				}
		        //格式判断
		        if(!filename.toLowerCase().endsWith(".jpg") && !filename.toLowerCase().endsWith(".jpeg")
		        && !filename.toLowerCase().endsWith(".png")
		        && !filename.toLowerCase().endsWith(".gif") 
		        && !filename.toLowerCase().endsWith(".mov")
		        && !filename.toLowerCase().endsWith(".3gp")
		        && !filename.toLowerCase().endsWith(".mp4"))
		        {
		        	item.put("ERROR", "只能添加"+("image".equals(type)?"jpg图片,png图片和gif图片":"mp4,3gp和mov视频文件")+",请确认.");
		        }
		        else
		        {
		        	//重复判断
		        	if(isDuplicate(filename,path))
		        	{
		        		item.put("ERROR", "image".equals(type)?"该图片已被添加过,请确认.":"该视频文件已被添加过,请确认.");
		        	}
		        	else
		        	{
		        		//根据地址生成真实文件路径
		        		String realPath =  buildSavePath(filename);
		        		File fromFI = new File(path);
		        		File toFI = new File(realPath);
		        		if(!fromFI.getParent().equals(toFI.getParent()))
		        		{
		        			item.put("PATH_OLD", path);
		        			FileChecker.copyFile(fromFI,toFI);
		        			filename = realPath.substring(realPath.lastIndexOf("/")+1);
		        		}
		        		else
		        		{
		        			item.put("PATH_OLD", path);
		        			realPath = path;
		        		}
		        		item.put("NAME", filename);
		        		item.put("TYPE", type);
		        		item.put("PATH", realPath);
		        	}
		        }
		}
		else
		{
			item.put("ERROR", "获取文件信息失败.");
		}
		return item;
	}
	
	/**
	 * Returns true at the first attachment whose NAME equals name or whose PATH_OLD equals path.
	 * Copied items store their UUID name as NAME, so for them the PATH_OLD match is what catches a
	 * repeat pick.
	 */
	private boolean isDuplicate(String name,String path)
	{
		//检查文件的重复性
		boolean dup = false;
		for(Iterator i=attachments.iterator();i.hasNext();)
		{
			HashMap h = (HashMap)i.next();
			if(h.get("NAME").equals(name) || (h.containsKey("PATH_OLD") && h.get("PATH_OLD").equals(path)))
			{
				dup = true;
				break;
			}
		}
		return dup;
	}
	
	/**
	 * Returns an empty string when the media directory is missing. ext runs from the last dot,
	 * e.g. clip.final.mp4 gives .mp4; callers pass only names that passed the extension check, so
	 * a dot is present.
	 */
	private String buildSavePath(String filename)
	{
		//根据文件扩展名生成存储目录下的唯一路径
		UUID uuid = UUID.randomUUID();
		File dir = new File(ShzhCommon.getNetMediaDir(this));
		if(!dir.exists())
		{
			return "";
		}
		String ext = filename.substring(filename.lastIndexOf("."));
		return dir.getAbsolutePath() + File.separator + uuid.toString() + ext;
	}
	
	/**
	 * Downloads only when TYPE is video, no file exists at PATH and URL is non-empty; otherwise
	 * nothing happens.
	 */
	protected final void startVideoDownload(HashMap item){
		// 启动下载任务
		String localpath = (String)item.get("PATH");
		String url = (String)item.get("URL");
		String type = (String)item.get("TYPE");
		
		
			File f = new File(localpath);
			
			// 只有本地不存在的视频文件才进行下载
			if("video".equals(type) && !f.exists() && url.length()>0){
			
				// 弹出进度框
				progressDialog = new ProgressDialog(this);
				// Horizontal style shows a bar starting at 0; the dialog is cancelable and
				// cancelling runs MediaDetailActivity$8.
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);
				progressDialog.setTitle("请稍候...");
				progressDialog.setMessage("开始下载视频文件...");
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new MediaDetailActivity$8(this));
				progressDialog.show();
				// The thread gets handler, the URL and the local PATH to save to; progressDialog
				// and downloadTask are fields so the handler and listeners can reach them.
				downloadTask = new FileDownloadThread(this, handler, url, localpath);
				downloadTask.start();
			}
		
	}
}
