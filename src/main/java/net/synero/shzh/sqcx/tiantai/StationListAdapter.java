/*
 * Turns a JSON array of station records into list rows. Each row is inflated once from sq_item and
 * then reused. It fills five text views: four from fixed keys and one from a key the caller picks,
 * and it maps the TYPE code to a label. The row background is chosen by comparing Z with WRZ, and
 * the record is stored as the view's tag.
 */
package net.synero.shzh.sqcx.tiantai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StationListAdapter extends BaseAdapter
{
    private Context            context;
    private JSONArray          data;
    private AbsListView.LayoutParams itemParams;
    /**
     * Key read for the first column (tvAddvcd); the constructor's caller chooses it, so one
     * adapter can show different fields there.
     */
    private String             fieldKey;
    
    public StationListAdapter (Context paramContext, JSONArray jsonData, String key)
    {
        this.context = paramContext;
        this.data = jsonData;
        this.fieldKey = key;
        // -1 is MATCH_PARENT in both directions; this one params object is shared by every row
        // this adapter inflates.
        this.itemParams = new AbsListView.LayoutParams(-1, -1);
    }
    
    public final int getCount()
    {
        return this.data.length();
    }
    
    public final Object getItem(int paramInt)
    {
        // optJSONObject returns null when the element at this index is not a JSON object.
        return this.data.optJSONObject(paramInt);
    }
    
    public final long getItemId(int paramInt)
    {
        // Every row reports id 0, so ids cannot tell rows apart; click handlers read the tag
        // instead.
        return 0L;
    }
    
    public final View getView(int paramInt, View view, ViewGroup paramViewGroup)
    {
        // A recycled row already has its layout params, so only newly inflated rows need them set.
        if (view == null)
        {
            view = View.inflate(this.context, R.layout.sq_item, null);
            view.setLayoutParams(this.itemParams);
        }
        TextView addvcdView = (TextView)view.findViewById(R.id.tvAddvcd);
        TextView zView= (TextView)view.findViewById(R.id.tvZ);
        TextView stnmView = (TextView)view.findViewById(R.id.tvStnm);
        TextView wrzView = (TextView)view.findViewById(R.id.tvWrz);
        TextView typeView = (TextView)view.findViewById(R.id.tvType);
        JSONObject item = (JSONObject)getItem(paramInt);
        addvcdView.setText(JsonUtils.getTrimmedString(item, this.fieldKey));
        zView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
        stnmView.setText(JsonUtils.getTrimmedString(item, "STNM"));
        wrzView.setText(JsonUtils.getFormattedDouble(item, "WRZ", "#0.00"));
        String type =JsonUtils.getTrimmedString(item, "TYPE");
        // Four type codes get labels; any other code, including a missing TYPE, shows an empty
        // string.
        typeView.setText(type.equals("sk") ? "水库": 
        	type.equals("hd") ? "河道": type.equals("zb") ? "闸坝": 
        		type.equals("hz") ? "涵闸" : "");
        // Double.MAX_VALUE marks a missing value
        double z = item.optDouble("Z", Double.MAX_VALUE);
        double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
        // A missing Z or WRZ gives the normal background. Otherwise Z at or above WRZ warns:
        // Z=3.20 and WRZ=3.00 picks the warning drawable, and Z=3.00 and WRZ=3.00 does too because
        // of the >=.
        if (z == Double.MAX_VALUE || wrz == Double.MAX_VALUE)
        {
            view.setBackgroundResource(R.drawable.table_row_change);
        }
        else
        {
            view.setBackgroundResource((z >= wrz) ? R.drawable.table_row_wrz_change : R.drawable.table_row_change);
        }
        // Handlers can take the record from the view tag without going back to the array by
        // position.
        view.setTag(item);
        return view;
    }
}
