/*
 * Shows one stored upload record with the title and content passed in from the list, and loads its
 * attachments with LoadAttachmentsTask. It also offers path collection and sharing. onShow finds
 * the views, and onHide wires the title bar and buttons, reads the Bundle extras and starts the
 * attachment load. That load uses the record key kept in the static uploadId. The listener classes
 * work directly on titleEdit, contentEdit, collectButton, attachments and isCollecting.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.dmt.DbManager;

public class DMTUploadDetailActivity extends BaseActivity
{
    public static String unusedText = "";
    /**
     * Static, so it keeps the last record key across instances. When a launch has no extras, the
     * previous key is reused.
     */
    public static String uploadId = "";

    // 基本布局
    EditText titleEdit;
    EditText contentEdit;
    private TextView selectedCountView;

    // 场景布局
    private ImageButton takePictureButton;
    private ImageButton videoButton;

    // 上传布局
    ListView attachmentList;
    Button collectButton;

    private final String tag2 = this.getClass().getSimpleName();

    // 数据库操作
    DbManager dbHelper;

    DetailAdapter detailHelper;

    /**
     * Holds Attachment objects for this record. Row clicks index into it by position, and sharing
     * passes it whole.
     */
    ArrayList attachments = new ArrayList();

    /**
     * True after op 1001 was sent to LocationService. Only the collection button handler flips it.
     */
    boolean isCollecting = false;

    private String titleText = "";
    private String contentText = "";
    /**
     * Filled from the mJwdCount extra.
     */
    private String lonlatsText = "";

    @Override
    public final void onClose() {

    }

    @Override
    public final void onOpen() {

    }

    @Override
    public final void onShow() {
        // onHide uses these views, so the lookups have to happen first.
        setContentView(R.layout.media_upload_detail);

        titleEdit = (EditText) findViewById(R.id.media_edit_title);
        contentEdit = (EditText) findViewById(R.id.media_edit_content);
        selectedCountView = (TextView) findViewById(R.id.tv_selectCount);
        takePictureButton = (ImageButton) findViewById(R.id.imgbtn_takepicture);
        videoButton = (ImageButton) findViewById(R.id.imgbtn_video);
        attachmentList = (ListView) findViewById(R.id.lv_attachements);
        collectButton = (Button) findViewById(R.id.btn_collectionStar_Stop);

    }

    @Override
    public final void onHide() {
        setTitle2(this.appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();
        backButton.setText(R.string.back);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setText("分享");
        // On this screen the setting button acts as the share button.
        settingButton.setOnClickListener(uploadClickListener);

        takePictureButton.setOnClickListener(onClickListener);
        videoButton.setOnClickListener(onClickListener);
        collectButton.setOnClickListener(onClickListener);

        final Intent launchIntent = getIntent();

        Bundle bundle = launchIntent.getExtras();

        // Without extras the edit fields stay empty, but the attachment load still runs with the
        // previous uploadId.
        if (bundle != null) {
            titleText = (String) bundle.getString("mTitle");
            contentText = (String) bundle.getString("mContent");
            lonlatsText = (String) bundle.getString("mJwdCount");
            uploadId = (String) bundle.getString("uploadId");

            titleEdit.setText(titleText);
            contentEdit.setText(contentText);
        }

        attachmentList.setOnItemClickListener(new DMTUploadDetailActivity$3(this));

        LoadAttachmentsTask loadAttchmentTask = new LoadAttachmentsTask(DMTUploadDetailActivity.this);
        loadAttchmentTask.execute(new String[] { uploadId });
    }

    /**
     * Shows how many rows the attachment list has. For example, 3 rows put 3 in the label and
     * clear the list's background, while 0 rows leave the background as it is.
     */
    public final void refreshSelectedCount() {
        selectedCountView.setText("(已选择" + attachmentList.getCount() + ")");

        if (attachmentList.getCount() > 0) {
            attachmentList.setBackgroundDrawable(null);
        }
    }

    View.OnClickListener onClickListener = new DMTUploadDetailActivity$1(this);

    private View.OnClickListener uploadClickListener = new DMTUploadDetailActivity$2(this);

    // 持续显示的对话框ID列表
    private final static int DIALOG_UPLOAD_FILE = 2001;
    private final static int DIALOG_LOAD_DATA = 2003;

    @Override
    public void onBackPressed() {

        // The empty uploadKeyId is what DMTListActivity's result handling treats as nothing to
        // upload.
        Intent intent = new Intent();
        intent.putExtra("app", appInfo.toString());
        intent.putExtra("uploadKeyId", "");

        // 返回码，处理跳转结果
        setResult(RESULT_OK, intent);
        finish();

        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog = null;
        switch (id) {

        case DIALOG_LOAD_DATA: // 读取数据
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("请稍候...");
            progressDialog.setMessage("正在加载数据...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            return progressDialog;

        case DIALOG_UPLOAD_FILE: // 上传文件进度
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("请稍候...");
            progressDialog.setMessage("正在上传图片...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            return progressDialog;

        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
