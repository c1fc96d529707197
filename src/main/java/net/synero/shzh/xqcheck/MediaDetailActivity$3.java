package net.synero.shzh.xqcheck;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.HashMap;

import net.synero.util.FileOpener;

/**
 * A tap on a media item: a remote video not yet on the card is downloaded, anything else opens.
 */
final class MediaDetailActivity$3 implements AdapterView.OnItemClickListener {
	final MediaDetailActivity activity;

	MediaDetailActivity$3(MediaDetailActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap item = (HashMap) activity.attachments.get(position);
		String path = (String) item.get("PATH");
		// A download starts only for a video that is missing locally and has a URL. Every other
		// item, images included, is opened from PATH.
		if ("video".equals(item.get("TYPE")) && !new File(path).exists() && item.get("URL") != null) {
			activity.startVideoDownload(item);
		} else {
			FileOpener.openFile(new File(path), activity);
		}
	}
}
