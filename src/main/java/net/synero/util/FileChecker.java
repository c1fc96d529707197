/*
 * Static file helpers: recursive folder size and deletion, whole-file text read and write, byte
 * copy, HTTP download to a path, a content check and file-name extraction. Most methods absorb
 * exceptions and report through their return value, such as 0, false, an empty string or a
 * message, instead of throwing. Streams they open are closed in finally blocks.
 */
package net.synero.util;

import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileChecker
{

    /**
     * 取指定文件夹下所有文件大小的和（递归）
     *
     * @param   File f:File
     * @return  long
     */
    public static long getFolderSize(File f){
        // A missing path gives 0; listFiles returns null for a plain file, and the resulting
        // NullPointerException is caught, printed, and the sum so far returned.
        long size = 0;
        try {
            if (f.exists()) {
                File flist[] = f.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        size += getFolderSize(flist[i]);
                    }
                    else {//读文件的长度
                        size += flist[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes "ab".
     * Bytes are decoded with the platform default charset, and closing the reader also closes the
     * given stream.
     */
    private static String readStream(InputStream stream) throws IOException {
        BufferedReader reader = null;
        StringBuffer codeBuffer = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String str;
            while ((str = reader.readLine()) != null) {
                codeBuffer.append(str);
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }

        return codeBuffer.toString();
    }

    /**
     *  将内容写入文件,覆盖旧文件
     *
     * @param  file:String
     * @param  content:String
     */
    public static String writeFile(String file, String content)
    {
        // An empty string signals success; any failure returns a message carrying the exception
        // text.
        String msg = "";
        FileOutputStream out = null;

        File sdRoot = new File(file);
        File sdPath = sdRoot.getParentFile();

        if (!sdPath.exists()) {
            // Parent folders are created first because FileOutputStream cannot create missing
            // directories.
            sdPath.mkdirs();
        }

        try {

            try {
                // Opening the stream truncates an existing file, so old content is replaced, not
                // appended.
                out = new FileOutputStream(sdRoot);
                byte[] bytes = content.getBytes();
                out.write(bytes);
                out.flush();
            }
            catch (Exception e) {
                msg = "文件存储失败，失败原因：" + e.getMessage();
            }

        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    // A close failure replaces any earlier message.
                    msg = "文件存储失败，失败原因："+ e.getMessage();
                }
            }
        }
        return msg;
    }

    public static void deleteFolder(String sPath)
    {
        try {
            //删除完里面所有内容
            deleteFolderContents(sPath);

            // Runs after the contents are gone because File.delete removes only empty directories;
            // for a plain file path deleteFolderContents returns at once and this deletes the file
            // itself.
            java.io.File myFilePath = new java.io.File(sPath.toString());
            myFilePath.delete(); //删除空文件夹
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean copyFile(File src, File dest)
    {
        boolean blnn = false;
        // Directories are rejected; true is returned only after the whole copy is written and
        // flushed, and an existing destination is overwritten.
        if (src.isDirectory() || dest.isDirectory()) {
            System.out.println("源文件或目标文件不可是目录");
            return false;
        }

        FileInputStream fi = null;
        FileOutputStream fo = null;

        try {
            fi = new FileInputStream(src);
            fo = new FileOutputStream(dest);

            int ins = -1;
            byte[] buffer = new byte[1024];

            while ((ins = fi.read(buffer)) != -1) {
                // Only the ins bytes actually read are written, so a final partial chunk is copied
                // exactly.
                fo.write(buffer, 0, ins);
            }

            fo.flush();
            blnn=true;
        }
        catch (IOException e1) {

        }
        finally {

            if (fo != null) {
                try {
                    fo.close();
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (fi != null) {
                try {
                    fi.close();
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return blnn;
    }

    public static boolean downloadFile(String file, String downUrl, boolean overide)
    {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {

            File sdRoot = new File(file);
            if (sdRoot.exists()) {
                // An existing file with overide false returns false and is left untouched.
                if (!overide) {//如果文件已经存在并且overide参数为false
                    return false;
                }
            }

            // The target is recreated empty before the URL is checked, so a rejected URL returns
            // false with an empty file left at the path.
            sdRoot.delete();
            sdRoot.createNewFile();

            // Only http and https URLs pass URLUtil.isNetworkUrl.
            if (!URLUtil.isNetworkUrl(downUrl)) {
                return false;
            }

            URL url = new URL(downUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            inputStream = conn.getInputStream();
            fos = new FileOutputStream(sdRoot);
            byte[] buf = new byte[4096];
            int ch = -1;

            while ((ch = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, ch);
            }

            fos.flush();
            fos.close();
            inputStream.close();

            return true;
        }
        catch (Exception e) {
            // Any failure, including a connection or write error, deletes the partial file so no
            // truncated download stays behind.
            new File(file).delete();
            return false;
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readFile(File sdRoot)
    {
        InputStream in = null;
        String str = "";
        try {
            try {
                in = new FileInputStream(sdRoot);
                // str is assigned only after readStream returns, so any failure yields an empty
                // string rather than partial content.
                str = readStream(in);
            }
            catch (Exception e) {
                //失败原因只生成不返回，读取失败时仍返回已读到的内容
                String error = "文件存储失败，失败原因："+ e.getMessage();
            }
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return str;
    }

    /**
     * A missing or empty file gives false; true needs the file to open and report at least one
     * available byte.
     */
    public static boolean isFileValid(String path)
    {
        FileInputStream in = null;

        boolean blnn = false;

        try {
            File sdRoot = new File(path);
            in = new FileInputStream(sdRoot);
            if (in.available() > 0 && sdRoot.exists()) {
                blnn = true;
            }
        }
        catch (IOException e) {
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return blnn;
    }

    public static String getFileName(String path)
    {
        // Null or empty paths give null. The last '/' wins and a backslash is used only when no
        // '/' exists: "a/b\c.txt" gives "b\c.txt", "dir\x.txt" gives "x.txt", and a trailing
        // separator gives an empty string.
        if (path == null || path.equals("")) {
            return null;
        }

        String result = path;

        //找出框线的最后一次出现的位置
        int index = result.lastIndexOf('/');
        if (index == -1){
            index = result.lastIndexOf('\\');
            if (index == -1){
                return result;
            }
        }

        result = result.substring(index+1);
        return result;
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param 	path:String
     * @return  boolean
     */
    private static boolean deleteFolderContents(String path)
    {
        // Returns true only when at least one subdirectory was found; deleting plain files alone
        // leaves it false, as does a missing path or a non-directory.
        boolean blnn = false;
        File dir = new File(path);

        if (!dir.exists() || !dir.isDirectory()) {
            return blnn;
        }

        String[] tempList = dir.list();

        for (int i = 0; i < tempList.length; i++) {
            File temp = null;

            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            }
            else {
                temp = new File(path + File.separator + tempList[i]);
            }

            if (temp.isFile()) {
                temp.delete();
            }

            if (temp.isDirectory()) {
                // The recursive call empties the subfolder, then deleteFolder removes it once
                // empty.
                deleteFolderContents(path + "/" + tempList[i]);//删除文件夹里面的文件
                deleteFolder(path + "/" + tempList[i]);//再删除空文件夹
                blnn=true;
            }
        }
        return blnn;
    }

}
