package net.synero.shzh.yqcx.jiangxi.qingdao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.yqcx.jiangxi.qingdao.callback.ResultCallback;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.ADCDInfoEntity;

/**
 * List adapter for area rainfall rows; each item must be an ADCDInfoEntity, and the row whose
 * AVMID equals headAvmid is drawn with the table head background.
 */
public final class ADCDAdapter extends BaseAdapter {
	public ResultCallback listener = null;
	private final String headAvmid = "370001a";
	private Context context;
	private LayoutInflater inflater;
	private List items;

	public ADCDAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 返回item项的数据个数
	 */
	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView through its ViewHolder tag; the background is set on every call, so a
	 * recycled row does not keep the head background.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		ADCDInfoEntity entity = (ADCDInfoEntity) getItem(position);
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder(this);
			// 获取item布局对象
			convertView = inflater.inflate(R.layout.yq_item_qd, null);
			vh.addvcdView = (TextView) convertView.findViewById(R.id.tvAddvcd);
			vh.drpView = (TextView) convertView.findViewById(R.id.tvDrp);
			// 将数据保存在convertView中
			convertView.setTag(vh);
		} else {
			// 得到保存的数据
			vh = (ViewHolder) convertView.getTag();
		}

		String liuyu = "";
		if (entity.getDRP() == null)
			liuyu = "";
		else if (entity.getDRP().equals("0"))
			liuyu = "0";
		else {
			// DRP is cut to one decimal place without rounding, e.g. "18.96" becomes "18.9"; a
			// value with no '.' is shown as its whole-number part.
			String[] splits = entity.getDRP().trim().split("\\.");
			if (splits.length > 1)
				liuyu = splits[0] + "." + splits[1].substring(0, 1);
			else
				liuyu = splits[0];
		}
		// ADDVNM and AVMID are dereferenced, so either being null throws here.
		vh.addvcdView.setText(entity.getADDVNM().trim());
		vh.drpView.setText(liuyu);
		
		if(entity.getAVMID().equals(headAvmid)){
			convertView.setBackgroundResource(R.drawable.table_head_bg);
		} else {
			convertView.setBackgroundResource(0);
		}

		return convertView;
	}
}
