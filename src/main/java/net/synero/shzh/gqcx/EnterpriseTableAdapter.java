/*
 * Fills a fixed-header table widget from a JSONArray of row objects and a list of header strings.
 * Row -1 is the header row and column -1 is the frozen first column. The widget sizes the grid
 * with getRowCount and getColumnCount, then picks one of three layouts with getItemViewType. It
 * then calls getView, which fills a new or recycled cell with text from getCellText. Clicking any
 * non-header cell passes that row's JSONObject to the listener set through setListener. Column
 * widths differ: the two leftmost columns share one width.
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

public final class EnterpriseTableAdapter extends BaseTableAdapter {
    private Context context;
    private LayoutInflater inflater;
    JSONArray data;
    /**
     * Header labels: index 0 labels the frozen column and index c + 1 labels data column c.
     */
    private ArrayList headers = new ArrayList();

    private final int headerType = 0, firstColumnType = 1, rowType = 2;

    public EnterpriseTableAdapter(Context context, JSONArray data, ArrayList headers) {
        this.context = context;
        this.data = data;
        this.headers = headers;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getRowCount() {
        return data != null ? data.length() : 0;
    }

    @Override
    public int getColumnCount() {
        // The frozen column takes one header, so five headers give data columns 0 to 3, the last
        // one getCellText fills.
        return headers != null ? headers.size() - 1 : 0;
    }

    @Override
    public View getView(final int row, int column, View convertView, ViewGroup parent) {
        // Assigned once in each branch so it can be used after the switch.
        final View view;
        final int viewType = getItemViewType(row, column);
        switch (viewType) {
            // The corner (column -1) shows headers[0] and column c shows headers[c + 1]; an index
            // past the list gives an empty label.
            case headerType:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_table_header, parent, false);
                }
                view = convertView;
                ((TextView) view.findViewById(R.id.tvValue)).setText(column + 1 < headers.size() ? (String) headers.get(column + 1) : "");
                break;
            case firstColumnType:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_table_frist_column, parent, false);
                }
                view = convertView;
                ((TextView) view.findViewById(R.id.tvValue)).setText(getCellText(row, column));
                view.setBackgroundResource(R.drawable.table_row_change);
                break;
            // A recycled convertView comes from the same view type, so only its text and
            // background are reset here.
            case rowType:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_table_row, parent, false);
                }
                view = convertView;
                ((TextView) view.findViewById(R.id.tvValue)).setText(getCellText(row, column));
                view.setBackgroundResource(R.drawable.table_row_change);
                break;
            // getItemViewType returns only 0, 1 or 2, so this branch is not reached. It gives view
            // the definite assignment Java requires before use.
            default:
                view = null;
                break;
        }
        // The handler is set again on every bind so a recycled view reports its current row.
        // Header clicks are ignored, and the listener is looked up when the click happens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewType == headerType) return;
                JSONObject item = data.optJSONObject(row);
                if (listener != null) listener.onRowClick(item);
            }
        });
        return view;
    }

    @Override
    public int getHeight(int row) {
        // The header row uses item_table_45dp and every data row uses item_table_35dp.
        return row == -1 ? context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp) : context.getResources().getDimensionPixelSize(R.dimen.item_table_35dp);
    }

    @Override
    public int getWidth(int column) {
        // Columns -1 (ENNMCD) and 0 (ENNM) take gqsz_num, while columns 1 to 3 take gq_other.
        return column > 0 ? context.getResources().getDimensionPixelSize(R.dimen.gq_other) : context.getResources().getDimensionPixelSize(R.dimen.gqsz_num);
    }


    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns.
        return 3;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Row -1 is checked first, so the corner (-1, -1) counts as a header cell.
        if (row == -1) return headerType;
        if (row != -1 && column == -1) return firstColumnType;
        if (row >= 0 && column >= 0) return rowType;
        return 0;
    }

    /**
     * Reads one key per column, -1 to 3. Rows outside 0 to length - 1, other columns and absent
     * keys give an empty string.
     */
    private String getCellText(int row, int column) {
        String ret = "";
        if (row < data.length() && row >= 0) {
            JSONObject obj = data.optJSONObject(row);
            switch (column) {
                case -1:
                    ret = obj.optString("ENNMCD", "");//-1
                    break;
                case 0:
                    ret = obj.optString("ENNM", "");//0
                    break;
                case 1:
                    ret = obj.optString("DSEXGTFL", "");
                    break;
                case 2:
                    ret = obj.optString("GTORNB", "");
                    break;
                case 3:
                    ret = obj.optString("GTORSZ", "");
                    break;
            }
        }
        return ret;
    }


    EnterpriseClickListener listener;

    /**
     * Replaces any earlier listener; null disables row clicks.
     */
    public void setListener(EnterpriseClickListener listener) {
        this.listener = listener;
    }
}
