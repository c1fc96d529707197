/*
 * List adapter that renders each object of a JSON array as one table row by copying its fields
 * into the row's text views. Each newly inflated row is registered with the TableList as a scroll
 * listener, so the list can pass its scrolling on to the row. Each row also stores its ADCD and
 * ADNM values as view tags, which ZXYQActivity.onItemClick reads when a row is tapped.
 */
package net.synero.shzh.zxyq;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.exview.hvlist.Scrollable;
import net.synero.exview.hvlist.TableHeader;
import net.synero.exview.hvlist.TableList;
import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZxyqAdapter extends BaseAdapter {

	public ZxyqAdapter(Context context, JSONArray items, TableList tableList,
			boolean underlineName) {
		this.context = context;
		this.items = items;
		this.tableList = tableList;
		this.underlineName = underlineName;
		// -1 is MATCH_PARENT for both width and height; these params are applied to every inflated
		// row.
		itemParams = new AbsListView.LayoutParams(-1, -1);
	}

	@Override
	public final int getCount() {

		// A null array counts as empty, so the list shows no rows.
		return items == null ? 0 : items.length();
	}

	@Override
	public final Object getItem(int position) {

		return items.optJSONObject(position);
	}

	@Override
	public final long getItemId(int position) {

		// Every row has id 0; clicks are resolved through view tags, not ids.
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TableHeader tableHeader;
		// Only fresh inflations are added as scroll listeners. A recycled convertView was
		// registered when it was first built, so it is not added twice.
		if (convertView == null) {
			synchronized (context) {
				convertView = View.inflate(context, R.layout.zxyq_item, null);
				convertView.setLayoutParams(itemParams);
				tableHeader = (TableHeader) convertView;
				tableList.addScrollListener((Scrollable) tableHeader);
			}
		}

		TextView tvadnm = (TextView) convertView.findViewById(R.id.tvadnm);
		TextView tvStcds = (TextView) convertView.findViewById(R.id.tvStcds);
		TextView tvYnums = (TextView) convertView.findViewById(R.id.tvYnums);
		TextView tvYavgdrp = (TextView) convertView
				.findViewById(R.id.tvYavgdrp);
		TextView tvYmaxdrp = (TextView) convertView
				.findViewById(R.id.tvYmaxdrp);
		TextView tvYchao = (TextView) convertView.findViewById(R.id.tvYchao);
		TextView tvTnums = (TextView) convertView.findViewById(R.id.tvTnums);
		TextView tvTavgdrp = (TextView) convertView
				.findViewById(R.id.tvTavgdrp);
		TextView tvTmaxdrp = (TextView) convertView
				.findViewById(R.id.tvTmaxdrp);
		TextView tvTchao = (TextView) convertView.findViewById(R.id.tvTchao);

		JSONObject item = (JSONObject) getItem(position);
		String name = item.optString("ADNM", "");
		// underlineName receives the activity's hasChild flag: tappable names are underlined,
		// otherwise the name is plain opaque black text.
		if (underlineName)
			tvadnm.setText(Html.fromHtml(String.format("<u>%s</u>",
					new Object[] { name })));
		else {
			tvadnm.setText(name);
			tvadnm.setTextColor(0xff000000);
		}

		// Missing string fields show as empty text. The four DRP fields are formatted through
		// JsonUtils with the pattern "#0.0".
		tvStcds.setText(item.optString("STCDS", ""));
		tvYnums.setText(item.optString("YNUMS", ""));
		tvYavgdrp.setText(JsonUtils.getFormattedDouble(item, "YAVGDRP", "#0.0"));
		tvYmaxdrp.setText(JsonUtils.getFormattedDouble(item, "YMAXDRP", "#0.0"));
		tvYchao.setText(item.optString("YCHAONUM", ""));
		tvTnums.setText(item.optString("TNUMS", ""));
		tvTavgdrp.setText(JsonUtils.getFormattedDouble(item, "TAVGDRP", "#0.0"));
		tvTmaxdrp.setText(JsonUtils.getFormattedDouble(item, "TMAXDRP", "#0.0"));
		tvTchao.setText(item.optString("TCHAONUM", ""));

		// Tags are rewritten on every call because a recycled view still holds the previous row's
		// values.
		convertView.setTag(R.id.value, item.optString("ADCD", ""));
		convertView.setTag(R.id.name, name);

		// Even and odd positions alternate two backgrounds, for example 0 and 2 get
		// table_row_change2 and 1 gets table_row_change3. The background is set on every call so
		// that recycled rows stay correct.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.table_row_change2);
		} else
			convertView.setBackgroundResource(R.drawable.table_row_change3);
		return convertView;
	}

	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams itemParams;
	private TableList tableList;
	private boolean underlineName;
}
