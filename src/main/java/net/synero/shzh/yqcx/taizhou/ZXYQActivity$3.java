/*
 * Callback for one table request: shows a loading dialog, then adds the returned rows to the
 * shared dataArray and refreshes the table. A bad status or a body that cannot be parsed opens the
 * retry dialog and adds nothing. Unlike the detail screen, there is no separate no-data case.
 */
package net.synero.shzh.yqcx.taizhou;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.JsonUtils;

import org.json.JSONArray;

final class ZXYQActivity$3 implements TaskCallback
{

  ProgressDialog progressDialog;

  final ZXYQActivity activity;

  ZXYQActivity$3(ZXYQActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final Object runInBackground(Object... params)
  {
    String url = ((String[])params)[0];
    return JsonRequestTask.parseResponse(activity, url);
  }

  @Override
  public final void onStart()
  {
    progressDialog = activity.createLoadingDialog();
    progressDialog.show();
  }

  @Override
  public final void onResult(Object result)
  {
    // Element 0 is the status, and element 1 is either the JSON body or the error text shown in
    // the dialog.
    String parts[] = (String[])result;
    progressDialog.dismiss();
    String state = parts[0];
    JSONArray jsonarray = new JSONArray();
    if(state.equals("success"))
      try
      {
        jsonarray = new JSONArray(parts[1]);
      }
      catch(Exception exception)
      {
        ZXYQActivity.showRetryDialog(activity, activity.getString(R.string.dataparseerror));
      }
    else
    {
      ZXYQActivity.showRetryDialog(activity, parts[1]);
    }
    JsonUtils.appendArray(activity.dataArray, jsonarray);
    activity.adapter.notifyDataSetChanged();
    // Set even after a failure, so the retry in showRetryDialog resets stage to 1 first.
    ZXYQActivity.markLoaded(activity);
  }

  @Override
  public final void onProgress(Object... values)
  {
  }
}
