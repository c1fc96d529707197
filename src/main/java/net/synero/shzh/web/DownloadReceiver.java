/*
 * Listens for download-complete broadcasts and opens the file of the one download that WebActivity
 * is tracking. WebActivity registers a new instance in onResume and unregisters it in onPause. The
 * receiver compares each broadcast with the activity's downloadId, queries that entry through the
 * activity's downloadManager, logs its local file name and URI, and hands the file to FileOpener.
 */
package net.synero.shzh.web;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.io.File;

import net.synero.util.FileOpener;

@SuppressLint("NewApi")
final class DownloadReceiver extends BroadcastReceiver{
	
	final WebActivity activity;
	
	private DownloadReceiver(WebActivity activity){
		this.activity = activity;
	}

	DownloadReceiver(WebActivity activity, byte unused){
		this(activity);
	}

	public final void onReceive(Context context, Intent intent) {
		// A broadcast without the extra yields -1, which matches only if downloadId is also -1.
		long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if(activity.downloadId == downId){
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            Cursor cursor = activity.downloadManager.query(query);
            if(cursor.moveToFirst()){
                int fileNameIdx =  cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);  
                int fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String fileName = cursor.getString(fileNameIdx);  
                String fileUri = cursor.getString(fileUriIdx);
                Log.d(activity.tag, fileName+" : "+fileUri);
                FileOpener.openFile(new File(fileName), activity);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
	}

}
