/*
 * Shows upload records, stored as maps of strings, as list rows with a progress bar and delete and
 * upload buttons. items holds the rows currently shown. originalItems is a snapshot taken at
 * construction that ListFilter searches and writes its results back from. Taps on a row's buttons
 * go to the delete and upload listeners, which may be set at any time because they are read when
 * the click happens.
 */
package net.synero.shzh.dmt;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;

public final class UploadListAdapter extends BaseAdapter {
	protected Filter filter;
	OnItemDeleteListener deleteListener;
	OnItemUploadListener uploadListener;
	private Context context;
	ArrayList items;
	ArrayList originalItems;

	public UploadListAdapter(Context c, ArrayList list) {
		this.context = c;
		this.items = list;
		// ArrayList.clone is shallow, so both lists share the same row maps, and remove() can find
		// a row in either list.
		this.originalItems = ((ArrayList) list.clone());
	}

	public final Filter getFilter() {
		// Returns the filter field when it is set, otherwise a new ListFilter on each call.
		return this.filter == null ? new ListFilter(this) : this.filter;
	}

	/** Drops a deleted record from the rows shown and from the snapshot that the filter searches. */
	public final void remove(Object item) {
		this.items.remove(item);
		this.originalItems.remove(item);
		notifyDataSetChanged();
	}

	public final void setDeleteListener(OnItemDeleteListener paramDeleteListener) {
		this.deleteListener = paramDeleteListener;
	}

	public final void setUploadListener(OnItemUploadListener paramDeleteListener) {
		this.uploadListener = paramDeleteListener;
	}

	public final int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public final Object getItem(int paramInt) {
		return this.items.get(paramInt);
	}

	public final long getItemId(int paramInt) {
		// The row position serves as the id.
		return paramInt;
	}

	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		
		// Each call inflates a new row view and holder, and does not reuse paramView.
		final ViewHolder holder = new ViewHolder(this);
		View localView = View.inflate(this.context, R.layout.media_upload_lv_item,null);
		holder.thumbnail = ((ImageView) localView
				.findViewById(R.id.img_pic));
		holder.messageText = ((TextView) localView.findViewById(R.id.tv_msg));
		holder.progressBar = ((ProgressBar) localView
				.findViewById(R.id.prb_progress));
		holder.stateText = ((TextView) localView.findViewById(R.id.tv_state));
		holder.deleteButton = ((TextView) localView.findViewById(R.id.tv_delete));
		holder.uploadButton = ((TextView) localView.findViewById(R.id.tv_upload));
		holder.dateText = ((TextView) localView.findViewById(R.id.tv_date));
		holder.userNameText = ((TextView) localView.findViewById(R.id.tv_userName));
		holder.messageLayout = ((LinearLayout) localView
				.findViewById(R.id.lly_msg));
		holder.operaLayout = ((LinearLayout) localView
				.findViewById(R.id.lly_opera));
		
		localView.setTag(holder);
		final HashMap localHashMap = (HashMap) this.items.get(paramInt);
		// The counts are stored as strings and parsed here; for example, "2" of "5" shows "2 / 5"
		// and a bar at 2 out of 5.
		int i = Integer.parseInt((String) localHashMap.get("uploadTotalCount"));
		int j = Integer.parseInt((String) localHashMap.get("hasUploadSuccessCount"));
		holder.uploadKeyId = ((String) localHashMap.get("uploadKeyId"));
		String str1 = (String) localHashMap.get("userName");
		String str2 = (String) localHashMap.get("time");
		String str3 = (String) localHashMap.get("title");
		holder.progressBar.setMax(i);
		holder.progressBar.setProgress(j);
		holder.messageText.setText(str3);
		holder.stateText.setText(j + " / " + i);
		holder.userNameText.setText(str1);
		holder.dateText.setText(str2);
		// When the uploaded count reaches the total, as in 3 of 3, the row hides its upload
		// button, progress bar and state text, and shows the user name and date.
		if (j >= i) {
			Log.e("Finish!", "hasUploadCount>=totalCount" + j + " " + i);
			holder.uploadButton.setVisibility(View.GONE);
			holder.finished = true;
			holder.progressBar.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.GONE);
			holder.operaLayout.setVisibility(View.INVISIBLE);
			holder.userNameText.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
		}
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View paramView) {
					// The listener is read at click time, so one set after this row was built
					// still receives the tap.
					if (UploadListAdapter.this.deleteListener != null) {
						UploadListAdapter.this.deleteListener.onItemDelete(
								holder.uploadKeyId, localHashMap);
					}
				}
			});
		
			holder.uploadButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View paramView) {
					if (UploadListAdapter.this.uploadListener != null) {
						UploadListAdapter.this.uploadListener.onItemUpload(holder.uploadKeyId);
					}
				}
			});

		return localView;
	}
}
