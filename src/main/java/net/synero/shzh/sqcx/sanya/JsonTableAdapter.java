/*
 * Feeds a fixed-header table from a JSON array of row objects using a fixed field layout: column
 * -1 shows STNM, and columns 0 to 6 show Z, KR, WRZ, WRKR, NORMZ, NORMKR and COMMON. Header titles
 * come from a string list shifted by one, so column -1 uses title 0. getItemViewType sorts cells
 * into header, first-column and body kinds, and getView fills them through getCellText. Non-header
 * cells get a highlight background when their row's Z reaches its WRZ. A click on a non-header
 * cell hands that row's JSON object to the RowClickListener set through setRowClickListener.
 */
package net.synero.shzh.sqcx.sanya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonTableAdapter extends BaseTableAdapter {
    /**
     * Index 0 is the first column's title and column c uses index c + 1, so the list holds one
     * more entry than there are scrollable columns.
     */
    private ArrayList headers;
    JSONArray rows;
    /**
     * These values mirror what getItemViewType returns and what getView switches on.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_FIRST_COLUMN = 1;
    private final int VIEW_TYPE_ROW = 2;
    private Context context;
    private LayoutInflater inflater;
    RowClickListener listener;

    public JsonTableAdapter(Context context, JSONArray rows, ArrayList headers) {
        this.headers = new ArrayList();
        this.context = context;
        this.rows = rows;
        this.headers = headers;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Maps a column index to one fixed field of the row; out-of-range rows and columns outside -1
     * to 6 give an empty string.
     */
    private String getCellText(int row, int column) {
        String str = "";
        if (row >= rows.length() || row < 0) {
            return str;
        }
        JSONObject item = rows.optJSONObject(row);
        switch (column) {
            case -1:
                return item.optString("STNM");
            case 0:
                // Z-suffixed fields are formatted with the pattern #0.00 and KR-suffixed fields
                // with #0.0.
                return JsonUtils.getFormattedDouble(item, "Z", "#0.00");
            case 1:
                return JsonUtils.getFormattedDouble(item, "KR", "#0.0");
            case 2:
                return JsonUtils.getFormattedDouble(item, "WRZ", "#0.00");
            case 3:
                return JsonUtils.getFormattedDouble(item, "WRKR", "#0.0");
            case 4:
                return JsonUtils.getFormattedDouble(item, "NORMZ", "#0.00");
            case 5:
                return JsonUtils.getFormattedDouble(item, "NORMKR", "#0.0");
            case 6:
                // COMMON is shown as its raw string, with no number formatting.
                return item.optString("COMMON");
            default:
                return str;
        }
    }

    // True when both Z and WRZ are present and Z is at or above WRZ
    private boolean isRowHighlighted(int row) {
        if (row >= rows.length() || row < 0) {
            return false;
        }
        JSONObject current = rows.optJSONObject(row);
        // Double.MAX_VALUE is the default for a missing or non-numeric value and serves as the
        // "absent" marker, so a stored value of exactly MAX_VALUE also counts as absent.
        double z = current.optDouble("Z", Double.MAX_VALUE);
        double wrz = current.optDouble("WRZ", Double.MAX_VALUE);
        // Example: Z 12.5 with WRZ 12.0 highlights, Z 11.9 with WRZ 12.0 does not, and a row
        // lacking WRZ never does.
        if (z == Double.MAX_VALUE || wrz == Double.MAX_VALUE || z < wrz) {
            return false;
        }
        return true;
    }

    /**
     * Passing null turns off click callbacks, since onClick checks for null before calling.
     */
    public final void setRowClickListener(RowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getColumnCount() {
        // One header title belongs to the fixed first column, so 8 titles give 7 scrollable
        // columns.
        return this.headers != null ? this.headers.size() - 1 : 0;
    }

    @Override
    public final int getHeight(int row) {
        // The header row is 45dp tall and body rows 35dp.
        if (row == -1) {
            return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp);
        }
        return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_35dp);
    }

    @Override
    public final int getItemViewType(int row, int column) {
        // Example: (-1, 2) gives 0 (header), (3, -1) gives 1 (first column), (3, 2) gives 2
        // (body).
        int type = 0;
        if (row == -1) {
            return 0;
        }
        if (row != -1 && column == -1) {
            type = 1;
        }
        if (row < 0 || column < 0) {
            return type;
        }
        return 2;
    }

    @Override
    public final int getRowCount() {
        return this.rows != null ? this.rows.length() : 0;
    }

    @Override
    public final int getWidth(int column) {
        // The first column is 100dp, columns 2 to 5 (WRZ, WRKR, NORMZ, NORMKR) are 120dp, and the
        // rest are 80dp.
        if (column == -1) {
            return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_100dp);
        }
        if (2 <= column && column <= 5) {
            return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_120dp);
        }
        return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_80dp);
    }

    @Override
    public final View getView(final int row, final int column, View child, ViewGroup parent) {
        View convertView = child;
        final int itemViewType = getItemViewType(row, column);
        switch (itemViewType) {
            case 0:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_table_header, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.tvValue);
                String str = "";
                // The corner cell at column -1 gets title 0; indices past the list leave the
                // header blank.
                if (column + 1 < this.headers.size()) {
                    str = (String) this.headers.get(column + 1);
                }
                textView.setText(str);
                break;
            case 1:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_table_frist_column, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tvValue)).setText(getCellText(row, column));
                // The background is set on every bind, so a reused view never keeps the previous
                // row's highlight state.
                convertView.setBackgroundResource(isRowHighlighted(row) ? R.drawable.table_row_wrz_change : R.drawable.table_row_change);
                break;
            case 2:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_table_row, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tvValue)).setText(getCellText(row, column));
                convertView.setBackgroundResource(isRowHighlighted(row) ? R.drawable.table_row_wrz_change : R.drawable.table_row_change);
                break;
            default:
                convertView = null;
                break;
        }
        // Header clicks are ignored; first-column and body cells both report their whole row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (itemViewType != 0) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // listener then receives null.
                    JSONObject current = JsonTableAdapter.this.rows.optJSONObject(row);
                    if (JsonTableAdapter.this.listener != null) {
                        JsonTableAdapter.this.listener.onRowClick(current);
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        // Matches the three values 0, 1 and 2 that getItemViewType returns.
        return 3;
    }
}
