/*
 * Lists document files in expandable groups, fetched as one JSON object. onShow inflates the
 * layout and finds the list; onHide sets the title, turns the setting button into a home button,
 * attaches the child click listener, reads APPURL and calls loadFiles. loadFiles fetches in the
 * background and hands the parsed object to FileGroupAdapter. Tapping a file opens
 * XGZLDetailActivity with that file's URL, or shows a message when the URL is empty.
 */
package net.synero.shzh.fxya;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.synero.exview.widget.ExpandViewListEx;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;
import net.synero.shzh.xgzl.XGZLDetailActivity;
import net.synero.util.Md5Encoder;

import org.json.JSONObject;

public class FXYAActivity extends BaseActivity {

    private TextView noDataView;
    ExpandViewListEx fileList;

    private String url;

    final void loadFiles() {
        // APPURL is requested as is, with no placeholder replacement.
        final String requestUrl = url;
        new JsonRequestTask().setCallback(new TaskCallback() {
            ProgressDialog dialog;

            @Override
            public Object runInBackground(final Object... params) {
                String requestUrl = (String) params[0];
                return JsonRequestTask.parseResponse(FXYAActivity.this, requestUrl);
            }

            @Override
            public void onStart() {
                dialog = createLoadingDialog();
                dialog.show();
            }

            @Override
            public void onProgress(final Object... values) {}

            @Override
            public void onResult(final Object result) {
                String[] data = (String[]) result;
                // The dialog is dismissed before the status check, so it closes on error too;
                // data[1] is the JSON text on success and the message shown on failure.
                dialog.dismiss();
                if (data[0].equals("success")) {
                    JSONObject groups;
                    try {
                        groups = new JSONObject(data[1]);
                    } catch (Exception e) {
                        // A malformed response still builds an adapter over an empty object, which
                        // gives zero groups, while the alert's button repeats loadFiles.
                        groups = new JSONObject();
                        showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                loadFiles();
                            }
                        }).show();
                    }

                    FileGroupAdapter adapter = new FileGroupAdapter(FXYAActivity.this, groups);
                    fileList.setAdapter(adapter);
                } else {
                    showAlert(data[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            loadFiles();
                        }
                    }).show();
                }
            }
        }).execute(new String[] { requestUrl });
    }

    @Override
    public final void onOpen() {}

    @Override
    public final void onShow() {

        setContentView(R.layout.fxya);

        fileList = (ExpandViewListEx) findViewById(R.id.lvFile);
        noDataView = (TextView) findViewById(R.id.tvNoData);

    }

    @Override
    public final void onClose() {}

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
                final int childPosition, final long id) {
            // The tag is the URL string that FileGroupAdapter.getChildView stores, which is an
            // empty string when the item has no URL.
            String url = (String) v.getTag();
            if ("".equals(url)) {
                Md5Encoder.showMessage(FXYAActivity.this, R.string.fxya_nodoc);
            } else {
                Intent intent = new Intent(FXYAActivity.this, XGZLDetailActivity.class);
                intent.putExtra("app", getAppNode(appInfo, 0));
                intent.putExtra("fileurl", url);
                startActivity(intent);
            }

            // Returning false reports the click as not handled.
            return false;
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            finish();
            Intent intent = new Intent(FXYAActivity.this, MainActivity.class);

            // The activity finishes first, then MainActivity is started with
            // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing MainActivity
            // instead of stacking a new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    public final void onHide() {

        setTitle2(appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();

        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
        settingButton.setOnClickListener(backClickListener);

        // fileList is assigned in onShow, so onShow must run before this method or this call
        // throws NullPointerException.
        fileList.setOnChildClickListener(childClickListener);

        url = appInfo.optString("APPURL");
        
        // Loading starts only after url is set, and each retry from an alert calls loadFiles again
        // with the same url.
        loadFiles();

    }

}
