/*
 * Callback for one detail request: shows a loading dialog while the request runs, then turns the
 * returned status and body into a JSON array. It passes that array to the total, the chart and the
 * grouped list, using an empty array after any failure.
 */
package net.synero.shzh.yqcx.taizhou;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;

final class YQCXDetailActivity$4
  implements TaskCallback
{

  ProgressDialog progressDialog;

  final YQCXDetailActivity activity;

  YQCXDetailActivity$4(YQCXDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final Object runInBackground(Object... params)
  {
    // params holds the single URL passed to execute in loadData.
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
    // Element 0 is the status text and element 1 is the body or an error message.
    String parts[] = (String[])result;
    progressDialog.dismiss();
    String state = parts[0];
    JSONArray json = new JSONArray();
    if(state.equals("success"))
    {
      try
      {
        json = new JSONArray(parts[1]);
      }
      catch(Exception e)
      {
        json = new JSONArray();
        YQCXDetailActivity.showRetryDialog(activity, activity.getString(R.string.dataparseerror));
      }
    } else
    if(state.equals("nodata"))
    {
      YQCXDetailActivity.showNoDataDialog(activity);
    } else
    {
      YQCXDetailActivity.showRetryDialog(activity, parts[1]);
    }
    // Runs on every outcome, so a failed or empty load clears the figures of the previous window
    // instead of leaving them shown.
    YQCXDetailActivity.updateTotal(activity, json);
    YQCXDetailActivity.updateChart(activity, json);
    // dataArray must be set before refreshDetailList runs, because that method reads the field,
    // not json.
    activity.dataArray = json;
    YQCXDetailActivity.refreshDetailList(activity);
  }

  @Override
  public final void onProgress(Object... values)
  {
  }
}
