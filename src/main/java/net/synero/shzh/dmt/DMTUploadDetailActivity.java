/*
 * Shows one saved upload record: it fills the title and content from the Intent extras, loads that
 * record's attachments through LoadAttachmentsTask, and opens an attachment file when its row is
 * tapped. onShow finds the views and onHide wires them, so onHide depends on onShow having run.
 * The track button toggles LocationService between op 1001 (start recording) and 1002 (stop and
 * broadcast the points), and a local flag tracks which one is next.
 */
package net.synero.shzh.dmt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.util.FileOpener;

public class DMTUploadDetailActivity extends BaseActivity {
	private final String className = getClass().getSimpleName();// 获取当前的Activity

	private String unusedTitle = "";
	private String unusedContent = "";
	private String unusedText = "";

	private EditText titleEdit; // 标题
	private EditText contentEdit; // 内容
	private TextView collectCountText; // 采集路径数量
	private TextView selectCountText; // 附件选择总数

	ListView attachmentListView; // 附件列表
	Button trackButton; // 采集路径按钮
	private ImageButton takePictureButton; // 拍照
	private ImageButton videoButton; // 视频

	DetailAdapter attachmentAdapter;
	private ArrayList unusedList = new ArrayList();
	ArrayList attachments = new ArrayList();
	private Intent intent;
	private String appUrl;

	/**
	 * Static; it is set from the extras and passed to LoadAttachmentsTask. With no extras it keeps
	 * whatever value an earlier instance left.
	 */
	public static String uploadId = "";
	public static String detailUnused = "";

	DbManager dbHelper;

	/**
	 * Exists only in this activity, so it starts false on each new instance, whatever
	 * LocationService is doing. The first press therefore always sends 1001.
	 */
	boolean tracking = false; // 跟踪路径状态

	private String mTitle = "";
	private String mContent = "";
	private String mLonlats = "";

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	/**
	 * Only finds views; all listeners are attached later in onHide.
	 */
	@Override
	public final void onShow() {
		setContentView(R.layout.media_upload_detail);

		titleEdit = (EditText) findViewById(R.id.media_edit_title);
		contentEdit = (EditText) findViewById(R.id.media_edit_content);
		selectCountText = (TextView) findViewById(R.id.tv_selectCount);
		takePictureButton = (ImageButton) findViewById(R.id.imgbtn_takepicture);
		videoButton = (ImageButton) findViewById(R.id.imgbtn_video);
		attachmentListView = (ListView) findViewById(R.id.lv_attachements);
		trackButton = (Button) findViewById(R.id.btn_collectionStar_Stop);
		collectCountText = (TextView) findViewById(R.id.tv_hasCollectCout);
	}

	@Override
	public final void onHide() {
		java.util.UUID.randomUUID();
		UUID.randomUUID().toString();

		setTitle2(appInfo.optString("APPNAME"));

		showBackButton();
		showSettingButton();
		backButton.setText(R.string.back);
		settingButton.setVisibility(View.GONE);

		appUrl = appInfo.optString("APPURL");

		intent = getIntent();

		// 设置监听
		takePictureButton.setOnClickListener(clickListener);
		videoButton.setOnClickListener(clickListener);
		trackButton.setOnClickListener(clickListener);

		// With no extras the edit fields keep their layout text and the attachments load for the
		// previous static uploadId.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTitle = bundle.getString("mTitle");
			mContent = bundle.getString("mContent");
			mLonlats = bundle.getString("mJwdCount");
			uploadId = bundle.getString("uploadId");

			titleEdit.setText(mTitle);
			contentEdit.setText(mContent);
		}

		// The tapped position indexes the attachments list directly, so that list must hold the
		// rows in the same order as the adapter. A row with an empty path is ignored.
		attachmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String fileName = ((Attachment) attachments.get(position)).path;

				// 根据文件类型打开文件
				if (!fileName.equals("")) {
					FileOpener.openFile(new File(fileName),
							DMTUploadDetailActivity.this);
				}
			}
		});

		// 数据加载
		new LoadAttachmentsTask(this).execute(uploadId);
	}

	/**
	 * 设置选中总数
	 */
	public final void refreshSelectedCount() {
		// Counts the rows the ListView currently holds; for example, 3 rows give "(已选择3)". The
		// background is cleared once any row exists and is not restored here if the count drops
		// back to 0.
		selectCountText.setText("(已选择" + attachmentListView.getCount() + ")");

		if (attachmentListView.getCount() > 0) {
			attachmentListView.setBackgroundDrawable(null);
		}
	}

	/**
	 * 返回关闭
	 */
	@Override
	public void onBackPressed() {
		// Returns RESULT_OK with an empty uploadKeyId, which the list screen's 2005 handler treats
		// as nothing to upload, along with the app JSON.
		Intent intent = new Intent();
		intent.putExtra("app", appInfo.toString());
		intent.putExtra("uploadKeyId", "");
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * 动态创建等待界面
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// 2003 is for loading and 2001 for uploading; both spinners can be cancelled, and other
		// ids go to the superclass.
		switch (id) {
		case 2003:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("请稍候...");
			dialog.setMessage("正在加载数据...");
			dialog.setCancelable(true);
			dialog.show();
			return dialog;

		case 2001:
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("请稍候...");
			dialog.setMessage("正在上传图片...");
			dialog.setCancelable(true);
			dialog.show();
			return dialog;
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 按钮监听
	 * */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each press flips the flag and swaps the button text and image, so the next press
			// sends the opposite op to LocationService.
			switch (v.getId()) {
			case R.id.btn_collectionStar_Stop:
				Intent intent = new Intent();
				intent.setClass(DMTUploadDetailActivity.this,
						LocationService.class);
				if (tracking == false) {
					intent.putExtra("op", 1001);
					tracking = true;
					trackButton.setBackgroundResource(R.drawable.media_btn_stop);
					trackButton.setText("结束采集路径");
				} else {
					intent.putExtra("op", 1002);
					tracking = false;
					trackButton.setBackgroundResource(R.drawable.media_btn_star);
					trackButton.setText("开始采集路径");
				}
				startService(intent);
				break;
			}
		}
	};

}
