/*
 * Drives a fixed-header table from a JSONArray of row objects, with row -1 as the header row and
 * column -1 as the frozen first column. Captions come from the headers list offset by one; the
 * frozen column shows DKNM and body column 0 shows BNSCLN. getItemViewType classifies each cell,
 * and getView inflates or reuses the matching layout and fills it. Every non-header cell forwards
 * its whole row object to the RowClickListener2 set through setRowClickListener.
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

public final class GqTableAdapter extends BaseTableAdapter {
    private Context  context;

    private LayoutInflater inflater;
    /**
     * Always overwritten by the constructor; headers[0] captions the frozen column and the rest
     * caption body columns in order.
     */
    private ArrayList<String> headers = new ArrayList<String>();

    JSONArray rows;

    RowClickListener2 rowClickListener;

    private final int typeHeader = 0;

    private final int typeFirstColumn = 1;

    private final int typeRow = 2;

    public GqTableAdapter(Context context, JSONArray rows, ArrayList<String> headers) {
        this.context = context;
        this.rows = rows;
        this.headers = headers;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * The handler reads this field when a click happens, so it can be set or replaced after cells
     * are drawn.
     */
    public void setRowClickListener(RowClickListener2 rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    @Override
    public int getColumnCount() {
        // Subtracts the frozen column's caption: headers [A, B] give one body column, 0, captioned
        // B.
        return headers != null ? headers.size() - 1 : 0;
    }

    @Override
    public int getHeight(int arg0) {
        // The header row (-1) has its own height; data rows share a second height.
        if (arg0 == -1) {
            return context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.gq_fhd_height);
    }

    @Override
    public int getItemViewType(int row, int column) {
        int itemViewType = typeHeader;
        // Row -1 is always a header, the corner included; in data rows, column -1 is a
        // first-column cell and non-negative columns are body cells.
        if (row == -1) {
            if (column == -1) {
                // 左上角
                itemViewType = typeHeader;
            } else {
                // 第一排
                itemViewType = typeHeader;
            }
        } else {
            if (row != -1 && column == -1) {
                // 每一行的第1个
                itemViewType = typeFirstColumn;
            } else if (row >= 0 && column >= 0) {
                itemViewType = typeRow;
            }
        }
        return itemViewType;
    }

    @Override
    public int getRowCount() {
        return rows != null ? rows.length() : 0;
    }

    /**
     * Only columns -1 (DKNM) and 0 (BNSCLN) carry data; other columns, rows outside 0..length-1
     * and missing fields all yield an empty string.
     */
    private String getCellText(int row, int column) {
        String value = "";
        int dataSize = rows.length();
        if (row < dataSize && row >= 0) {
            JSONObject jo = rows.optJSONObject(row);
            switch (column) {
                case -1:
                    value = jo.optString("DKNM", "");
                    break;
                case 0:
                    value = jo.optString("BNSCLN", "");
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View views = null;
        final int itemViewType = getItemViewType(row, column);

        switch (itemViewType) {

            case typeHeader:
                View vHeader = convertView;
                if (vHeader == null) {
                    vHeader = inflater.inflate(R.layout.item_table_header, parent, false);
                }

                TextView textHeader = (TextView) vHeader.findViewById(R.id.tvValue);
                // Column c is captioned headers[c + 1]; the corner at column -1 takes headers[0],
                // and an index past the end of the list leaves the caption blank.
                String s = (column + 1) < headers.size() ? headers.get(column + 1) : "";
                textHeader.setText(s);
                views = vHeader;
                break;

            case typeFirstColumn:
                View vFirstColumn = convertView;
                if (vFirstColumn == null) {
                    vFirstColumn = inflater.inflate(R.layout.item_table_frist_column, parent, false);
                }

                TextView textFirstColumn = (TextView) vFirstColumn.findViewById(R.id.tvValue);
                textFirstColumn.setText(getCellText(row, column));
                vFirstColumn.setBackgroundResource(R.drawable.table_row_change);
                views = vFirstColumn;
                break;

            case typeRow:
                View vRow = convertView;
                if (vRow == null) {
                    vRow = inflater.inflate(R.layout.item_table_row, parent, false);
                }

                TextView textRow = (TextView) vRow.findViewById(R.id.tvValue);
                textRow.setText(getCellText(row, column));
                vRow.setBackgroundResource(R.drawable.table_row_change);
                views = vRow;
                break;
        }
        // Attached anew on every bind so recycled views report their current row; header cells
        // receive a handler that does nothing.
        views.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemViewType != typeHeader) {
                    // Any tapped body or first-column cell reports the same row object, with no
                    // column information.
                    JSONObject data = rows.optJSONObject(row);
                    if (rowClickListener != null) {
                        rowClickListener.onRowClick(data);
                    }
                }
            }
        });

        return views;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of distinct values getItemViewType can return, which view recycling
        // relies on.
        return 3;
    }

    @Override
    public int getWidth(int column) {
        // The frozen first column uses its own width; all body columns share a second width.
        if (column == -1) {
            return context.getResources().getDimensionPixelSize(R.dimen.gq_fhd);
        } else {
            return context.getResources().getDimensionPixelSize(R.dimen.gq_xly);
        }
    }
}
