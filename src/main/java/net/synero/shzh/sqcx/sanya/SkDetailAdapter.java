/*
 * Adapts a JSONArray of rows into list items, each showing a row's time, water level and storage.
 * getCount and getItem read directly from the array, and getView fills either a recycled view or a
 * newly inflated one.
 */
package net.synero.shzh.sqcx.sanya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SkDetailAdapter extends BaseAdapter {

  private Context context;
  private JSONArray rows;
  private AbsListView.LayoutParams itemLayoutParams;

  public SkDetailAdapter(Context pContext, JSONArray pRows) {
    context = pContext;
    rows = pRows;
    itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
  }

  @Override
  public int getCount() {
    return rows.length();
  }

  @Override
  public Object getItem(int position) {
    return rows.optJSONObject(position);
  }

  @Override
  public long getItemId(int position) {
    // Every item reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup menuGroup) {
    // A passed-in view is reused and only its texts are reset. New views get layout params
    // matching the parent in both directions.
    if (view == null) {
      view = View.inflate(context, R.layout.sq_detail_item_sy_sk, null);
      view.setLayoutParams(itemLayoutParams);
    }
    TextView tvTm = (TextView) view.findViewById(R.id.tvTm);
    TextView tvZ = (TextView) view.findViewById(R.id.tvZ);
    TextView tvKr = (TextView) view.findViewById(R.id.tvKr);
    JSONObject object = (JSONObject) getItem(position);
    String tmStr = JsonUtils.getTrimmedString(object, "TM");
    String zStr = JsonUtils.getFormattedDouble(object, "Z", "#0.00");
    String krStr = JsonUtils.getFormattedDouble(object, "KR", "#0.0");
    // TM in yyyy-MM-dd HH:mm is shown as day, hour and minute. A blank storage value shows "-",
    // while a blank level stays empty, and the row object is kept as the view's tag.
    tvTm.setText(DateUtil.convertDateFormat(tmStr, "yyyy-MM-dd HH:mm", "dd日HH时mm分"));
    tvZ.setText(zStr);
    tvKr.setText(StringUtils.isNotBlank(krStr) ? krStr : "-");
    view.setTag(object);
    return view;
  }
}
