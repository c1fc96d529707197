/*
 * Shows the detail rows for one station. onHide reads the station name, station code and a JSON
 * config string from the launching intent, then calls loadData. loadData puts the code into a URL
 * template, fetches it in the background and fills the list with the returned JSON array. The code
 * needs onShow to run before onHide, because onHide uses the views and intent that onShow stores.
 * A parse failure or an error status shows a dialog with a retry action that calls loadData again;
 * a "nodata" status shows a notice that closes itself after four seconds.
 */
package net.synero.shzh.yqcx.taizhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雨情查询-水情详情
 */
public class StnmDetailActivity extends BaseActivity {

    String stationName;
    JSONArray dataArray;
    private String stationCode;
    private String urlTemplate;

    private TextView stationNameView;
    ListView detailList;

    private Intent intent;

    final void loadData() {
        // String.replace swaps every "@stcd@" placeholder for the trimmed code, so a template
        // ending "stcd=@stcd@" with code " 6300 " ends "stcd=6300".
        String url = urlTemplate.replace("@stcd@", stationCode.trim());
        new JsonRequestTask().setCallback(new TaskCallback() {

            private ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... params) {
                String url = (String) params[0];
                // The value returned here becomes the result in onResult, which reads it as a
                // String array.
                return JsonRequestTask.parseResponse(StnmDetailActivity.this, url);
            }

            @Override
            public void onStart() {
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onProgress(Object... values) {
            }

            @Override
            public void onResult(Object result) {
                // Index 0 holds a status word and index 1 holds either the JSON text or a message
                // to show.
                String[] response = (String[]) result;
                progressDialog.dismiss();
                String status = response[0];
                // data starts empty, so the "nodata" and error branches still reach the adapter
                // below and clear the list.
                JSONArray data = new JSONArray();
                if (status.equals("success")) {
                    try {
                        data = new JSONArray(response[1]);
                    } catch (Exception e) {
                        data = new JSONArray();
                        AlertDialog alert = showAlert(getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retrying runs the whole request again, including a new
                                        // loading dialog.
                                        loadData();
                                    }
                                });
                        alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                } else if (status.equals("nodata")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StnmDetailActivity.this);
                    builder.setTitle(R.string.tishi);
                    builder.setMessage(getString(R.string.stnm_nodate, stationName));
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The delayed dismiss is skipped if the activity has been destroyed
                            // during the four seconds.
                            if (!isDestroyed()) dialog.dismiss();
                        }

                    }, 4000);
                } else {
                    // For any status other than "success" or "nodata", response[1] is shown as the
                    // alert text.
                    AlertDialog alert = showAlert(response[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadData();
                        }
                    });
                    alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                // Each load replaces the stored array and attaches a new adapter, so results from
                // an earlier load are not kept.
                dataArray = data;
                StationDetailAdapter adapter = new StationDetailAdapter(StnmDetailActivity.this, dataArray);
                detailList.setAdapter(adapter);
            }

        }).execute(new String[]{url});
    }

    @Override
    public final void onOpen() {

    }

    @Override
    public final void onClose() {

    }

    @Override
    public final void onShow() {
        setContentView(R.layout.stnm_detail);
        stationNameView = (TextView) findViewById(R.id.tvStnm);
        detailList = (ListView) findViewById(R.id.stnm_detail_list);
        intent = getIntent();
    }

    @Override
    public final void onHide() {
        setTitleRes(R.string.stnm_sx);
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
        stationName = intent.getStringExtra("stnm");
        stationCode = intent.getStringExtra("stcd");
        String url = intent.getStringExtra("url");
        try {
            // The "url" extra is a JSON object; its STNM_URL value becomes the template, and it is
            // an empty string when the key is absent.
            urlTemplate = new JSONObject(url).optString("STNM_URL", "");
        } catch (JSONException e) {
        }

        // The setting button shows the home icon and opens the main screen instead of settings.
        settingButton.setOnClickListener(backClickListener);
        detailList.setScrollbarFadingEnabled(true);
        stationNameView.setText(stationName);
        loadData();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            StnmDetailActivity.this.finish();
            Intent intent = new Intent(StnmDetailActivity.this, MainActivity.class);
            // With CLEAR_TOP, any activities above an existing MainActivity in the task are
            // removed when it comes to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            StnmDetailActivity.this.startActivity(intent);
        }
    };
}
