/*
 * Binds a JSON array of timed rainfall records to list rows, one row per element. Each row shows
 * the element's TM time, re-rendered from minute precision to an hour-level date pattern, and its
 * DRP value with one decimal place.
 */
package net.synero.shzh.yqcx.hangzhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DetailAdapter extends BaseAdapter
{
  private JSONArray items;
  private Context context;
  private AbsListView.LayoutParams itemParams;

  public DetailAdapter(Context context, JSONArray items)
  {
    this.context = context;
    this.items = items;
    // -1 is MATCH_PARENT for both width and height. The same params object is reused for every row
    // that gets inflated.
    itemParams = new AbsListView.LayoutParams(-1, -1);
  }

  public int getCount()
  {
    return items.length();
  }

  public Object getItem(int position)
  {
    // Uses optJSONObject, so an element that is not an object yields null instead of throwing.
    return items.optJSONObject(position);
  }

  public long getItemId(int position)
  {
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.yq_detail_item, null);
      convertView.setLayoutParams(itemParams);
    }
    TextView tvTm = (TextView)convertView.findViewById(R.id.tvTm);
    TextView tvDrp = (TextView)convertView.findViewById(R.id.tvDrp);
    JSONObject curItem = (JSONObject)getItem(position);
    tvTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(curItem, "TM"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
    tvDrp.setText(JsonUtils.getFormattedDouble(curItem, "DRP", "#0.0"));
    convertView.setTag(curItem);
    return convertView;
  }
}
