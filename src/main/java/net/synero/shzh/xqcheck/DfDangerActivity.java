/*
 * Shows a form for one danger record and collects it for submission. onShow must run before
 * onHide, because onHide uses the views that onShow binds. onHide sets the title and the editing
 * mode; for an existing record it then calls loadData, which fills the form from a background JSON
 * request or from a local table row. Six detail views keep a HashMap in their tag, which
 * MediaDetailActivity results replace. canSubmit checks required fields, then that at least one
 * finding is present, then that the numbers parse; fillParams copies the form into the map it
 * receives. The location button asks the AMap proxy for a fix and writes "latitude,longitude" into
 * the position view.
 */
package net.synero.shzh.xqcheck;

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

import org.json.JSONObject;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.xqcheck.db.UploadTable;
import net.synero.util.NumberFormatUtils;

public class DfDangerActivity extends BaseDangerActivity implements View.OnClickListener, AMapLocationListener {

    EditText rvnmEdit;
    TextView adnmView;
    EditText xgLengthEdit;
    EditText dsdbEdit;
    EditText dsslHeightEdit;
    EditText dsslLengthEdit;
    EditText ysphqshEdit;
    /**
     * Holds the formatted "lat,lng" text, or the locating placeholder while a fix is pending;
     * canSubmit rejects the placeholder as empty.
     */
    TextView xgwzView;
    /**
     * Each of the six detail views carries either null or the HashMap returned by
     * MediaDetailActivity in its tag, and its label switches between the upload and detail strings
     * to match.
     */
    TextView dsOtherView;
    TextView cdjzwDsslView;
    TextView cdjzwQbsbshView;
    TextView cdjzwOtherView;
    TextView fxdlView;
    TextView otherView;

