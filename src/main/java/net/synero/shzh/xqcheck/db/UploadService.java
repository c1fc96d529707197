/*
 * Android service that uploads locally stored records to a server, one at a time. onStart queues
 * record maps sent with opertype 2001 and starts an UploadQueueThread, and handles cancel requests
 * sent with 2002. uploadItem takes one map and passes each media column through uploadRecord,
 * which posts the files as multipart and then the media entry as a form. It then puts the returned
 * server ids into the record and posts the record. The shared cancelled flag and progressListener
 * let a request stop mid-write, and each state change is written to the record's statu column and
 * broadcast for UploadReceiver.
 */
package net.synero.shzh.xqcheck.db;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.FilePart;
import net.synero.util.HttpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UploadService extends Service
{
    /**
     * Queue of record maps. onStart's cancel branch treats index 0 as the record in progress, and
     * uploadItem removes a map when it finishes, whatever the outcome.
     */
    ArrayList pendingMedia = new ArrayList();
    private UploadQueueThread uploadThread;

    private String mediaDir = "";
    /**
     * uploadRecord assigns this listener before it calls postMultipart, which hands it to the
     * entity, so that order must be kept.
     */
    private ProgressListener progressListener;
    /**
     * Per-app-code lists of the columns whose values are media ids to upload. onCreate fills them
     * and uploadItem checks them.
     */
    ArrayList bzColumns = new ArrayList();
    ArrayList dfColumns = new ArrayList();
    ArrayList fhplColumns = new ArrayList();
    ArrayList hdColumns = new ArrayList();
    ArrayList hzColumns = new ArrayList();
    ArrayList fxwzColumns = new ArrayList();
    ArrayList pwkColumns = new ArrayList();
    /**
     * Set by a cancel request for the queue head. It is polled between steps and by the progress
     * listener during writes, and uploadItem's finally block resets it.
     */
    boolean cancelled = false;
    /**
     * Divisor for the progress fraction. postMultipart resets it to 1 and then sets it from the
     * entity's content length.
     */
    long totalBytes = 1;
    long lastReportedBytes = 0;

    /**
     * Returns null for SQL NULL and for the literal text "null", and the trimmed string otherwise.
     * uploadItem relies on null to skip a column.
     */
    static String getColumnString(Cursor cursor, int i)
    {
        return cursor.isNull(i) || "null".equals(cursor.getString(i)) ? null : cursor.getString(i).trim();
    }

    /**
     * Uploads the media entry mediaId and returns its server id, or null if no such row exists. It
     * reads the media row by column position: 1 is the message, 2 the semicolon-separated file
     * names, 4 the server id, 5 the count of files still to upload and 6 the synced flag. Pending
     * files go one by one to uploadMediaUrl, the entry then goes to uploadDataUrl, and the row is
     * marked synced with the returned id.
     */
    final String uploadRecord(final String appCode, final String id, String uploadMediaUrl, String uploadDataUrl, String mediaId) throws Exception
    {
        if(cancelled)
        {
            throw new NetworkIoException();
        }
        MediaInfoDao mediainfodao = new MediaInfoDao(this);
        Cursor cursor = mediainfodao.queryById(mediaId);
        if(cursor == null)
        {
            return null;
        }
        try
        {
            if(!cursor.moveToFirst())
            {
                return null;
            }
            // already synced: the stored server id is returned as is
            if(cursor.getInt(6) == 1)
            {
                return getColumnString(cursor, 4);
            }
            // The server id may be null before the first file upload, and it is then left out of
            // the file requests.
            String serverId = cursor.getString(4);
            int pendingCount = cursor.getInt(5);
            // With no pending files the entry goes straight to the form POST.
            if(pendingCount > 0)
            {
                progressListener = new ProgressListener()
                {
                    public final boolean isCancelled()
                    {
                        return cancelled;
                    }

                    public final void onProgress(long l)
                    {
                        // Broadcasts only after more than 0x7d000 (512000) bytes since the last
                        // broadcast. For example, with last at 0, a total of 600000 reports, and
                        // the next report needs more than 1112000.
                        if(l - lastReportedBytes > 0x7d000L)
                        {
                            lastReportedBytes = l;
                            // Fraction of the current request only, not of the whole entry; for
                            // example, 600000 of 1200000 bytes gives 0.5.
                            double d = (double)l / (double)totalBytes;
                            System.out.println((new StringBuilder("sendBroad:")).append(4001).toString());
                            Intent intent = new Intent("istrong.xq.upload.service");
                            intent.putExtra("type", 4001);
                            intent.putExtra("APPCODE", appCode);
                            intent.putExtra("id", id);
                            intent.putExtra("V", d);
                            sendBroadcast(intent);
                        }
                    }
                };
                // only the last pendingCount files of the list are still to be uploaded
                String files[] = cursor.getString(2).split(";");
                int fileCount = files.length;
                for(int index = 0; index < pendingCount; index++)
                {
                    // The index walks the tail of the list. For three files and pendingCount 2 it
                    // visits 1 and 2; for two files and pendingCount 3 it skips -1 and visits 0
                    // and 1.
                    if(fileCount - pendingCount + index < 0)
                    {
                        continue;
                    }
                    String path = files[fileCount - pendingCount + index];
                    if(cancelled)
                    {
                        throw new NetworkIoException();
                    }
                    path = (new StringBuilder(String.valueOf(mediaDir))).append(path).toString();
                    Map params = new HashMap();
                    if(serverId != null)
                    {
                        params.put("id", serverId);
                    }
                    List parts = new ArrayList();
                    File file = new File(path);
                    int resultId;
                    // A file absent from disk gives -1: it is counted as done without a request,
                    // and the server id stays as it was.
                    if(file.exists() && file.isFile())
                    {
                        FilePart filepart = new FilePart(file.getName(), file, "media", "application/octet-stream");
                        parts.add(filepart);
                        String response = postMultipart(uploadMediaUrl, params, parts);
                        JSONObject json = new JSONObject(response);
                        // Any STATU other than success aborts the entry with RESULT as the
                        // message, and uploadItem then records a generic failure.
                        if(!"success".equals(json.getString("STATU")))
                        {
                            throw new Exception(json.getString("RESULT"));
                        }
                        // The returned id is sent as the id parameter with each following file and
                        // with the final form.
                        resultId = json.getInt("RESULT");
                    } else
                    {
                        resultId = -1;
                    }
                    if(resultId != -1)
                    {
                        serverId = "" + resultId;
                    }
                    // Both pending counts drop after each file, so a later attempt continues with
                    // the remaining tail.
                    mediainfodao.decrementUncount(mediaId, serverId);
                    (new UploadTable(this, UploadTable.getTableName(appCode))).decrementUncount(id);
                    broadcastStatus(appCode, 4001, id);
                }
            }
            String message = cursor.getString(1);
            String media = cursor.getString(2);
            if(cancelled)
            {
                throw new NetworkIoException();
            }
            Map form = new HashMap();
            form.put("id", serverId);
            form.put("message", message);
            form.put("media", media);
            String response = HttpUtils.postForm(uploadDataUrl, form);
            JSONObject result = new JSONObject(response);
            if(!"success".equals(result.getString("STATU")))
            {
                throw new Exception(result.getString("RESULT"));
            }
            // This id is stored, returned and posted by uploadItem as the column value.
            String syncedId = (new StringBuilder()).append(result.getInt("RESULT")).toString();
            mediainfodao.markSynced(mediaId, syncedId);
            return syncedId;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Posts params and file parts as one multipart request and returns the response body, with
     * line breaks removed. It returns an empty string for any status other than 200, which then
     * fails JSON parsing in uploadRecord. Errors are printed and rethrown.
     */
    private String postMultipart(String url, Map params, List files)
        throws Exception
    {
        InputStream in = null;
        InputStreamReader read = null;
        BufferedReader bread = null;
        try
        {
            // Resetting here means this request's progress is not measured against the previous
            // one.
            totalBytes = 1;
            lastReportedBytes = 0;
            ProgressMultipartEntity entity = new ProgressMultipartEntity(progressListener);
            if(params != null && !params.isEmpty())
            {
                for(Map.Entry entry : (Set<Map.Entry>) params.entrySet())
                {
                    StringBody body = new StringBody((String)entry.getValue());
                    entity.addPart((String)entry.getKey(), body);
                }
            }
            if(files != null && files.size() > 0)
            {
                for(FilePart filepart : (List<FilePart>) files)
                {
                    FileBody body = new FileBody(filepart.getFile());
                    entity.addPart(filepart.getFormName(), body);
                }
            }
            // Read before execute, because the listener divides by it while the body is written.
            totalBytes = entity.getContentLength();
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            HttpResponse response = (new DefaultHttpClient()).execute(post);
            if(response.getStatusLine().getStatusCode() != 200)
            {
                return "";
            }
            in = response.getEntity().getContent();
            read = new InputStreamReader(in);
            bread = new BufferedReader(read);
            String content = "";
            String line;
            while((line = bread.readLine()) != null)
                content = (new StringBuilder(String.valueOf(content))).append(line).toString();
            return content;
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
            throw e2;
        }
        finally
        {
            // Close failures are ignored so they cannot replace the result or the original
            // exception.
            try
            {
                if(in != null)
                    in.close();
                if(read != null)
                    read.close();
                if(bread != null)
                    bread.close();
            }
            catch (Exception e3)
            {
            }
        }
    }

    /**
     * UploadReceiver acts on the intent only if APPCODE matches its own app code.
     */
    private void broadcastStatus(String appCode, int type, String id)
    {
        Intent intent = new Intent("istrong.xq.upload.service");
        intent.putExtra("type", type);
        intent.putExtra("APPCODE", appCode);
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }

    /**
     * Errors are printed and swallowed, including the exception getTableName throws for an unknown
     * app code, so status bookkeeping never stops an upload.
     */
    private void updateStatus(String appCode, String id, int statu)
    {
        try
        {
            UploadTable table = new UploadTable(this, UploadTable.getTableName(appCode));
            table.setStatus(id, statu);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The status is written to statu first, and only then broadcast.
     */
    final void updateAndBroadcast(String appCode, String id, int status, int type)
    {
        updateStatus(appCode, id, status);
        broadcastStatus(appCode, type, id);
    }

    // Uploads one queued record: its media columns first, then the record itself
    static void uploadItem(UploadService service, HashMap map)
    {
        String id = (String) map.get("ID");
        String appCode = (String) map.get("APPCODE");
        // Status 1 and broadcast 4005 mark the start, and UploadReceiver forwards 4005 to
        // onSuccess.
        service.updateAndBroadcast(appCode, id, 1, 4005);
        String uploadUrl = (String) map.get("UPLOAD_URL");
        String uploadMediaUrl = (String) map.get("UPLOAD_MEDIA_URL");
        String syncUrl = (String) map.get("SYNC_URL");
        Cursor cursor = null;
        try
        {
            // getTableName throws for any app code outside the seven known ones, and that
            // exception ends in the generic failure branch below.
            UploadTable table = new UploadTable(service, UploadTable.getTableName(appCode));
            cursor = table.queryById(id);
            // If the record row is absent, nothing is posted or broadcast, but the finally block
            // still dequeues the map.
            if(cursor != null && cursor.moveToFirst())
            {
                int columnCount = cursor.getColumnCount();
                Map values = new HashMap();
                for(int i = 0; i < columnCount; i++)
                {
                    if(service.cancelled)
                    {
                        throw new NetworkIoException();
                    }
                    String columnName = cursor.getColumnName(i);
                    if(!"_id".equals(columnName) && !"statu".equals(columnName)
                            && !"uncount".equals(columnName) && !"allcount".equals(columnName))
                    {
                        String value = getColumnString(cursor, i);
                        // media columns are uploaded first and replaced by the id the server returns
                        if(value != null
                                && (!"xq_df".equals(appCode) || service.dfColumns.contains(columnName))
                                && (!"xq_hd".equals(appCode) || service.hdColumns.contains(columnName))
                                && (!"xq_hz".equals(appCode) || service.hzColumns.contains(columnName))
                                && (!"xq_bz".equals(appCode) || service.bzColumns.contains(columnName))
                                && (!"xq_fxwz".equals(appCode) || service.fxwzColumns.contains(columnName))
                                && (!"xq_fhpl".equals(appCode) || service.fhplColumns.contains(columnName))
                                && (!"xq_pwk".equals(appCode) || service.pwkColumns.contains(columnName)))
                        {
                            // getTableName already limited appCode to the seven codes, so this
                            // runs only for non-null values in that code's list; for xq_pwk, for
                            // example, only pic.
                            value = service.uploadRecord(appCode, id, uploadMediaUrl, syncUrl, value);
                        }
                        // A media upload that returns null leaves the column out of the post.
                        if(value != null)
                        {
                            values.put(columnName, value);
                        }
                    }
                }
                if(service.cancelled)
                {
                    throw new NetworkIoException();
                }
                String json = HttpUtils.postForm(uploadUrl, values);
                System.out.println("json:" + json);
                // On success the local row is deleted and 4003 is broadcast, and any other STATU
                // gives status 4 and broadcast 4004.
                if("success".equals(new JSONObject(json).getString("STATU")))
                {
                    table.deleteRecord(id);
                    service.broadcastStatus(appCode, 4003, id);
                } else
                {
                    service.updateAndBroadcast(appCode, id, 4, 4004);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // This service throws NetworkIoException when cancelled, and that gives status 2 and
            // 4002, while every other error gives status 4 and 4004.
            if(e instanceof NetworkIoException)
            {
                service.updateAndBroadcast(appCode, id, 2, 4002);
            } else
            {
                service.updateAndBroadcast(appCode, id, 4, 4004);
            }
        }
        finally
        {
            // Runs on every outcome, and clearing cancelled here keeps a cancel request from
            // carrying over to the next record.
            service.pendingMedia.remove(map);
            service.cancelled = false;
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        // onCreate runs before any onStart, so the lists are ready before uploadItem reads them;
        // xqgs_other is in the bz, df and hz lists.
        bzColumns.add("xqgs_zjz");
        bzColumns.add("xqgs_jdsb");
        bzColumns.add("xqgs_fjsb");
        bzColumns.add("xqgs_jzw");
        bzColumns.add("xqgs_other");
        dfColumns.add("xqgs_ds_other");
        dfColumns.add("xqgs_cdjzw_dssl");
        dfColumns.add("xqgs_cdjzw_qbsbsh");
        dfColumns.add("xqgs_cdjzw_other");
        dfColumns.add("xqgs_fxdl");
        dfColumns.add("xqgs_other");
        hdColumns.add("zayjqk");
        hzColumns.add("xqgs_zs_lf");
        hzColumns.add("xqgs_zs_sl");
        hzColumns.add("xqgs_zs_other");
        hzColumns.add("xqgs_zm");
        hzColumns.add("xqgs_qbsb");
        hzColumns.add("xqgs_xnss");
        hzColumns.add("xqgs_sxyljd");
        hzColumns.add("xqgs_other");
        fxwzColumns.add("cfd");
        fhplColumns.add("danger_info");
        fhplColumns.add("danger_info2");
        pwkColumns.add("pic");
        // The appended slash lets uploadRecord join stored file names directly.
        mediaDir = (new StringBuilder(String.valueOf(ShzhCommon.getNetMediaDir(this)))).append("/").toString();
        super.onCreate();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onStart(Intent intent, int i)
    {
        if(intent == null)
            return;
        // 2001 queues an upload and 2002 cancels one, and other values are ignored.
        int opType = intent.getIntExtra("opertype", -1);
        HashMap hashmap = (HashMap)intent.getSerializableExtra("media");
        switch(opType)
        {
        case 2001:
            // HashMap equality compares contents, so a second request with an identical map is
            // dropped.
            if(pendingMedia.contains(hashmap))
            {
                return;
            }
            pendingMedia.add(hashmap);
            // Status 3 is written before any upload of this record starts.
            updateStatus((String)hashmap.get("APPCODE"), (String)hashmap.get("ID"), 3);
            // A new queue thread starts only when none exists or the previous one has ended.
            if(uploadThread == null || !uploadThread.isAlive())
            {
                uploadThread = new UploadQueueThread(this);
                uploadThread.start();
            }
            break;
        case 2002:
            // the head of the queue is being uploaded, so it is cancelled instead of removed
            if(pendingMedia.indexOf(hashmap) == 0)
                cancelled = true;
            else
            {
                // A map that is not queued is not removed by this call, but it still gets status 0
                // and broadcast 4006.
                pendingMedia.remove(hashmap);
                updateAndBroadcast((String)hashmap.get("APPCODE"), (String)hashmap.get("ID"), 0, 4006);
            }
            break;
        default:
            break;
        }
        super.onStart(intent, i);
    }

    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

}
