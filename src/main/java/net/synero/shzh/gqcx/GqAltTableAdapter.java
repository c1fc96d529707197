/*
 * Feeds a fixed-header table view from a JSONArray of row objects, where row -1 is the header row
 * and column -1 the frozen first column. Header captions come from the headers list shifted by
 * one, so headers[0] sits over the first column, and body cells read one JSON field per column.
 * getItemViewType sorts each cell into header, first-column or body, and getView inflates or
 * reuses the matching layout and fills it. getView then attaches a click handler that hands the
 * whole row object to the listener set through setRowClickListener.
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

public final class GqAltTableAdapter extends BaseTableAdapter {
    private Context  context;

    private LayoutInflater inflater;
    /**
     * Captions for every column including the frozen one; the constructor always overwrites this
     * empty default.
     */
    private ArrayList<String> headers = new ArrayList<String>();

    JSONArray rows;

    AltRowClickListener listener;

    private final int typeHeader = 0;

    private final int typeFirstColumn = 1;

    private final int typeRow = 2;

    /**
     * The click handlers read this field only when a click happens, so a listener set after cells
     * are drawn still receives clicks.
     */
    public void setRowClickListener(AltRowClickListener listener) {
        this.listener = listener;
    }

    public GqAltTableAdapter(Context context, JSONArray rows, ArrayList<String> headers) {
        this.context = context;
        this.rows = rows;
        this.headers = headers;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getColumnCount() {
        // One caption belongs to the frozen first column, so three headers yield two scrollable
        // columns, 0 and 1.
        return headers != null ? headers.size() - 1 : 0;
    }

    @Override
    public int getHeight(int arg0) {
        // Row -1 is the header row, which gets its own height; all data rows share a second
        // height.
        if (arg0 == -1) {
            return context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.gq_fhd_height);
    }

    @Override
    public int getItemViewType(int row, int column) {
        int itemViewType = typeHeader;
        // Any cell in row -1, the corner at column -1 included, is a header; column -1 of a data
        // row is a first-column cell; a cell with both indices non-negative is a body cell.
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
     * Maps column -1 to ENNM, 0 to SABNTP and 1 to SAWLLN; any other column, a row outside
     * 0..length-1 or a missing field yields an empty string.
     */
    private String getCellText(int row, int column) {
        String value = "";
        int dataSize = rows.length();
        if (row < dataSize && row >= 0) {
            JSONObject jo = rows.optJSONObject(row);
            switch (column) {
                case -1:
                    value = jo.optString("ENNM", "");
                    break;
                case 0:
                    value = jo.optString("SABNTP", "");
                    break;
                case 1:
                    value = jo.optString("SAWLLN", "");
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
                // Column c shows headers[c + 1], so the corner at column -1 takes headers[0]; an
                // index past the end of the list gives a blank caption.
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
        // A new handler is attached on every bind, so a recycled view reports its current row
        // rather than the row it was created for; header cells get a handler that ignores clicks.
        views.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemViewType != typeHeader) {
                    // Every non-header cell in a row reports the same row object, so the listener
                    // cannot tell which column was tapped.
                    JSONObject data = rows.optJSONObject(row);
                    if (listener != null) {
                        listener.onRowClick(data);
                    }
                }
            }
        });

        return views;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the three distinct values getItemViewType can return, which the table's view
        // recycling relies on.
        return 3;
    }

    @Override
    public int getWidth(int column) {
        // Every column, the frozen one included, uses the same width.
        return context.getResources().getDimensionPixelSize(R.dimen.gq_xly);
    }
}
