/*
 * Holds one upload row's views, its upload key and two flags. getView fills a holder and stores it
 * as the row view's tag.
 */
package net.synero.shzh.dmt;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ViewHolder {
	ImageView thumbnail;
	TextView messageText;
	ProgressBar progressBar;
	TextView stateText;
	TextView deleteButton;
	TextView uploadButton;
	TextView dateText;
	TextView userNameText;
	LinearLayout messageLayout;
	LinearLayout operaLayout;
	final UploadListAdapter adapter;

	public String uploadKeyId;
	boolean pending ;
	/**
	 * getView sets this to true when the uploaded count reaches the total.
	 */
	boolean finished ;

	public ViewHolder(UploadListAdapter adapter) {
		this.adapter = adapter;
		this.pending = false;
		this.finished = false;
	}
}
