/*
 * Feeds a fixed-header table from a JSON array of row objects, with a list of ColumnInfo
 * descriptors deciding each header title and how each cell is formatted. Row -1 is treated as the
 * header row and column -1 as the fixed first column, so every column index is shifted by one to
 * reach its descriptor: column -1 uses descriptor 0. getItemViewType sorts cells into three kinds,
 * and getView inflates or reuses the matching layout and fills it from the descriptor title or
 * from formatCell. Widths come from a map given through setColumnWidths, with a default dimension
 * for columns it lacks.
 */
package net.synero.shzh.sqcx.sanya;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.R;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ColumnTableAdapter extends BaseTableAdapter {
    /**
     * Element 0 describes the fixed first column; column c reads element c + 1.
     */
    private List columns;
    /**
     * Pixel widths keyed by column index; columns without an entry fall back to the default width
     * in getWidth.
     */
    private SparseIntArray columnWidths;
    private Context context;
    ColumnClickListener listener;
    private LayoutInflater inflater;
    JSONArray rows;

    public ColumnTableAdapter(Context context, JSONArray rows, List columns) {
        this.columns = new ArrayList();
        this.columnWidths = new SparseIntArray();
        this.context = context;
        this.rows = rows;
        // The caller's list replaces the empty one; a null list makes getColumnCount report zero
        // columns.
        this.columns = columns;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Passing null makes every column use the default width.
     */
    public final void setColumnWidths(SparseIntArray colWidths) {
        this.columnWidths = colWidths;
    }

    /**
     * Builds a body or first-column cell's text from descriptor column + 1 and that descriptor's
     * key in the row object, returning the error text for out-of-range indices or an unknown type.
     */
    private String formatCell(int row, int column) {
        if (row >= rows.length() || row < 0) {
            return "ERROR!!!";
        }
        // Example: with 3 descriptors, column -1 reads descriptor 0 and column 1 reads descriptor
        // 2, while column 2 would need descriptor 3 and is rejected.
        if (column + 1 >= columns.size()) {
            return "ERROR!!!";
        }
        JSONObject current = rows.optJSONObject(row);
        ColumnInfo colInfo = (ColumnInfo) columns.get(column + 1);
        // Type names are matched exactly and case-sensitively: "double", "date" and "String".
        if ("double".equals(colInfo.type)) {
            if (TextUtils.isEmpty(colInfo.format)) {
                // optDouble yields NaN when the key is missing or not numeric, so such cells show
                // "NaN".
                return String.valueOf(current.optDouble(colInfo.key));
            }
            return JsonUtils.getFormattedDouble(current, colInfo.key, colInfo.format);
        } else if ("date".equals(colInfo.type)) {
            if (TextUtils.isEmpty(colInfo.format)) {
                return String.valueOf(current.optDouble(colInfo.key));
            }
            // The stored text is read as yyyy-MM-dd HH:mm and rewritten in the column's own
            // format.
            return DateUtil.convertDateFormat(JsonUtils.getTrimmedString(current, colInfo.key), "yyyy-MM-dd HH:mm", colInfo.format);
        } else if ("String".equals(colInfo.type)) {
            return current.optString(colInfo.key);
        } else {
            return "ERROR!!!";
        }
    }

    @Override
    public final int getColumnCount() {
        // One descriptor belongs to the fixed first column, so 5 descriptors give 4 scrollable
        // columns.
        return this.columns != null ? this.columns.size() - 1 : 0;
    }

    @Override
    public final int getHeight(int row) {
        // The header row is 45dp tall and body rows 40dp.
        if (row == -1) {
            return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp);
        }
        return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_40dp);
    }

    @Override
    public final int getItemViewType(int row, int column) {
        // Example: (-1, -1) and (-1, 3) give 0 (header), (4, -1) gives 1 (first column), (4, 3)
        // gives 2 (body).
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
        // Integer.MAX_VALUE is the absent-key sentinel, so a stored width of 0 is still honoured
        // rather than replaced by the default.
        if (this.columnWidths != null && this.columnWidths.get(column, Integer.MAX_VALUE) != Integer.MAX_VALUE) {
            return this.columnWidths.get(column);
        }
        return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_80dp);
    }

    @Override
    public final View getView(final int row, final int column, View child, ViewGroup parent) {
        View convertView = child;
        final int itemViewType = getItemViewType(row, column);
        switch (itemViewType) {
            case 0:
                // A non-null view passed in is reused as is; only a null one causes inflation of
                // this type's layout.
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_table_header, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.tvValue);
                String str = "";
                // The corner cell at column -1 takes descriptor 0's title; indices past the list
                // leave the header blank.
                if (column + 1 < this.columns.size()) {
                    str = ((ColumnInfo) this.columns.get(column + 1)).title;
                }
                textView.setText(str);
                break;
            case 1:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_table_frist_column, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tvValue)).setText(formatCell(row, column));
                break;
            case 2:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_table_row, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tvValue)).setText(formatCell(row, column));
                break;
            default:
                convertView = null;
                break;
        }
        // Every returned view gets a listener, but header cells are ignored inside it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (itemViewType != 0) {
                    JSONObject current = ColumnTableAdapter.this.rows.optJSONObject(row);
                    if (ColumnTableAdapter.this.listener != null) {
                        ColumnClickListener colClickListener = ColumnTableAdapter.this.listener;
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
