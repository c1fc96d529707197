/*
 * Feeds a fixed-header table from the tablefixheaders library with rescue team rows held in a
 * JSONArray. Row -1 is the header row and column -1 the frozen first column. The header for column
 * c is headerTitles[c + 1], so headerTitles[0] heads the frozen column and the scrolling column
 * count is the list size minus one. getCellText maps columns to JSON fields, and a tap on any
 * non-header cell passes the whole row object to the registered RowClickListener.
 */
package net.synero.shzh.qxdw;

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

public final class QXDWTableAdapter extends BaseTableAdapter {
	private LayoutInflater inflater;
	private ArrayList headerTitles = new ArrayList();
	JSONArray rows;
	private Context context;

	/**
	 * These are constant variables, which lets getView use them as switch labels; they must stay
	 * within 0 to getViewTypeCount() - 1.
	 */
	private final int headerType = 0;
	private final int firstColumnType = 1;
	private final int rowType = 2;

	RowClickListener clickListener;

	public QXDWTableAdapter(Context context, JSONArray rows,
			ArrayList headerTitles) {
		super();

		this.context = context;
		this.rows = rows;
		this.headerTitles = headerTitles;

		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getColumnCount() {
		// For example, six titles give five scrolling columns, 0 to 4, plus the frozen column.
		return headerTitles != null ? headerTitles.size() - 1 : 0;
	}

	@Override
	public int getRowCount() {
		return rows != null ? rows.length() : 0;
	}

	private String getCellText(int row, int column) {
		String value = "";
		// Rows outside the array produce empty text instead of a null row object.
		if (row >= rows.length() || row < 0)
			return value;

		JSONObject rowData = rows.optJSONObject(row);
		// Column -1 shows forceid and columns 0 to 4 show name, location, strength, property and
		// personincharge. Any other column falls through to empty text.
		switch (column) {
		case -1:
			value = rowData.optString("forceid", "");
			break;
		case 0:
			value = rowData.optString("name", "");
			break;
		case 1:
			value = rowData.optString("location", "");
			break;
		case 2: // 现有人数
			value = rowData.optString("strength", "");
			break;
		case 3: // 现有资产总值
			value = rowData.optString("property", "");
			break;
		case 4: // 负责人
			value = rowData.optString("personincharge", "");
			break;
		}
		return value;
	}

	@Override
	public int getWidth(int column) {
		// The frozen column is 100dp wide, columns 2 to 5 are 120dp and the rest 80dp, each
		// resolved to pixels on every call.
		if (column == -1)
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_100dp);
		else if ((2 <= column) && (column <= 5))
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_120dp);
		else
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_80dp);
	}

	@Override
	public int getHeight(int row) {
		// The header row is 45dp high and data rows are 35dp.
		if (row == -1)
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_45dp);
		else
			return context.getResources().getDimensionPixelSize(
					R.dimen.item_table_35dp);
	}

	@Override
	public int getItemViewType(int row, int column) {
		// Row -1 is always a header, including the corner cell (-1, -1). In data rows, column -1
		// is the first-column type and columns 0 and up are the cell type; other negative indexes
		// fall back to the header type.
		if (row == -1) {
			return headerType;
		} else {
			if (row == -1 || column != -1) {
				// 单元格内容
				if (row >= 0 && column >= 0) {
					return rowType;
				}
			} else {
				// 第一列
				return firstColumnType;
			}
			return headerType;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public void setRowClickListener(RowClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public View getView(final int row, final int column, View convertView,
			ViewGroup parent) {
		final int itemViewType = getItemViewType(row, column);

		switch (itemViewType) {
		case headerType:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_table_header,
						parent, false);
			}
			((TextView) convertView.findViewById(R.id.tvValue))
					.setText((column + 1) < headerTitles.size() ? (String) headerTitles
							.get(column + 1) : "");
			break;
		case rowType:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_table_row, parent,
						false);
			}
			((TextView) convertView.findViewById(R.id.tvValue))
					.setText(getCellText(row, column));
			convertView.setBackgroundResource(R.drawable.table_row_change);
			break;
		case firstColumnType:
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_table_frist_column, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tvValue))
					.setText(getCellText(row, column));
			convertView.setBackgroundResource(R.drawable.table_row_change);
			break;
		default:
			return null;
		}

		// A new listener is set on every getView call, which replaces the old one on a recycled
		// view so the row and type it captures stay current.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Header taps are ignored, and taps made before setRowClickListener is called are
				// dropped.
				if (itemViewType != headerType) {
					JSONObject rowData = rows.optJSONObject(row);
					if (clickListener != null) {
						clickListener.onRowClick(rowData);
					}
				}
			}
		});
		return convertView;
	}
}
