/*
 * Fills a fixed-header table widget from a JSONArray of row objects and a list of header strings.
 * Row -1 is the header row and column -1 is the frozen first column. The widget sizes the grid
 * with getRowCount and getColumnCount, then picks one of three layouts with getItemViewType. It
 * then calls getView, which fills a new or recycled cell with text from getCellText. Clicking any
 * non-header cell passes that row's whole JSONObject to the listener set through setListener.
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

public final class DistrictTableAdapter extends BaseTableAdapter
{
  /**
   * Row objects, read by row index; a click hands the listener the object stored at that index.
   */
  JSONArray data;
  /**
   * Header labels: index 0 labels the frozen first column and index c + 1 labels data column c.
   */
  private ArrayList headers = new ArrayList();
  private LayoutInflater inflater;
  private Context context;
  private final int headerType = 0, firstColumnType = 1, rowType = 2;
  public DistrictTableAdapter(Context context, JSONArray data, ArrayList headers)
  {
    this.context = context;
    this.data = data;
    this.headers = headers;
    this.inflater = LayoutInflater.from(this.context);
  }

  /**
   * One header labels the frozen column, so there is one data column fewer than there are headers;
   * four headers give columns 0 to 2.
   */
  public final int getColumnCount() {
    if (this.headers != null)
      return -1 + this.headers.size();
    return 0;
  }

  public final int getHeight(int row) {
    if (row == -1)
      return this.context.getResources().getDimensionPixelSize(R.dimen.item_table_45dp);
    return this.context.getResources().getDimensionPixelSize(R.dimen.gq_fhd_height);
  }

  /**
   * The row test comes first, so the corner cell (-1, -1) is drawn as a header; data rows give 1
   * in column -1 and 2 elsewhere.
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
   * The cases depend on the three type constants matching the numbers getItemViewType returns. A
   * recycled convertView comes from the same type, so only its text and background need resetting.
   */
  public final View getView(final int row, final int column, View convertView, ViewGroup parent) {
    final int viewType = getItemViewType(row, column);
    switch (viewType) {
    // Header cells show headers[column + 1], so the corner (column -1) shows headers[0] and column
    // 0 shows headers[1]; an index past the list gives an empty label.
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
    // A new click handler is set on every bind, so a recycled view reports the row it now shows.
    // The listener field is read at click time, so a listener set after binding still receives
    // clicks.
    convertView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (viewType == 0)
          return;
        JSONObject item = DistrictTableAdapter.this.data.optJSONObject(row);
        if (DistrictTableAdapter.this.listener != null)
          DistrictTableAdapter.this.listener.onRowClick(item);
      }
    });
    return convertView;
  }

  public final int getViewTypeCount() {
    // Must cover the three values getItemViewType returns: 0, 1 and 2.
    return 3;
  }

  /**
   * Every column, the frozen one included, gets the same width.
   */
  public final int getWidth(int column) {
    return this.context.getResources().getDimensionPixelSize(R.dimen.gq_xly);
  }

  /**
   * Columns -1 to 2 map to DACD, ADNM, POPULATION and HOUSE. Rows outside 0 to length - 1, other
   * columns and absent keys all yield an empty string.
   */
  private String getCellText(int row, int column) {
    String text = "";
    if ((row < this.data.length()) && (row >= 0)) {
      JSONObject item = this.data.optJSONObject(row);
      switch (column) {
      case -1:
        text = item.optString("DACD", "");
        break;
      case 0:
        text = item.optString("ADNM", "");
        break;
      case 1:
        text = item.optString("POPULATION", "");
        break;
      case 2:
        text = item.optString("HOUSE", "");
      }

    }

    return text;
  }

  DistrictClickListener listener;

  /**
   * Replaces any earlier listener; null turns row clicks off.
   */
  public void setListener(DistrictClickListener listener)
  {
    this.listener = listener;
  }
}
