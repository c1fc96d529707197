/*
 * Reads and writes one per-app SQLite table through DatabaseHelper's shared database, and
 * getTableName picks the table from an app code. A nested HashMap value is stored as a row through
 * MediaInfoDao, and the column keeps the id that insert returns; UploadService later uploads
 * entries by these ids. UploadService tracks an upload through setStatus, decrementUncount and
 * deleteRecord, and queryByChecker returns a summary column set for one checker.
 */
package net.synero.shzh.xqcheck.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadTable
{
    protected String table;
    protected Context context;

    public UploadTable(Context context, String table)
    {
        this.table = table;
        this.context = context;
    }

    /**
     * Throws for any code other than the seven listed, null included, and UploadService relies on
     * that exception for unknown codes.
     */
    public static String getTableName(String appCode)
        throws Exception
        {
            Object tableName;
            if("xq_df".equals(appCode))
                tableName = "xq_df_danger_info";
            else
            if("xq_hz".equals(appCode))
                tableName = "xq_hz_danger_info";
            else
            if("xq_hd".equals(appCode))
                tableName = "xq_hd_danger_info";
            else
            if("xq_bz".equals(appCode))
                tableName = "xq_bz_danger_info";
            else
            if("xq_fxwz".equals(appCode))
                tableName = "xq_fxwz_info";
            else
            if("xq_fhpl".equals(appCode))
                tableName = "xq_fhpl_danger_info";
            else
            if("xq_pwk".equals(appCode))
                tableName = "xq_pwk_info";
            else
                throw new Exception("获取缓存信息失败！");
            return ((String) (tableName));
        }

    /**
     * Builds an insert from the map's keys and returns the new row id. Keys become column names
     * verbatim. Each value is bound as a string or written as SQL null; a nested HashMap is
     * instead inserted through MediaInfoDao, and the returned id is bound in its place. For
     * example, {rvnm=A, pic=null} becomes insert into t(rvnm,pic,check_time)
     * values(?,null,'current time').
     */
    public final int insertRecord(HashMap map)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        String columns = "";
        String values = "";
        List<Object> args = new ArrayList<Object>();
        for(Map.Entry entry : (Set<Map.Entry>) map.entrySet())
        {
            // Columns and placeholders are appended in the same loop, so they stay aligned
            // whatever order the HashMap iterates in.
            columns = (new StringBuilder(String.valueOf(columns))).append((String)entry.getKey()).append(",").toString();
            if(entry.getValue() instanceof HashMap)
            {
                MediaInfoDao mediainfodao = new MediaInfoDao(context);
                args.add(String.valueOf(mediainfodao.insert((HashMap)entry.getValue())));
                values = (new StringBuilder(String.valueOf(values))).append("?,").toString();
            } else
            if(entry.getValue() == null)
            {
                values = (new StringBuilder(String.valueOf(values))).append("null,").toString();
            } else
            {
                args.add(String.valueOf(entry.getValue()));
                values = (new StringBuilder(String.valueOf(values))).append("?,").toString();
            }
        }

        // Appending check_time last also means neither list ends with a comma.
        columns = (new StringBuilder(String.valueOf(columns))).append("check_time").toString();
        // Zero-padded year-to-minute text sorts in time order, which queryByChecker's order by
        // check_time depends on.
        values = (new StringBuilder(String.valueOf(values))).append("'").append((new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date())).append("'").toString();
        String sql = String.format("insert into %1$s(%2$s) values(%3$s)", new Object[] {
            table, columns, values
        });
        db.execSQL(sql, args.toArray());
        int rowId = 0;
        // SQLite's last_insert_rowid() gives the latest insert on this connection, repeated on
        // every table row, so only the first row is read.
        Cursor cursor = db.rawQuery(String.format("select last_insert_rowid() from %1$s", new Object[] {
            table
        }), null);
        if(cursor.moveToFirst())
            rowId = cursor.getInt(0);
        cursor.close();
        return rowId;
    }

    /**
     * The status int goes into the SQL text, and the id is bound.
     */
    public final void setStatus(String id, int status)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Object formatArgs[] = new Object[3];
        formatArgs[0] = table;
        formatArgs[1] = (new StringBuilder("statu=")).append(status).toString();
        formatArgs[2] = "_id";
        String sql = String.format("update %1$s set %2$s where %3$s = ?", formatArgs);
        String whereArgs[] = {
            id
        };
        db.execSQL(sql, whereArgs);
    }

    /**
     * Updates the row with the given _id. The map's own _id key is skipped so the key column is
     * never rewritten, and a nested map without _id becomes a new media row whose id the column
     * then holds.
     */
    public final void updateRecord(HashMap map, String id)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        String assignments = "";
        List<Object> args = new ArrayList<Object>();
        for(Map.Entry entry : (Set<Map.Entry>) map.entrySet())
        {
            if("_id".equals(entry.getKey()))
                continue;
            if(entry.getValue() instanceof HashMap)
            {
                MediaInfoDao mediainfodao = new MediaInfoDao(context);
                HashMap value = (HashMap) entry.getValue();
                // existing media rows are updated in place and keep their column value
                if(value.containsKey("_id"))
                {
                    mediainfodao.update(value, (String) value.get("_id"));
                    continue;
                }
                args.add(String.valueOf(mediainfodao.insert(value)));
                assignments = (new StringBuilder(String.valueOf(assignments))).append((String)entry.getKey()).append("=?,").toString();
            } else
            if(entry.getValue() == null)
            {
                assignments = (new StringBuilder(String.valueOf(assignments))).append((String)entry.getKey()).append("=null,").toString();
            } else
            {
                args.add(String.valueOf(entry.getValue()));
                assignments = (new StringBuilder(String.valueOf(assignments))).append((String)entry.getKey()).append("=?,").toString();
            }
        }

        // Every assignment ends with a comma, so the last comma is dropped.
        if(assignments.endsWith(","))
            assignments = assignments.substring(0, assignments.length() - 1);
        String sql = String.format("update %1$s set %2$s where %3$s = ?", new Object[] {
            table, assignments, "_id"
        });
        // The id is added last because its placeholder follows all the assignment placeholders.
        args.add(id);
        db.execSQL(sql, args.toArray());
    }

    /**
     * The caller closes the returned cursor, as uploadItem does in its finally block.
     */
    public final Cursor queryById(String id)
    {
        return DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(String.format("select * from %1$s where %2$s=?", table, "_id"), new String[] {
            id
        });
    }

    /**
     * Returns rows whose checker_js equals checker, newest first. The name column depends on the
     * table: gname for hz and bz, adnm for fxwz, city for fhpl, name for pwk, and rvnm otherwise,
     * which covers df and hd.
     */
    public final Cursor queryByChecker(String checker)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        String nameColumn = "rvnm";
        if("xq_hz_danger_info".equals(table) || "xq_bz_danger_info".equals(table))
        {
            nameColumn = "gname";
        } else
        if("xq_fxwz_info".equals(table))
        {
            nameColumn = "adnm";
        } else
        if("xq_fhpl_danger_info".equals(table))
        {
            nameColumn = "city";
        } else
        if("xq_pwk_info".equals(table))
        {
            nameColumn = "name";
        }
        String sql = String.format("select _id,%1$s,check_time,statu,uncount,allcount,id from %2$s where checker_js=? order by check_time desc", new Object[] {
            nameColumn, table
        });
        return db.rawQuery(sql, new String[] {
            checker
        });
    }

    /**
     * UploadService calls this once the server accepts the record.
     */
    public final void deleteRecord(String id)
    {
        DatabaseHelper.getInstance(context).getWritableDatabase().delete(table, "_id=?", new String[] {
            id
        });
    }

    /**
     * The subtraction happens in SQL without a read first, and UploadService calls this once for
     * each media file it handles.
     */
    public final void decrementUncount(String id)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Object formatArgs[] = new Object[3];
        formatArgs[0] = table;
        formatArgs[1] = "uncount=uncount-1";
        formatArgs[2] = "_id";
        String sql = String.format("update %1$s set %2$s where %3$s = ?", formatArgs);
        String whereArgs[] = {
            id
        };
        db.execSQL(sql, whereArgs);
    }
}
