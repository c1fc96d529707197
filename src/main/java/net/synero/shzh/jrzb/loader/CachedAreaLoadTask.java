/*
 * Adds a once-a-day cache to the area load: the last good response is kept in the "JRZBModlue"
 * preferences along with the date it was stored. loadData uses the stored copy when it is from
 * today, unless params[1] is "REFRESS". Otherwise it calls the server and falls back to the stored
 * text when the call returns nothing or an unusable response.
 */
package net.synero.shzh.jrzb.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.widget.ListView;

import com.google.gson.Gson;

import net.synero.shzh.jrzb.model.AreaListResult;
import net.synero.util.HttpUtils;

public final class CachedAreaLoadTask extends AreaLoadTask {

	public CachedAreaLoadTask(ListView listView, Context context,
			ProgressDialog progressDialog) {
		super(listView, context, progressDialog);
	}

	/**
	 * Produces date-only RFC 3339 text in the GMT+8 zone, so a stored copy stops counting as
	 * current at midnight there.
	 */
	private static String todayDate() {
		Time today = new Time("GMT+8");
		today.setToNow();
		return today.format3339(true);
	}

	private static AreaListResult parseCachedResponse(String resultStr) {
		AreaListResult loadResult = null;

		// a response whose 11th and 12th characters are equal is not parsed
		char[] res = resultStr.toCharArray();
		if (res.length >= 12 && res[10] != res[11]) {
			Gson gson = new Gson();
			loadResult = gson.fromJson(resultStr, AreaListResult.class);
			// Returns the parsed result only when its message is "success", ignoring case.
			// Everything else becomes null.
			if ((loadResult == null)
					|| (loadResult.message.equalsIgnoreCase("success")
							&& (loadResult != null))) {
				return loadResult;
			}
		}

		loadResult = null;
		return loadResult;
	}

	@Override
	protected final AreaListResult loadData(String[] params) {
		AreaListResult loadResult = null;

		SharedPreferences sp = context.getSharedPreferences("JRZBModlue",
				Context.MODE_PRIVATE);
		String putTime = sp.getString("putTime", "");
		String cachedData = sp.getString("netContent", "");
		if ("REFRESS".equals(params[1]) || !putTime.equals(todayDate())) {
			String resultStr = HttpUtils.getWithTimeout(params[0]);
			// An empty reply is treated as a failed call, and the stored copy is used only if both
			// its date and its content were saved.
			if (resultStr.equals("")) {
				if (putTime.equals("") || cachedData.equals(""))
					loadResult = null;
				else {
					loadResult = parseCachedResponse(cachedData);
				}
			} else {
				loadResult = parseCachedResponse(resultStr);
				if (loadResult == null) {
					if (!cachedData.equals(""))
						loadResult = parseCachedResponse(cachedData);
				} else {
					// Stores the raw reply with today's date, so later loads that day skip the
					// network.
					sp.edit().clear();
					sp = context.getSharedPreferences("JRZBModlue",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor localEditor = sp.edit();
					localEditor.putString("putTime", todayDate());
					localEditor.putString("netContent", resultStr);
					localEditor.commit();
				}
			}

		} else {
			loadResult = parseCachedResponse(sp.getString("netContent", ""));
		}

		return loadResult;
	}
}
