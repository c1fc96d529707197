/*
 * Feeds a fixed-header table with one row per element of a JSONArray of disaster records. The
 * layout has a header row at index -1, a fixed first column at index -1 showing the adcd field,
 * and data columns for distm, thrpopul, thrprop and thrhouse. The TableFixHeaders widget asks for
 * counts, sizes and view types, then calls getView per cell. getView picks a layout by type and
 * fills its text from the header list or from getCellText. Clicking any non-header cell hands that
 * row's JSONObject to the listener set by setRowClickListener.
 */
package net.synero.shzh.dz.tiantai;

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

public final class DZZHTableAdapter extends BaseTableAdapter {

	private final int TYPE_HEADER = 0;
	private final int TYPE_FIRST_COLUMN = 1;
	private final int TYPE_ROW = 2;

	private LayoutInflater inflater;
	private Context context;
	private ArrayList headers = new ArrayList();

	JSONArray rows;

	/**
	 * headers holds one label per column including the fixed one: index 0 labels column -1 and
	 * index c+1 labels data column c.
	 */
	public DZZHTableAdapter(Context context, JSONArray rows, ArrayList headers) {
		this.context = context;
		this.rows = rows;
		this.headers = headers;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getRowCount() {
		return rows != null ? rows.length() : 0;
	}

	@Override
	public int getColumnCount() {
		// One header entry belongs to the fixed column, so five headers give four data columns; a
		// null list gives none.
		return headers != null ? headers.size() - 1 : 0;
	}

	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {

		final View view;
		int itemViewType = getItemViewType(row, column);
		
		switch (itemViewType) {
		case TYPE_HEADER:
			view = (convertView != null) ? convertView: inflater.inflate(R.layout.item_table_header, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.tvValue);
			// The bounds check leaves a header cell blank when fewer labels than columns were
			// supplied.
			if(column+1 < headers.size()){
				textView.setText((String)headers.get(column+1));
	        }else{
	        	textView.setText("");
	        }
			break;

		case TYPE_FIRST_COLUMN:
			view = (convertView != null) ? convertView: inflater.inflate(R.layout.item_table_frist_column, parent, false);
			((TextView) view.findViewById(R.id.tvValue)).setText(getCellText(row, column));
			view.setBackgroundResource(R.drawable.table_row_change);
			break;

		case TYPE_ROW:
			view = (convertView != null) ? convertView: inflater.inflate(R.layout.item_table_row, parent, false);
			((TextView) view.findViewById(R.id.tvValue)).setText(getCellText(row, column));
			view.setBackgroundResource(R.drawable.table_row_change);
			break;

		default:
			view = null;
		}
        // A new listener is set on every call, reused views included, so a recycled view always
        // reports the row it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemViewType!=TYPE_HEADER){
					//row begin from 0
					JSONObject row2 = rows.optJSONObject(row);
					if(rowClickListener!=null){
						rowClickListener.onRowClick(row2);
					}
				}
			}
		});

		return view;
	}

	@Override
	public int getWidth(int column) {

		if (column == -1) {
			return context.getResources().getDimensionPixelSize(R.dimen.item_table_100dp);
		}

		// Column -1 is 100dp wide, columns 2 to 5 are 120dp, and the rest, such as columns 0 and
		// 1, are 80dp.
		if (2 <= column && column <= 5) {
			return context.getResources().getDimensionPixelSize(R.dimen.item_table_120dp);
		}

		return context.getResources().getDimensionPixelSize(R.dimen.item_table_80dp);
	}

	@Override
	public int getHeight(final int row) {
		return (row == -1) ? context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp) : context.getResources().getDimensionPixelSize(R.dimen.item_table_35dp);
	}

	@Override
	public int getItemViewType(int row, int column) {
		// Row -1 is always a header, even at column -1, so the top-left corner shows
		// headers.get(0).
		return (row == -1) ? TYPE_HEADER :
				(row != -1 && column == -1) ? TYPE_FIRST_COLUMN :
						(row >= 0 && column >= 0) ? TYPE_ROW : TYPE_HEADER;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	private String getCellText(int row, int column) {

		// Out-of-range rows, including the header row -1, give an empty string before the array is
		// touched.
		if (row >= rows.length() || row < 0)
			return "";

		JSONObject data = rows.optJSONObject(row);
		String prop = "";
		// Column 0 maps to distm, 1 to thrpopul, 2 to thrprop and 3 to thrhouse. Any other column
		// shows empty text, and a missing field defaults to empty.
		switch (column) {
		case -1:
			prop = data.optString("adcd", "");
			break;
		case 0:
			prop = data.optString("distm", "");
			break;
		case 1:
			prop = data.optString("thrpopul", "");
			break;
		case 2:
			prop = data.optString("thrprop", "");
			break;
		case 3:
			prop = data.optString("thrhouse", "");
			break;
		default:
			break;
		}
		
		return prop;
	}
	
	private RowClickListener rowClickListener;
	/**
	 * 设置数据回调
	 * @param listener
	 */
	public void setRowClickListener(RowClickListener listener){
		this.rowClickListener = listener;
	}
	
}
