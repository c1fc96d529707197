/*
 * Turns the YB object of a weather reply into six daily forecast rows, starting from the publish
 * date in DATE_Y. buildForecasts packs each day's weather, date with weekday, temperature and two
 * icon codes into one comma-separated string. getItem splits that string back into the five fields
 * for getView, which fills a tqyb_item row and hides the second icon when it matches the first.
 */
package net.synero.shzh.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.DateUtil;

import org.json.JSONObject;

/**
 * 自定义天气预报数据绑定器
 * 
 */
public final class ForecastAdapter extends BaseAdapter {
	private AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	private ArrayList forecasts;
	private Context context;

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param forecastJson
	 */
	public ForecastAdapter(Context context, JSONObject forecastJson) {
		this.context = context;
		buildForecasts(forecastJson);
	}

	/**
	 * 根据天气数据构建显示列表项
	 * 
	 * @param forecastJson
	 */
	private void buildForecasts(JSONObject forecastJson) {
		this.forecasts = new ArrayList();
		JSONObject ybObj = forecastJson.optJSONObject("YB");
		// DATE_Y must match yyyy年MM月dd日. Date.getYear counts from 1900, hence the +1900, and
		// getMonth is zero-based like Calendar months; the time is reset to midnight.
		Date pbDate = DateUtil.parseDate(ybObj.optString("DATE_Y"),
				"yyyy年MM月dd日", null);
		Calendar now = Calendar.getInstance();
		now.set(pbDate.getYear() + 1900, pbDate.getMonth(), pbDate.getDate(),
				0, 0, 0);
		for (int i = 0; i < 6; i++) {
			// Day i reads ICON(2i+1), ICON(2i+2), WEATHER(i+1) and TEMP(i+1), so day 2 uses ICON5,
			// ICON6, WEATHER3 and TEMP3.
			String img1 = ybObj.optString("ICON" + (i * 2 + 1));
			String img2 = ybObj.optString("ICON" + (i * 2 + 2));
			String weather = ybObj.optString("WEATHER" + (i + 1));
			// Day 0 keeps the publish date and each later day adds one, so day 2 falls two days
			// after DATE_Y.
			now.add(Calendar.DATE, i == 0 ? 0 : 1);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes weekNames from 0.
			String dataStr = String.format("%s %s", DateUtil.formatDate(now
					.getTime(), "yyyy-MM-dd"), ShzhCommon.weekNames[now
					.get(Calendar.DAY_OF_WEEK) - 1]);
			String tmp = ybObj.optString("TEMP" + (i + 1));
			// The field order here is the order getView reads back (weather, date, temperature,
			// icon 1, icon 2); a comma inside any field would shift the split.
			String forecast = String.format("%s,%s,%s,%s,%s", weather, dataStr,
					tmp, img1, img2);
			forecasts.add(forecast);
		}
	}

	@Override
	public final int getCount() {
		return forecasts.size();
	}

	@Override
	public final Object getItem(int location) {
		String forecast = (String) forecasts.get(location);
		return forecast.split(",");
	}

	@Override
	public final long getItemId(int location) {
		return 0;
	}

	@Override
	public final View getView(int location, View itemView, ViewGroup parent) {
		if (itemView == null) {
			itemView = View.inflate(context, R.layout.tqyb_item, null);
			itemView.setLayoutParams(itemParams);
		}
		TextView tempView = (TextView) itemView.findViewById(R.id.tvTemp);
		TextView weatherView = (TextView) itemView.findViewById(R.id.tvWeather);
		TextView dateView = (TextView) itemView.findViewById(R.id.tvDate);
		ImageView imgView1 = (ImageView) itemView.findViewById(R.id.img1);
		ImageView imgView2 = (ImageView) itemView.findViewById(R.id.img2);

		String[] forecast = (String[]) getItem(location);
		weatherView.setText(forecast[0]);
		dateView.setText(forecast[1]);
		tempView.setText(forecast[2]);

		imgView1.setImageResource(ShzhCommon.getStaticIntField("tq_"
				+ forecast[3]));

		// Equal codes hide the second icon, and the else branch must show it again because a
		// recycled row may have had it hidden.
		if (forecast[3].equals(forecast[4])) {
			imgView2.setVisibility(View.GONE);
		} else {
			imgView2.setVisibility(View.VISIBLE);
			imgView2.setImageResource(ShzhCommon.getStaticIntField("tq_"
					+ forecast[4]));
		}
		return itemView;
	}
}
