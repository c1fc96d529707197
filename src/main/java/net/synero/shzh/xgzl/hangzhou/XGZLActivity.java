/*
 * Shows documents in an expandable list, filtered by a type chosen from a popup. onHide sets the
 * title and buttons, takes the first APPNODE's APPURL as a file-URL template, and calls loadTypes.
 * loadTypes fetches the type list from the app's APPURL, fills the parallel typeNames and typeIds
 * arrays, builds the popup and loads files for the first type. loadFiles puts the type ID into the
 * template and hands the parsed JSON to XGZLGroupAdapter. Picking a popup entry reloads files for
 * that type, and tapping a file opens XGZLDetailActivity with the URL the adapter stored as the
 * row's tag.
 */
package net.synero.shzh.xgzl.hangzhou;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.synero.exview.widget.ExpandViewListEx;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.adapter.OptionListAdapter;
import net.synero.shzh.xgzl.XGZLDetailActivity;
import net.synero.util.Md5Encoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XGZLActivity extends BaseActivity {
    /**
     * Type labels and IDs are filled side by side in loadTypes, so index i of one matches index i
     * of the other and the popup row position.
     */
    String[] typeNames;
    String[] typeIds;
    String urlTemplate;
    /**
     * Type whose files are shown; the retry in loadFiles' error dialog reuses it.
     */
    String selectedTypeId;

    ExpandViewListEx fileList;
    /**
     * Null until the first successful type load, so the settings button does nothing before then.
     */
    PopupWindow typePopup;

    @Override
    public final void onShow()
    {
        setContentView(R.layout.fxya);
        // fileList must be assigned here before onHide attaches the child click listener to it.
        fileList = (ExpandViewListEx)findViewById(R.id.lvFile);
    }

    @Override
    public final void onClose()
    {
    }

    @Override
    public final void onOpen()
    {
    }

    @Override
    public final void onHide()
    {
        setTitle2(appInfo.optString("APPNAME"));
        showBackButton();
        settingButton.setText(R.string.xgzlType);
        settingButton.setOnClickListener(popupToggleListener);
        fileList.setOnChildClickListener(childClickListener);
        JSONArray appnode = appInfo.optJSONArray("APPNODE");
        // Only the first APPNODE entry supplies the template; loadFiles fills its placeholder for
        // each type.
        urlTemplate = appnode.optJSONObject(0).optString("APPURL");
        loadTypes();
    }

    final void loadTypes()
    {
        String url = appInfo.optString("APPURL");
        // Each request gets its own callback, and progressDialog lives on it so onResult can
        // dismiss the dialog that onStart showed.
        new JsonRequestTask().setCallback(new TaskCallback()
        {
            ProgressDialog progressDialog;
            @Override
            public Object runInBackground(Object... arg0)
            {
                // arg0[0] is the URL passed to execute; the returned array holds a status at index
                // 0 and a payload or message at index 1.
                String[] result = JsonRequestTask.parseResponse(XGZLActivity.this, (String)arg0[0]);

                return result;
            }

            @Override
            public void onStart()
            {
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onProgress(Object... values)
            {
            }

            @Override
            public void onResult(Object arg0)
            {
                String[] result = (String[])arg0;
                progressDialog.dismiss();

                // Any status other than success shows result[1] as the alert text.
                if(result[0].equals("success")){
                    try{
                        JSONArray types = new JSONArray(result[1]);
                        int typesLength = types.length();
                        // Both arrays are reallocated on every successful load, replacing any
                        // earlier type list.
                        typeNames = new String[typesLength];
                        typeIds = new String[typesLength];
                        for(int i = 0; i < typesLength; ++i){
                            JSONObject type = types.optJSONObject(i);
                            typeNames[i] = type.optString("TYPENAME");
                            typeIds[i] = type.optString("ID");
                        }

                        OptionListAdapter adapter = new OptionListAdapter(XGZLActivity.this, typeNames, typeIds);
                        // The popup is rebuilt even for an empty list; with zero types no file
                        // load starts and selectedTypeId keeps its old value.
                        showTypePopup(adapter);
                        if(typesLength > 0){
                            selectedTypeId = typeIds[0];
                            loadFiles(selectedTypeId);
                        }
                    }catch(JSONException ex){
                        // The second button retries the whole type request, while the first only
                        // closes the dialog.
                        createAlert(getString(R.string.dataparseerror), R.string.cancel, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                loadTypes();
                            }
                        }).show();
                    }
                }else{
                    createAlert(result[1], R.string.cancel, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            loadTypes();
                        }
                    }).show();
                }
            }
        }).execute(new String[]{url});
    }

    /**
     * 按类型ID加载文件列表
     */
    private void loadFiles(String typeId)
    {
        // Example: a template ending in list?dept=@deptid@ with type ID 7 becomes list?dept=7;
        // every occurrence of the placeholder is replaced.
        String docurl = urlTemplate.replace("@deptid@", typeId);

        new JsonRequestTask().setCallback(new TaskCallback(){
            ProgressDialog progressDialog;
            @Override
            public Object runInBackground(Object... arg0)
            {
                String[] result = JsonRequestTask.parseResponse(XGZLActivity.this, (String)arg0[0]);

                return result;
            }

            @Override
            public void onStart()
            {
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onProgress(Object... values)
            {
            }

            @Override
            public void onResult(Object arg0)
            {
                String[] result = (String[])arg0;
                progressDialog.dismiss();
                String status = result[0];

                if(status.equals("success")){
                    JSONObject data;
                    try{
                        data = new JSONObject(result[1]);
                    }catch(Exception ex){
                        // On a parse failure an empty object is used, so the adapter below still
                        // runs and shows no groups; this alert's retry reloads the types, which
                        // then loads the first type's files.
                        data = new JSONObject();
                        createAlert(getString(R.string.dataparseerror), R.string.cancel, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                loadTypes();
                            }
                        }).show();
                    }

                    XGZLGroupAdapter groupAdapter = new XGZLGroupAdapter(XGZLActivity.this, data);
                    fileList.setAdapter(groupAdapter);
                }else if(status.equals("nodata")){
                    // nodata clears the list by installing an adapter with no groups instead of
                    // showing an error.
                    fileList.setAdapter(new XGZLGroupAdapter(XGZLActivity.this, new JSONObject()));
                }else{
                    // Other statuses show a generic parse error whose retry repeats the request
                    // for the selected type.
                    createAlert(getString(R.string.dataparseerror), R.string.cancel, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            loadFiles(selectedTypeId);
                        }
                    }).show();
                }

            }

        }).execute(new String[]{docurl});
    }

    private AdapterView.OnItemClickListener typeItemListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            // arg2 is the row position, which matches typeIds because the popup adapter was built
            // from the same arrays.
            String typeid = typeIds[arg2];
            selectedTypeId = typeid;
            loadFiles(typeid);
            typePopup.dismiss();
        }
    };

    /**
     * 文件列表子项的点击事件：打开文档详情
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
            // The tag is the URL string set by XGZLGroupAdapter.getChildView; an empty string
            // means the file has no document.
            String url = (String)v.getTag();
            // Comparing from the literal avoids a NullPointerException if a row has no tag; a null
            // tag falls through to the detail branch.
            if("".equals(url)){
                Md5Encoder.showMessage(XGZLActivity.this, R.string.fxya_nodoc);
            }else{
                Intent it = new Intent(XGZLActivity.this, XGZLDetailActivity.class);
                it.putExtra("app", getAppNode(appInfo, 0));
                it.putExtra("fileurl", url);
                startActivity(it);
            }
            // Returning false leaves the click unconsumed, so the list's default child-click
            // handling still runs.
            return false;
        }
    };

    private View.OnClickListener popupToggleListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Does nothing before types have loaded or while the popup is already open.
            if(typePopup != null && !typePopup.isShowing()){
                typePopup.showAsDropDown(settingButton);
            }
        }
    };

    protected final void showTypePopup(OptionListAdapter adapter)
    {
        View v = View.inflate(this, R.layout.image_popwin, null);
        PopupWindow popup = new PopupWindow(v, getResources().getDimensionPixelSize(R.dimen.picpop_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is needed for the popup to react to outside touches and close when
        // tapped outside.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        ListView typeList = (ListView)v.findViewById(R.id.lvListType);
        typeList.setOnItemClickListener(typeItemListener);
        // Single choice mode with row 0 checked marks the first type, which is the one loadTypes
        // loads first.
        typeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        typeList.setAdapter(adapter);
        if(adapter.getCount() > 0){
            typeList.setItemChecked(0, true);
        }

        // With exactly one type there is nothing to switch to, so the button is hidden; zero or
        // several types leave it visible.
        if(adapter.getCount() == 1){
            settingButton.setVisibility(View.GONE);
        }else{
            settingButton.setVisibility(View.VISIBLE);
        }
        // Each successful type load replaces the previous popup.
        typePopup = popup;
    }
}
