/*
 * Fills a fixed-header table widget from a JSONArray of row objects and a list of header strings.
 * Row -1 is the header row and column -1 is the frozen first column. The widget sizes the grid
 * with getRowCount and getColumnCount, then picks one of three layouts with getItemViewType. It
 * then calls getView, which fills a new or recycled cell with text from getCellText. Clicking any
 * non-header cell passes that row's JSONObject to the listener set through setListener.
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

public final class RiverTableAdapter extends BaseTableAdapter
{
  JSONArray data;
  /**
   * Header labels: index 0 labels the frozen column and index c + 1 labels data column c.
   */
  private ArrayList headers = new ArrayList();
  private LayoutInflater inflater;
  private Context context;
  private final int headerType = 0, firstColumnType = 1, rowType = 2;
  public RiverTableAdapter(Context context, JSONArray data, ArrayList headers)
  {
    this.context = context;
    this.data = data;
    this.headers = headers;
    this.inflater = LayoutInflater.from(this.context);
  }

  /**
   * The frozen column takes one header, so three headers give data columns 0 and 1, the ones
   * getCellText fills.
   */
  public final int getColumnCount() {
    if (this.headers != null)
      return -1 + this.headers.size();
    return 0;
  }

  public final int getHeight(int row) {
    if (row == -1)
      return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp);
    return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_35dp);
  }

  /**
   * Row -1 is checked first, so the corner (-1, -1) is drawn as a header; data rows give 1 in
   * column -1 and 2 elsewhere.
   */
  public final int getItemViewType(int row, int column) {
    if (row == -1)
      return 0;
    if ((row != -1) && (column == -1))
      return 1;
    if ((row >= 0) && (column >= 0))
      return 2;
    return 0;
  }

  public final int getRowCount() {
    if (this.data != null)
      return this.data.length();
    return 0;
  }

  /**
   * The cases depend on the type constants matching getItemViewType's values, and a recycled
   * convertView belongs to the same type.
   */
  public final View getView(final int row, final int column, View convertView, ViewGroup parent) {
    final int viewType = getItemViewType(row, column);
    switch (viewType) {
    // The corner shows headers[0] and column 0 shows headers[1]; an index past the list gives an
    // empty label.
    case headerType:
      if (convertView == null)
        convertView = this.inflater.inflate(R.layout.item_table_header, parent, false);
      ((TextView)convertView.findViewById(R.id.tvValue)).setText(column + 1 < this.headers.size() ? (String)this.headers.get(column + 1) : "");
      break;
    case firstColumnType:
      if (convertView == null)
        convertView = this.inflater.inflate(R.layout.item_table_frist_column, parent, false);
      ((TextView)convertView.findViewById(R.id.tvValue)).setText(getCellText(row, column));
      convertView.setBackgroundResource(R.drawable.table_row_change);
      break;
      case rowType:
      if (convertView == null)
        convertView = this.inflater.inflate(R.layout.item_table_row, parent, false);
      ((TextView)convertView.findViewById(R.id.tvValue)).setText(getCellText(row, column));
      convertView.setBackgroundResource(R.drawable.table_row_change);
      break;
    }
    // Rebinding sets a fresh handler so recycled views report their current row. The listener is
    // read at click time, and header clicks do nothing.
    convertView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (viewType == 0)
          return;
        JSONObject item = RiverTableAdapter.this.data.optJSONObject(row);
        if (RiverTableAdapter.this.listener != null)
          RiverTableAdapter.this.listener.onRowClick(item);
      }
    });
    return convertView;
  }

  public final int getViewTypeCount() {
    return 3;
  }

  public final int getWidth(int column) {
    // All columns, the frozen one included, share one width.
    return this.context.getResources().getDimensionPixelSize(R.dimen.gq_xly);
  }

  /**
   * Columns -1, 0 and 1 map to CANM, RIVER and CAAREA. Rows outside 0 to length - 1, other columns
   * and absent keys give an empty string.
   */
  private String getCellText(int row, int column) {
    String text = "";
    if ((row < this.data.length()) && (row >= 0)) {
      JSONObject item = this.data.optJSONObject(row);
      switch (column) {
      case -1:
        text = item.optString("CANM", "");
        break;
      case 0:
        text = item.optString("RIVER", "");
        break;
      case 1:
        text = item.optString("CAAREA", "");
        break;
        }
    }

    return text;
  }

  RiverClickListener listener;

  /**
   * Replaces any earlier listener; null turns row clicks off.
   */
  public void setListener(RiverClickListener listener)
  {
    this.listener = listener;
  }
}
