/*
 * Feeds a fixed-header table from a JSON array and a list of header labels. Rows and columns start
 * at -1: row -1 is the header row and column -1 the fixed first column, so label i sits over
 * column i-1 and getColumnCount is one less than the label count. Each body row is one array
 * element, whose STNM, ADNM and STLC strings fill columns -1, 0 and 1; tapping any body cell hands
 * that element to the RowClickListener.
 */
package net.synero.shzh.gqcx;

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

public final class TableAdapter extends BaseTableAdapter {

	private final int viewTypeHeader = 0;
	private final int viewTypeFirstColumn = 1;
	private final int viewTypeRow = 2;

	private Context context;
	private LayoutInflater inflater;
	JSONArray data;
	private ArrayList headers = new ArrayList<String>();

	public TableAdapter(Context context, JSONArray data, ArrayList fristColumn) {
		this.context = context;
		this.data = data;
		// Keeps the caller's list itself, so later changes to it show in the headers.
		this.headers = fristColumn;
		this.inflater = LayoutInflater.from(this.context);
	}

	private String getCellText(int row, int column) {
		String text = "";
		// Rows outside the array, such as the header row -1, yield empty text.
		if (row < 0 || row >= data.length())
			return text;
		JSONObject json = data.optJSONObject(row);
		switch (column) {
		case -1:// 第一列（常量）
			text = json.optString("STNM", "");
			break;
		case 0:// 第二列
			text = json.optString("ADNM", "");
			break;
		case 1:// 第三列
			text = json.optString("STLC", "");
			break;

		// Columns from 2 up have no mapped key and show empty text.
		default:
			break;
		}

		return text;
	}

	/**
	 * Stays null until setListener is called; clicks on body cells then do nothing.
	 */
	RowClickListener listener;

	public void setListener(RowClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getRowCount() {
		return data != null ? data.length() : 0;
	}

	@Override
	public int getColumnCount() {
		// Example: four labels give 3, that is columns 0 to 2 beside the fixed column -1.
		return headers != null ? headers.size()-1 : 0;
	}

	@Override
	public View getView(final int row, final int column, View convertView, ViewGroup parent) {
		View view = null;
		final int itemViewType = getItemViewType(row, column);

		switch (itemViewType) {
		case viewTypeHeader:
			view = convertView != null ? convertView : inflater.inflate(R.layout.item_table_header, parent, false);
			TextView textViewHeader = (TextView) view.findViewById(R.id.tvValue);
			// The header at column c is entry c+1, so the corner cell at column -1 shows entry 0,
			// and a column past the end of the list gets an empty label.
			String header = column + 1 < headers.size() ? (String) headers.get(column + 1) : "";
			textViewHeader.setText(header);
			break;
		case viewTypeFirstColumn: // 第一列内容
			view = convertView != null ? convertView : inflater.inflate(R.layout.item_table_frist_column, parent, false);
			TextView textViewFirstColumn = (TextView) view.findViewById(R.id.tvValue);
			textViewFirstColumn.setText(getCellText(row, column));
			view.setBackgroundResource(R.drawable.table_row_change);
			break;
		case viewTypeRow: // 第二或第三列
			view = convertView != null ? convertView : inflater.inflate(R.layout.item_table_row, parent, false);
			TextView textViewItem = (TextView) view.findViewById(R.id.tvValue);
			textViewItem.setText(getCellText(row, column));
			view.setBackgroundResource(R.drawable.table_row_change);
			break;
		default:
			break;
		}
		// Set again on every bind because a recycled view still holds the previous row's listener;
		// the captured row and type decide what a click does.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemViewType == viewTypeHeader)
					return;
				JSONObject row_data = data.optJSONObject(row);
				if (listener != null) {
					listener.onRowClick(row_data);
				}
			}
		});

		return view;
	}

	@Override
	public int getItemViewType(int row, int column) {
		if (row == -1) { // 头
			return viewTypeHeader;
		} else if (row != -1 && column == -1) { // 第一列
			return viewTypeFirstColumn;
		} else if (row >= 0 && column >= 0) { // 第二或第三列
			return viewTypeRow;
		}
		// Reached only for a row or column below -1.
		return viewTypeHeader;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three type constants so a recycled view is never reused for a different
		// layout.
		return 3;
	}

	@Override
	public int getWidth(int column) {
		// Both branches use the same dimension, so every column has one width.
		return column <= 0 ? context.getResources().getDimensionPixelSize(R.dimen.gq_xly)
				: context.getResources().getDimensionPixelSize(R.dimen.gq_xly);
	}

	@Override
	public int getHeight(int row) {
		return row == -1 ? context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp)
				: context.getResources().getDimensionPixelSize(R.dimen.gq_fhd_height);
	}

}