    /**
     * Confirming the dialog calls loadData again, so each load failure offers a retry rather than
     * leaving the form half filled.
     */
    final void showErrorDialog(String msg) {
        showAlert(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadData();
            }
        }).show();
    }

    /**
     * Blank fields are skipped, so only filled-in values must parse. Double.parseDouble trims
     * surrounding spaces, so " 12.5 " passes, while "12,5" fails. The first failure reports its
     * field, takes focus and returns false.
     */
    private boolean checkNumericFields() {
        boolean result = false;
        EditText[] views = new EditText[] {
                xgLengthEdit, dsdbEdit, dsslHeightEdit, dsslLengthEdit, ysphqshEdit
        };
        for(int i = 0; i < views.length; i++) {
            EditText view = views[i];
            String str = view.getText().toString();
            if (str.trim().length() > 0) {
                try {
                    Double.parseDouble(str);
                } catch( Exception e ) {
                    String name = null;
                    // The length field takes its name from its tag. The others take it from child
                    // 0 of a LinearLayout parent, so the layout must keep the label first in that
                    // row or the casts throw.
                    if (view.equals(xgLengthEdit)){
                        name = view.getTag().toString();
                    } else {
                        LinearLayout parent = (LinearLayout)view.getParent();
                        TextView labelView = (TextView)parent.getChildAt(0);
                        name = labelView.getText().toString();
                    }
                    showError(name + "只能输入数字，请确认！");
                    view.requestFocus();
                    return result;
                }
            }
        }
        return true;
    }

    /**
     * Fills the form from the server when dataType is 0, otherwise from the local "xq_df_danger_info"
     * row with this id.
     */
    final void loadData() {
        // replace changes the field itself, so after the first call the placeholder is gone and
        // retries reuse the same URL.
        detail = detail.replace("@id@", "" + id);
        // dataType 0: load the record from the server, otherwise from the local table
        if(dataType == 0) {
            // onStart shows the loading dialog, runInBackground fetches the URL passed as
            // params[0], and onResult gets a String[] whose [0] is "success" with the body in [1],
            // or an error message in [1].
            final JsonRequestTask task = new JsonRequestTask().setCallback(new TaskCallback() {

                ProgressDialog progressDialog;

                @Override
                public final Object runInBackground(Object... params) {
                    String[] urls = (String[])params;
                    return JsonRequestTask.parseResponse(DfDangerActivity.this, urls[0]);
                }

                @Override
                public final void onStart() {
                    progressDialog = createLoadingDialog();
                    progressDialog.show();
                }

                @Override
                public final void onResult(Object result) {
                    String[] results = (String[])result;
                    progressDialog.dismiss();
                    if (results[0].equals("success")) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(results[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse failure an empty object is used, so every optString below
                            // returns "" and the fields are cleared while the error dialog is
                            // shown.
                            json = new JSONObject();
                            showErrorDialog(getString(R.string.dataparseerror));
                        }
                        rvnmEdit.setText(json.optString("RVNM"));
                        // For a new record onShow already filled the area from adName, so the
                        // server value only replaces it for existing records.
                        if (type != 0) {
                            adnmView.setText(json.optString("ADNM"));
                        }
                        xgLengthEdit.setText(json.optString("XGLENGTH"));
                        dsdbEdit.setText(json.optString("XQGS_DSDB"));
                        dsslHeightEdit.setText(json.optString("XQGS_DSSL_HEIGHT"));
                        dsslLengthEdit.setText(json.optString("XQGS_DSSL_LENGTH"));
                        ysphqshEdit.setText(json.optString("XQGS_YSPHQSH"));
                        xgwzView.setText(json.optString("XGWZ"));
                        bindDetail(dsOtherView, json, "XQGS_DS_OTHER");
                        bindDetail(cdjzwDsslView, json, "XQGS_CDJZW_DSSL");
                        bindDetail(cdjzwQbsbshView, json, "XQGS_CDJZW_QBSBSH");
                        bindDetail(cdjzwOtherView, json, "XQGS_CDJZW_OTHER");
                        bindDetail(fxdlView, json, "XQGS_FXDL");
                        bindDetail(otherView, json, "XQGS_OTHER");
                    } else {
                        showErrorDialog(results[1]);
                    }
                }

                @Override
                public final void onProgress(Object... progress) {
                    // do nothing
                }

            });
            // The URL with the id substituted becomes params[0] in runInBackground.
            task.execute(new String[] { detail });
        } else {
            UploadTable table = new UploadTable(this, "xq_df_danger_info");
            // If no row matches, getString on the unpositioned cursor throws; the catch shows the
            // message and the finally still closes the cursor.
            Cursor cur = table.queryById(String.valueOf(id));
            try {
                cur.moveToFirst();
                rvnmEdit.setText(cur.getString(cur.getColumnIndex("rvnm")));
                adnmView.setText(cur.getString(cur.getColumnIndex("adnm")));
                xgwzView.setText(cur.getString(cur.getColumnIndex("xgwz")));
                xgLengthEdit.setText(cur.getString(cur.getColumnIndex("xglength")));
                dsdbEdit.setText(cur.getString(cur.getColumnIndex("xqgs_dsdb")));
                dsslHeightEdit.setText(cur.getString(cur.getColumnIndex("xqgs_dssl_height")));
                dsslLengthEdit.setText(cur.getString(cur.getColumnIndex("xqgs_dssl_length")));
                ysphqshEdit.setText(cur.getString(cur.getColumnIndex("xqgs_ysphqsh")));
                loadDetail(dsOtherView, cur.getString(cur.getColumnIndex("xqgs_ds_other")));
                loadDetail(cdjzwDsslView, cur.getString(cur.getColumnIndex("xqgs_cdjzw_dssl")));
                loadDetail(cdjzwQbsbshView, cur.getString(cur.getColumnIndex("xqgs_cdjzw_qbsbsh")));
                loadDetail(cdjzwOtherView, cur.getString(cur.getColumnIndex("xqgs_cdjzw_other")));
                loadDetail(fxdlView, cur.getString(cur.getColumnIndex("xqgs_fxdl")));
                loadDetail(otherView, cur.getString(cur.getColumnIndex("xqgs_other")));
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(e.getMessage());
            } finally {
                if(cur != null) {
                    cur.close();
                }
            }
        }
    }

    @Override
    public final void fillParams(HashMap data) {
        // rvnm is trimmed but xgwz is copied as shown. adnm comes from the adName field, not from
        // the area view, even when loadData filled that view.
        data.put("rvnm", rvnmEdit.getText().toString().trim());
        data.put("adnm", adName);
        data.put("xgwz", xgwzView.getText().toString());
        putText(xgLengthEdit, "xglength", data);
        putText(dsdbEdit, "xqgs_dsdb", data);
        putText(dsslHeightEdit, "xqgs_dssl_height", data);
        putText(dsslLengthEdit, "xqgs_dssl_length", data);
        putText(ysphqshEdit, "xqgs_ysphqsh", data);
        collectDetail(dsOtherView, "xqgs_ds_other", data);
        collectDetail(cdjzwDsslView, "xqgs_cdjzw_dssl", data);
        collectDetail(cdjzwQbsbshView, "xqgs_cdjzw_qbsbsh", data);
        collectDetail(cdjzwOtherView, "xqgs_cdjzw_other", data);
        collectDetail(fxdlView, "xqgs_fxdl", data);
        collectDetail(otherView, "xqgs_other", data);
    }

    @Override
    public final void onShow() {
        setContentView(R.layout.xq_dfdanger);
        ((TextView)findViewById(R.id.tvRvnm)).setText(Html
                .fromHtml("<font color=\"#C10000\">*</font>"
                        + getString(R.string.tz_rvnm)));
        ((TextView)findViewById(R.id.tvAdnm)).setText(Html
                .fromHtml("<font color=\"#C10000\">*</font>"
                        + getString(R.string.tz_adnm)));
        ((TextView)findViewById(R.id.tvXgwz)).setText(Html
                .fromHtml("<font color=\"#C10000\">*</font>"
                        + getString(R.string.tz_xgwz)));
        ((TextView)findViewById(R.id.tvXgLength)).setText(Html
                .fromHtml("<font color=\"#C10000\">*</font>"
                        + getString(R.string.tz_xglength)));
        adnmView = (TextView)findViewById(R.id.df_adnm);
        // Only a new record takes the area name here; other modes get it from loadData.
        if(type == 0) {
            adnmView.setText(adName);
        }
        rvnmEdit = (EditText)findViewById(R.id.df_rvnm);
        xgLengthEdit = (EditText)findViewById(R.id.df_xglength);
        dsdbEdit = (EditText)findViewById(R.id.df_dsdb);
        dsslHeightEdit = (EditText)findViewById(R.id.df_dssl_height);
        dsslLengthEdit = (EditText)findViewById(R.id.df_dssl_wight);
        ysphqshEdit = (EditText)findViewById(R.id.df_ysphqsh);
        xgwzView = (TextView)findViewById(R.id.df_xgwz);
        dsOtherView = (TextView) findViewById(R.id.df_ds_other);
        cdjzwDsslView = (TextView) findViewById(R.id.df_cdjzw_sl);
        cdjzwQbsbshView = (TextView) findViewById(R.id.df_cdjzw_qbsbsh);
        cdjzwOtherView = (TextView) findViewById(R.id.df_cdjzw_other);
        fxdlView = (TextView) findViewById(R.id.df_fxdl);
        otherView = (TextView) findViewById(R.id.df_other);

        // All six detail views and the location button send clicks to onClick, which tells them
        // apart by view id.
        dsOtherView.setOnClickListener(this);
        cdjzwDsslView.setOnClickListener(this);
        cdjzwQbsbshView.setOnClickListener(this);
        cdjzwOtherView.setOnClickListener(this);
        fxdlView.setOnClickListener(this);
        otherView.setOnClickListener(this);

        findViewById(R.id.df_jwdbtn).setOnClickListener(this);
    }

    @Override
    public final void onHide() {
        // mode 0: new record, 2: record is being uploaded and stays read-only
        String title = type == 0 ? "新增" : this.rvName;
        // Titles longer than 9 characters are split after the sixth, so a 10-character name
        // becomes 6 characters, a line break, and 4 characters.
        if (title.length() > 9) {
            title = title.substring(0, 6) + "\n" + title.substring(6);
        }
        setTitle2(title);
        showBackButton();
        // In upload mode only the five text inputs are disabled; the detail views and the location
        // button stay clickable and are blocked inside onClick instead.
        if(type == 2) {
            rvnmEdit.setEnabled(false);
            xgLengthEdit.setEnabled(false);
            dsdbEdit.setEnabled(false);
            dsslHeightEdit.setEnabled(false);
            dsslLengthEdit.setEnabled(false);
            ysphqshEdit.setEnabled(false);
        } else {
            showSettingButton();
            settingButton.setText(R.string.tz_oper);
            settingButton.setOnClickListener(this);
        }
        // New records start empty, so only existing ones are loaded.
        if(type != 0) {
            loadData();
        }
    }

    @Override
    public final boolean canSubmit() {
        boolean result = false;
        @SuppressWarnings("rawtypes")
        View[] views = new View[] {
                rvnmEdit, adnmView, xgwzView, xgLengthEdit
        };
        // A view fails when its text is blank after trimming or still shows the locating
        // placeholder; its tag is used as the field name, and checking stops at the first failure
        // so only one error is shown.
        boolean passed = true;
        for (int i = 0; i < views.length; i++) {
            String str = "";
            if (views[i] instanceof EditText) {
                str = ((EditText)views[i]).getText().toString();
            } else if (views[i] instanceof TextView) {
                str = ((TextView)views[i]).getText().toString();
            }
            if (str.trim().length() == 0 || "定位中...".equals(str)) {
                showError(views[i].getTag() + "不能为空");
                views[i].requestFocus();
                passed = false;
                break;
            }
        }
        if(passed) {
            // At least one finding is required: any of the four numeric inputs being non-blank, or
            // any detail tag passing isNonEmptyMap, is enough.
            if (dsdbEdit.getText().toString().trim().length() > 0
                    || dsslHeightEdit.getText().toString().trim().length() > 0
                    || dsslLengthEdit.getText().toString().trim().length() > 0
                    || ysphqshEdit.getText().toString().trim().length() > 0
                    || isNonEmptyMap(dsOtherView.getTag())
                    || isNonEmptyMap(cdjzwOtherView.getTag())
                    || isNonEmptyMap(cdjzwDsslView.getTag())
                    || isNonEmptyMap(cdjzwQbsbshView.getTag())
                    || isNonEmptyMap(fxdlView.getTag())
                    || isNonEmptyMap(otherView.getTag())) {
            } else {
                passed = false;
                showError(getString(R.string.tz_xqgs));
                dsdbEdit.requestFocus();
            }
            // The numeric check runs last, only once the presence checks pass, and it shows its
            // own error.
            if (passed && checkNumericFields()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the tag and label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R.id.df_ds_other:
                case R.id.df_cdjzw_sl:
                case R.id.df_cdjzw_qbsbsh:
                case R.id.df_cdjzw_other:
                case R.id.df_fxdl:
                case R.id.df_other:
                    // The request code is the id of the clicked detail view, from
                    // startActivityForResult in onClick, so findViewById recovers the view that
                    // launched the request.
                    TextView view = (TextView)findViewById(requestCode);
                    HashMap map = (HashMap)data.getSerializableExtra("media");
                    // A map with no entries, or with an empty message and an empty media list,
                    // resets the view to the upload label; onClick later reads that label to
                    // choose mode 0.
                    if (map.isEmpty() || (map.get("message").toString().length() == 0 && ((ArrayList)map.get("media")).size() == 0)) {
                        view.setTag(null);
                        view.setText(R.string.tz_upload);
                    } else {
                        view.setTag(map);
                        view.setText(R.string.tz_detail);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibSetting:
                // showOperMenu runs only while popupWindow is null, and the next line relies on
                // popupWindow being set once it has run.
                if(popupWindow == null) {
                    showOperMenu();
                }
                if(!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(settingButton);
                }
                break;
            case R.id.df_ds_other:
            case R.id.df_cdjzw_sl:
            case R.id.df_cdjzw_qbsbsh:
            case R.id.df_cdjzw_other:
            case R.id.df_fxdl:
            case R.id.df_other:
                TextView mediaView = (TextView)view;
                String label = mediaView.getText().toString();
                // In upload mode a view still showing the upload label has no detail to show, so
                // it is blocked; views with details still open.
                if(type == 2 && getString(R.string.tz_upload).equals(label)) {
                    Toast.makeText(DfDangerActivity.this, "抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, MediaDetailActivity.class);
                    if(view.getTag() != null) {
                        intent.putExtra("media", (HashMap)view.getTag());
                    }
                    // The type extra is 2 in upload mode; otherwise it is 0 when no detail exists
                    // yet (upload label) and 1 when one does.
                    intent.putExtra("type", type == 2 ? type
                                                       : (getString(R.string.tz_upload).equals(label) ? 0 : 1));
                    LinearLayout parent = (LinearLayout)view.getParent();
                    TextView gqnameView = (TextView)parent.getChildAt(0);
                    intent.putExtra("gqname", gqnameView.getText());
                    intent.putExtra("app", appInfo.toString());
                    // Passing the view id as the request code is what lets onActivityResult find
                    // the same view again.
                    startActivityForResult(intent, view.getId());
                }
                break;
            case R.id.df_jwdbtn:
                if (type == 2) {
                    Toast.makeText(DfDangerActivity.this, "抱歉，数据上传中，不能修改！", Toast.LENGTH_SHORT).show();
                } else {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Only the GPS provider is checked; if it is off, showGpsDialog is shown and
                    // no request is made.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        xgwzView.setText("定位中...");
                        // The proxy is stored in a field so that onDestroy can detach this
                        // listener and release it.
                        locationProxy = LocationManagerProxy.getInstance(getApplicationContext());
                        locationProxy.requestLocationData("lbs", -1, 15, this);
                    } else {
                        showGpsDialog();
                    }
                }
                break;
        }
    }

    /**
     * Stays null until the first location request, so onDestroy releases it only if a request was
     * made.
     */
    private LocationManagerProxy locationProxy;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationProxy != null) {
            // The listener is removed before the proxy is destroyed, so no callback reaches a
            // destroyed activity.
            locationProxy.removeUpdates(this);
            locationProxy.destroy();
        }
    }

    /**
     * Platform Location callbacks are ignored; fixes arrive through the AMapLocation overload
     * below.
     */
    @Override
    public void onLocationChanged(Location arg0) {
        // do nothing
    }

    @Override
    public void onLocationChanged(AMapLocation amapLoc) {
        // A null fix leaves the locating placeholder in place, which canSubmit still treats as
        // empty.
        if (amapLoc != null) {
            double y = amapLoc.getLatitude();
            double x = amapLoc.getLongitude();
            // Latitude comes first, then longitude, each kept to two decimals by the pattern;
            // 31.2304 and 121.4737 give "31.23,121.47".
            xgwzView.setText(NumberFormatUtils.formatWithPattern(y, "#0.00") + "," + NumberFormatUtils.formatWithPattern(x, "#0.00"));
        }
    }

    @Override
    public void onProviderDisabled(String arg0) {
        // do nothing
    }

    @Override
    public void onProviderEnabled(String arg0) {
        // do nothing
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        // do nothing
    }

}
