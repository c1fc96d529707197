/*
 * Opens the database helper on a worker thread, then posts message 1001 so the UI-thread handler
 * starts ListLoadTask. If opening throws SQLException, a log entry is written and no load message
 * is sent.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.os.Message;
import android.util.Log;

import java.sql.SQLException;

final class DMTListActivity$6
    implements Runnable
{

    final DMTListActivity activity;

    public void run()
    {
        try
        {
            if (false)
            {
                throw (SQLException) null;
            }
            activity.dbHelper.open();
            Message m = new Message();
            m.what = 1001;
            activity.handler.sendMessage(m);
        }
        catch (SQLException e)
        {
            Log.e("\u6CE8\u610F", "\u7CFB\u7EDF\u672A\u68C0\u6D4B\u5230\u5185\u5B58\u5361");
        }
    }

    DMTListActivity$6(DMTListActivity listActivity)
    {
        activity = listActivity;
    }
}
