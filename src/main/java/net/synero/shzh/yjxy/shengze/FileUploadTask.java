/*
 * Uploads form parameters and an optional file as a multipart POST on a background thread, then
 * shows the outcome in a dialog. onPreExecute shows a spinner, and doInBackground passes the
 * execute arguments to upload. onPostExecute then closes the spinner and shows either a
 * confirmation or a retry prompt. The URL, parameters and path are kept in fields so that a retry
 * can start a fresh task with the same inputs.
 */
package net.synero.shzh.yjxy.shengze;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.synero.util.FilePart;
import net.synero.util.HttpUtils;

import org.json.JSONObject;

final class FileUploadTask extends AsyncTask {
    
    private final String tag = getClass().getSimpleName();
    
    ProgressDialog progressDialog = null;
    AlertDialog alertDialog = null;
    
    /**
     * Set by upload from the execute arguments and read again by the retry button in
     * onPostExecute.
     */
    String url = null;
    Map uploadParams = null;
    String filePath = null;
    
    Context context;
    
    public FileUploadTask(Context context) {
        this.context = context;
    }
    
    /**
     * The arguments must be, in order, the URL String, the parameter Map and the file path String.
     * The path must not be null, because it is compared before the try block; an empty path means
     * no file is attached. Returns true only when the response JSON has a STATU of "success" in
     * any letter case.
     */
    private Boolean upload(Object... args) {
        Boolean result = Boolean.valueOf(false);
        url = (String) args[0];
        uploadParams = (Map) args[1];
        filePath = (String) args[2];

        List files = new ArrayList();
        // A path that names nothing, or names a directory, is skipped, so the request still goes
        // out with only the form parameters.
        if(!filePath.equals("")){
            File file = new File(filePath);
            if(file.exists() && file.isFile()){
                FilePart fp = new FilePart("media", file, file.getName(),"application/octet-stream");
                files.add(fp);
            }
        }
        try{
            String jsonResult = HttpUtils.postMultipart(url, uploadParams, files); 
            Log.d(tag, "url :"+url+"uploadparams"+uploadParams.toString()+" jsonResult:"+jsonResult);
            // A network error, a body that is not JSON, or a missing STATU key (getString throws)
            // all land in the catch below and give false.
            JSONObject jo = new JSONObject(jsonResult);
            String statu = jo.getString("STATU");
            if (statu == null || !statu.equalsIgnoreCase("success")) {
                result = Boolean.valueOf(false);
            } else {
                result = Boolean.valueOf(true);
            }
        } catch(Exception e){
            result = Boolean.valueOf(false);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object...args) {
        return upload(args);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean val = (Boolean) result;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (((Boolean) val).booleanValue()) {
            new AlertDialog.Builder(context)
                    .setMessage("上传成功")
                    .setTitle("上传结果")
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setMessage("上传失败")
                    .setTitle("是否重新上传？")
                    .setPositiveButton("重传",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(
                                        DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // An AsyncTask instance can run only once, so a retry
                                        // builds a new task from the stored inputs and the same
                                        // context.
                                        new FileUploadTask(context)
                                            .execute(url, uploadParams, filePath);
                                }
                            }).setNegativeButton("放弃", null).show();
        }
        super.onPostExecute(result);
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.setTitle("请稍候...");
        progressDialog.setMessage("正在加载数据...");
        // Cancelling only hides the dialog; nothing calls cancel on the task, so the upload keeps
        // running.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
    
}
