/*
 * A list adapter over a JSONArray that keeps a separate copy of the first rows as originalData.
 * Filtering can then swap data for a subset and later restore the full set. Items are JSON objects
 * looked up by position, getView here returns null, and every item id is 0.
 */
package net.synero.shzh.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 基于JSONArray数据的可过滤适配器
 * 
 */
@SuppressWarnings("rawtypes")
public class BaseCellAdapter extends BaseAdapter {

	protected Context context;
	protected Filter filter;
	public JSONArray originalData;
	public String filterKey = "";
	public JSONArray data;
	
	protected AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT,
			AbsListView.LayoutParams.MATCH_PARENT);

	public BaseCellAdapter(Context context, JSONArray data) {
		super();
		this.context = context;
		this.data = data;
		try {
			// Rebuilding from toString gives an independent array, so later changes to data do not
			// reach the rows that filtering restores from.
			this.originalData = new JSONArray(data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Filter getFilter() {
		// When filter is unset, a new CellFilter is built on each call and is not stored.
		return this.filter == null ? new CellFilter(this) : filter;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
