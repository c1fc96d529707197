/*
 * Presents a JSONArray of hazard records in a table with a fixed header row and a fixed first
 * column. Row -1 is the header and column -1 the fixed column; headers supplies the labels and
 * data supplies one JSON object per row. getView picks one of three layouts by getItemViewType and
 * fills it from headers or getCellText. Each non-header cell gets a click listener that passes
 * that row's whole JSON object to the RowClickListener.
 */
package net.synero.shzh.dzzh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地质灾害表格适配器
 *
 */
public final class DZZHTableAdapter extends BaseTableAdapter {
	private LayoutInflater inflater;

	private Context context;

	/**
	 * Entry 0 labels the corner cell and entry c+1 labels column c; the constructor replaces this
	 * empty list.
	 */
	private ArrayList headers = new ArrayList();

	/**
	 * These three values must stay below the count returned by getViewTypeCount.
	 */
	private final int typeHeader = 0; // <=== Header View type
	private final int typeFirstColumn = 1;
	private final int typeRow = 2;

	JSONArray data;

	public DZZHTableAdapter(Context context, JSONArray data, ArrayList headers) {
		this.context = context;
		this.data = data;
		this.headers = headers;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * 获取表格数据，不包含第一行
	 * @param row 行，"行"和"列"均从0开始编号
	 * @param column 列，"行"和"列"均从0开始编号
	 */
	private String getCellText(int row, int column) {
		String valueStr = "";

		if (row >= data.length() || row < 0) {
			return valueStr;
		}

		// Column -1 maps to adcd and columns 0 to 4 map to the keys below; any other column yields
		// an empty string. For example, row 2 column 1 gives the distm of the third object.
		final JSONObject json = (JSONObject) data.optJSONObject(row);
		switch (column) {
		case -1:
			valueStr = json.optString("adcd", "");
			break;
		case 0:
			valueStr = json.optString("disnm", "");
			break;
		case 1:
			valueStr = json.optString("distm", "");
			break;
		case 2:
			valueStr = json.optString("thrpopul", "");
			break;
		case 3:
			valueStr = json.optString("thrprop", "");
			break;
		case 4:
			valueStr = json.optString("thrhouse", "");
			break;
		}
		return valueStr;
	}
	
	RowClickListener rowClickListener;
	public void setRowClickListener(RowClickListener rowClickListener) {
		this.rowClickListener = rowClickListener;
	}

	@Override
	public int getColumnCount() {
		// The first header labels the corner, so six headers give five data columns, 0 to 4,
		// matching getCellText.
		return headers != null ? headers.size() - 1 : 0;
	}

	@Override
	public int getHeight(int row) {
		// Header and data rows both use the 45dp dimension.
		return row == -1 ? context.getResources().getDimensionPixelSize(
				R.dimen.item_table_45dp) : context.getResources()
				.getDimensionPixelSize(R.dimen.item_table_45dp);
	}

	@Override
	public int getItemViewType(int row, int column) {
		// Checked first, so the corner cell (-1, -1) is a header cell and shows headers entry 0.
		if (row == -1)
			return typeHeader;
		if (row != -1 && column == -1)
			return typeFirstColumn;
		if (row >= 0 && column >= 0)
			return typeRow;
		return typeHeader;
	}

	@Override
	public int getRowCount() {
		return data != null ? data.length() : 0;
	}

	@Override
	public View getView(final int row, final int column, View convertView,
			ViewGroup parent) {

		View view = convertView;
		final int itemViewType = getItemViewType(row, column);
		switch (itemViewType) {
		case typeHeader:
			// A recycled view is reused as is, so it must come from a cell of the same view type.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_table_header, parent,
						false);
			}
			((TextView) view.findViewById(R.id.tvValue)).setText(column + 1 < headers.size() ? (String) headers
					.get(column + 1) : "");

			break;
		case typeFirstColumn:
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_table_frist_column,
						parent, false);
			}
			((TextView) view.findViewById(R.id.tvValue)).setText(getCellText(row, column));

			view.setBackgroundResource(R.drawable.table_row_change);
			break;
		case typeRow:
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_table_row, parent, false);
			}

			((TextView) view.findViewById(R.id.tvValue)).setText(getCellText(
					row, column));
			view.setBackgroundResource(R.drawable.table_row_change);
			break;
		default:
			view = null;
			break;
		}

		// A new listener is set on every bind, so a recycled view reports its current row. Header
		// clicks are ignored, and rowClickListener is read at click time, so it may be set after
		// the table is shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemViewType == typeHeader) {
					return;
				}
				JSONObject json = data.optJSONObject(row);
				if (rowClickListener != null) {
					rowClickListener.onRowClick(json);
				}
			}
		});

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getWidth(int column) {
		
		// Columns -1 and 1 get 100dp, columns 0 and 2 to 5 get 120dp, and any other column gets
		// 100dp.
		if (column == -1) {
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_100dp);
		} else if (column == 0) {
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_120dp);
		} else if (2 <= column && column <= 5) {
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_120dp);
		} else {
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_100dp);
		}
	}

}
