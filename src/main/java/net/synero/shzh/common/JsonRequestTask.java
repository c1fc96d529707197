/*
 * Runs a TaskCallback on an AsyncTask: pre-execute, background, progress and post-execute steps
 * are each passed to it. The class also offers a static helper that fetches a URL and maps the
 * server's JSON reply to a status/message pair. setCallback must be called before execute, since
 * every lifecycle method uses the callback. Setting cancelled to true suppresses only the final
 * onResult; background work and progress still run.
 */
package net.synero.shzh.common;

import android.content.Context;
import android.os.AsyncTask;

import net.synero.shzh.R;
import net.synero.util.HttpUtils;
import net.synero.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持异步执行的JSON请求的工具类
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class JsonRequestTask extends AsyncTask {

	// Element 0 is a status code such as success, nodata or tokenerror, and element 1 is the
	// RESULT payload or a localized message. For example, {"STATU":"success","RESULT":""} yields
	// nodata rather than success.
	public static String[] parseResponse(Context context, String url) {
		String[] array = new String[2];

		// 首先检查是否有网络
		boolean hasNetwork = NetworkUtil.isNetworkAvailable(context);
		if (!hasNetwork) {
			array[0] = "nonetdata";
			array[1] = context.getString(R.string.nonetwork);
		} else {
			// 请求数据
			String strResult = HttpUtils.get(url);
			// An empty body is reported as nodata, not as a parse error.
			if (!strResult.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					// A missing STATU key or malformed text throws JSONException, which is
					// reported as dataparseerror. Only success is compared ignoring case; other
					// statuses must match exactly, and unknown ones become nodata.
					String statu = jsonObject.getString("STATU");

					// 根据返回页面对象获得返回状态
					if (statu.equalsIgnoreCase("success")) {
						// 数据请求成功
						String data = jsonObject.optString("RESULT", "");
						if (data.equals("")) {
							array[0] = "nodata";
							array[1] = context.getString(R.string.nodata);
						} else {
							array[0] = "success";
							array[1] = data;
						}
					} else if (statu.equals("error")) {
						array[0] = "error";
						array[1] = context.getString(R.string.error);
					} else if (statu.equals("LOGIN_ERROR")) {
						array[0] = "loginerror";
						array[1] = context.getString(R.string.loginerror);
					} else if (statu.equals("machineerror")) {
						array[0] = "machineerror";
						array[1] = jsonObject.optString("RESULT",
								context.getString(R.string.error));
					} else if (statu.equals("tokenerror")) {
						array[0] = "tokenerror";
						array[1] = jsonObject.optString("RESULT",
								context.getString(R.string.error));
					} else {
						array[0] = "nodata";
						array[1] = context.getString(R.string.nodata);
					}

				} catch (JSONException e) {
					array[0] = "dataparseerror";
					array[1] = context.getString(R.string.dataparseerror);
				}

			} else {
				array[0] = "nodata";
				array[1] = context.getString(R.string.nodata);
			}
		}
		return array;
	}

	private TaskCallback callback;
	public boolean cancelled = false;

	public JsonRequestTask() {
		super();
	}

	public JsonRequestTask setCallback(TaskCallback callback) {
		this.callback = callback;
		return this;
	}

	public void publish(Object... element) {
		publishProgress(element);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute(url) hands over an Object[]; the callbacks cast their params to String[]
		if (params.getClass() == Object[].class) {
			try {
				// If any element is not a String, the copy throws ArrayStoreException and the
				// original params pass through unchanged.
				params = java.util.Arrays.copyOf(params, params.length, String[].class);
			} catch (ArrayStoreException e) {
			}
		}
		return callback.runInBackground(params);
	}

	@Override
	protected void onPostExecute(Object element) {
		if (!this.cancelled) {
			callback.onResult(element);
		}
	}

	@Override
	protected void onPreExecute() {
		callback.onStart();
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		callback.onProgress(progress);
	}
}
