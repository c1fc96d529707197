/*
 * Lists locally stored upload records and lets the user search, add, open, delete and upload them.
 * onShow inflates the layout and finds the views, then onHide wires the title bar, checks the SD
 * card, creates the database helper and opens it on a worker thread. That thread posts 1001 to the
 * handler, which runs ListLoadTask. The sibling listener and task classes reach straight into the
 * package-private fields dbHelper, handler, adapter, uploadRecords and uploadList. Database work
 * runs off the UI thread, and results come back through the handler or AsyncTask callbacks.
 * onDestroy closes the database and unregisters the progress receiver.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.dmt.DbManager;
import net.synero.shzh.dmt.EmptyMarker;
import net.synero.shzh.dmt.OnItemDeleteListener;
import net.synero.shzh.dmt.OnItemUploadListener;
import net.synero.shzh.dmt.UploadListAdapter;
import net.synero.util.NetworkUtil;

public class DMTListActivity extends BaseActivity
{
    /**
     * Read from APPURL in onHide and sent to UploadService by both the adapter's upload action and
     * UploadStartTask.
     */
    public String uploadUrl;

    public static String unusedText = "";

    // 持续显示的对话框ID列表
    private final static int DIALOG_UPLOAD_FILE = 2001;
    /**
     * Used by the delete path as well as both load tasks. Each one ends by calling removeDialog
     * with this id, so the cached dialog is discarded instead of reused.
     */
    private final static int DIALOG_LOAD_DATA = 2003;
    private final static int DIALOG_DELETE = 2004;

    private Intent launchIntent;

    // 数据库操作
    DbManager dbHelper;

    // 基本布局
    private EditText searchEdit;

    final String TAG = this.getClass().getSimpleName();

    /**
     * Created in onHide before the database thread starts, because that thread and the delete
     * thread post 1001 and 1003 to it.
     */
    Handler handler;

    private String searchKeyword = "";
    private ArrayList placeholderList = new ArrayList();

    ListView uploadList;
    /**
     * Stays null until ListLoadTask or UploadStartTask finishes. Until then the search box has no
     * effect.
     */
    UploadListAdapter adapter;
    private BroadcastReceiver progressReceiver;

    /**
     * Both load tasks assign a freshly queried list here from doInBackground, and the delete
     * handler removes entries from it.
     */
    ArrayList uploadRecords = new ArrayList();

    @Override
    public final void onClose() {

    }

    @Override
    public final void onOpen() {

    }

    @Override
    public final void onShow() {
        // onHide uses searchEdit and uploadList, so these lookups have to happen first.
        setContentView(R.layout.media_list);

        searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
        uploadList = (ListView) findViewById(R.id.lv_uplaodList);
    }

    @Override
    public final void onHide() {
        UUID uuid = UUID.randomUUID();
        String uKey = uuid.randomUUID().toString();

        setTitle2(this.appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();
        settingButton.setText(R.string.addNew);
        settingButton.setOnClickListener(addClickListener);
        this.uploadUrl = this.appInfo.optString("APPURL");

        launchIntent = getIntent();

        // The handler has to exist before the database thread starts, since that thread posts 1001
        // to it.
        handler = new DMTListActivity$8(this);

        // Without an SD card the user is warned and no database helper is created, so the list is
        // never loaded.
        if (!NetworkUtil.isSdCardAvailable()) {
            Toast.makeText(DMTListActivity.this, "系统未检测到内存卡，拍照、录像等相关功能将不可用，请检查您的SD卡状态！",
                    Toast.LENGTH_SHORT).show();
        }

        // The helper is opened on a worker thread, and the list is only loaded after the open
        // succeeds and message 1001 arrives.
        if (NetworkUtil.isSdCardAvailable()) {

            dbHelper = new DbManager(DMTListActivity.this);

            Thread thread = new Thread(new DMTListActivity$6(this));
            thread.start();
        }

        // Broadcasts with this action go to UploadProgressReceiver until onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("istrong.net.common.service.progress");
        progressReceiver = new UploadProgressReceiver(DMTListActivity.this);
        registerReceiver(progressReceiver, intentFilter);

        searchEdit.addTextChangedListener(searchWatcher);

        uploadList.setOnItemClickListener(new DMTListActivity$7(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String uploadKeyId;

        // Only request code 2005 from the entry screen is handled here.
        switch (requestCode) {
        case 2005:

            uploadKeyId = "";

            if (data != null)
                uploadKeyId = data.getStringExtra("uploadKeyId");

            // A null Intent, a missing extra or an empty key starts nothing. A real key reloads
            // the list and then starts uploading that record.
            if (uploadKeyId != null && !uploadKeyId.equals("")) {
                UploadStartTask startTask = new UploadStartTask(DMTListActivity.this);
                startTask.execute(new String[] { uploadKeyId });
            }

            break;
        }

    }

    /**
     * Field initializers run during construction, before any lifecycle method, so these listeners
     * already exist when onHide attaches them.
     */
    private View.OnClickListener addClickListener = new DMTListActivity$2(this);

    /* 编辑框更新，过滤内容用 */
    private TextWatcher searchWatcher = new DMTListActivity$1(this);

    /**
     * ListLoadTask and UploadStartTask pass these two listeners to each new UploadListAdapter.
     */
    public OnItemDeleteListener deleteListener = new DMTListActivity$3(this);

    public OnItemUploadListener uploadListener = new DMTListActivity$4(this);

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog = null;
        // Each dialog is shown here as well as returned. Once created, the framework caches it by
        // id until removeDialog is called.
        switch (id) {

        case DIALOG_UPLOAD_FILE:
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("请稍候...");
            progressDialog.setMessage("正在上传中...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            return progressDialog;

        case DIALOG_DELETE:
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("请稍候...");
            progressDialog.setMessage("正在处理数据...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            return progressDialog;

        case DIALOG_LOAD_DATA: // 读取数据
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("请稍候...");
            progressDialog.setMessage("正在处理数据...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            return progressDialog;

        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * Set by the row click listener to the key of the row most recently opened.
     */
    public static String selectedUploadKeyId = "";

    public EmptyMarker actionListener = new DMTListActivity$5(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is only created when the SD card was available, so the close is guarded by
        // the same check.
        if (NetworkUtil.isSdCardAvailable()) {
            Thread thread = new Thread(new DMTListActivity$9(this));
            thread.start();
        }

        // Stays null if onHide never ran, in which case there is nothing to unregister.
        if (progressReceiver != null)
            unregisterReceiver(progressReceiver);
    }

}
