/*
 * Sends HTTP requests and returns the response bodies as strings. GET and url-encoded POST use the
 * Apache HttpClient, and multipart uploads use a raw HttpURLConnection. get and getWithTimeout
 * both go through httpGet, which reads the shared static timeoutMillis and, instead of throwing,
 * records failures in the shared static errorMessage, so callers must read errorMessage right
 * after the call. postForm rethrows failures as they are, while postMultipart wraps them in
 * RuntimeException. urlEncodeCjk is a separate helper that percent-encodes only characters from
 * CJK and punctuation blocks.
 */
package net.synero.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {
  /**
   * Connection timeout in milliseconds for httpGet. It is shared by every caller, and
   * getWithTimeout sets it to 5000 and never restores it.
   */
  public static int timeoutMillis = 100000;
  /**
   * Empty after a GET that ran without an exception, even one that got a non-200 reply. When the
   * GET threw, it holds a fixed prefix plus the exception message. The field is static, so each
   * call replaces the value left by the previous one.
   */
  public static String errorMessage;

  public static String get(String paramString) {
    return httpGet(paramString, Charset.forName("UTF-8"));
  }

  /**
   * Walks the string one char at a time and percent-encodes, in charset paramString2, only the
   * chars isChinese accepts; every other char is copied as is. For example, with UTF-8, "a中"
   * becomes "a%E4%B8%AD". If the charset name is unsupported, the char is appended unencoded.
   */
  public static String urlEncodeCjk(String paramString1, String paramString2) {
    String str1 = "";
    for (int i = 0; i < paramString1.length(); ++i)
      try {
        str1 = new StringBuilder(String.valueOf(str1))
            .append(
                isChinese(paramString1.charAt(i)) ? URLEncoder.encode(
                    paramString1.substring(i, i + 1), paramString2)
                    : Character.valueOf(paramString1.charAt(i))).toString();
      } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
        String str2 = str1;
        StringBuilder localStringBuilder = new StringBuilder(String.valueOf(str2))
            .append(paramString1.charAt(i));
        str1 = localStringBuilder.toString();
      }
    return str1;
  }

  private static boolean isChinese(char paramChar) {
    Character.UnicodeBlock localUnicodeBlock = Character.UnicodeBlock
        .of(paramChar);
    // Besides the CJK ideograph blocks, general punctuation, CJK symbols and half/fullwidth forms
    // also count, so an em dash or a fullwidth comma is encoded too.
    if ((localUnicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
        || (localUnicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
        || (localUnicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
        || (localUnicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION)
        || (localUnicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
        || (localUnicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS))
      return true;
    return false;
  }

  private static String httpGet(String paramString,
      Charset paramCharset) {
    // Cleared first so that text from an earlier failed call does not linger after a call that
    // succeeds.
    errorMessage = "";
    String str = "";
    try {
      HttpGet localHttpGet = new HttpGet(paramString);
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      // Only the connect timeout is set here; reading the response gets no timeout from this code.
      HttpConnectionParams.setConnectionTimeout(
          localDefaultHttpClient.getParams(), timeoutMillis);
      HttpResponse localHttpResponse = localDefaultHttpClient
          .execute(localHttpGet);
      // Any other status leaves str empty and errorMessage still empty, so a non-200 reply looks
      // the same as an empty body.
      if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
        str = EntityUtils.toString(localHttpResponse.getEntity(),
            paramCharset.name());
      }
      str = str.trim();
    } catch (Exception localException) {
      // Any exception ends up here, including the one the HttpGet constructor throws for a
      // malformed URL, and the method then returns the empty string.
      errorMessage = new StringBuilder()
          .append(
              "网络连接失败或服务器无法访问。错误信息：").append(localException.getMessage())
          .toString();
    }
    return str;
  }

  /**
   * Posts paramMap as a UTF-8 application/x-www-form-urlencoded body and returns the reply body,
   * or "" for any status other than 200. A null or empty map sends an empty form. Keys and values
   * must be Strings; any other type fails the cast with ClassCastException, which reaches the
   * caller through rethrowUnchecked just as network errors do.
   */
  public static String postForm(String paramString,
      Map paramMap) {
    try {
      String str1 = "utf-8";
      ArrayList localArrayList = new ArrayList();
      if ((paramMap != null) && (!paramMap.isEmpty())) {
        Iterator localIterator = paramMap.entrySet().iterator();
        while (localIterator.hasNext()) {
          Map.Entry localEntry = (Map.Entry) localIterator.next();
          BasicNameValuePair localBasicNameValuePair = new BasicNameValuePair(
              (String) localEntry.getKey(), (String) localEntry.getValue());
          localArrayList.add(localBasicNameValuePair);
        }
      }
      UrlEncodedFormEntity localUrlEncodedFormEntity = new UrlEncodedFormEntity(
          localArrayList, str1);
      HttpPost localHttpPost = new HttpPost(paramString);
      localHttpPost.setEntity(localUrlEncodedFormEntity);
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      HttpResponse localHttpResponse = localDefaultHttpClient
          .execute(localHttpPost);
      if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
        InputStream localInputStream = localHttpResponse.getEntity()
            .getContent();
        // This reader decodes with the platform default charset, not the UTF-8 used for the
        // request.
        InputStreamReader localInputStreamReader = new InputStreamReader(
            localInputStream);
        BufferedReader localBufferedReader = new BufferedReader(
            localInputStreamReader);
        String str3 = "";
        String str4;
        // readLine strips line terminators and nothing puts them back, so a body "a\nb" comes back
        // as "ab".
        while ((str4 = localBufferedReader.readLine()) != null) {
          String str2 = str3;
          StringBuilder localStringBuilder = new StringBuilder(String.valueOf(str2))
              .append(str4);
          str3 = localStringBuilder.toString();
        }
        return str3;
      }

      return "";
    } catch (Throwable localThrowable) {
      // Checked IOExceptions pass through unwrapped even though the method declares no throws
      // clause.
      throw rethrowUnchecked(localThrowable);
    }
  }

  /**
   * Uploads the string fields of paramMap and each FilePart in paramList as multipart/form-data
   * with a fixed boundary, and returns the UTF-8 reply body when the status is 200. Content-Length
   * is computed by the two loops below before any byte is written, so the strings counted there
   * must stay byte-for-byte in step with what the write loop sends.
   */
  public static String postMultipart(String paramString,
      Map paramMap, List paramList) {
    StringBuilder localStringBuilder1 = new StringBuilder();
    int i = 0;

    Iterator localPartIterator = paramList.iterator();
    while (localPartIterator.hasNext()) {
      FilePart localFilePart = (FilePart) localPartIterator.next();
      // The counted header holds the boundary line, the disposition and the content type, plus an
      // extra CRLF that stands for the CRLF written after each part's data.
      String localPartHeader = new StringBuilder().append("--")
          .append("---------------------------7da2137580612").append("\r\n")
          .append(
              "Content-Disposition: form-data;name=\""
                  + localFilePart.getFormName() + "\";filename=\""
                  + localFilePart.getFileName() + "\"\r\n").append(
              "Content-Type: " + localFilePart.getContentType() + "\r\n\r\n").append(
              "\r\n").toString();
      i = i + localPartHeader.getBytes().length;
      // For a stream-backed part, the size is taken from getFile(), so that file's length must
      // equal what the stream yields. Sizes are summed in an int.
      if (localFilePart.getStream() != null) {
        i = (int) (i + localFilePart.getFile().length());
      } else {
        i += localFilePart.getData().length;
      }
    }

    // Field text is built once and then used both for the length and for the write, so those two
    // always agree.
    StringBuilder localFieldBuilder = new StringBuilder();
    Iterator localIterator = paramMap.entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry) localIterator.next();
      localFieldBuilder.append("--");
      localFieldBuilder.append("---------------------------7da2137580612");
      localFieldBuilder.append("\r\n");
      localFieldBuilder
          .append("Content-Disposition: form-data; name=\""
              + (String) localEntry.getKey() + "\"\r\n\r\n");
      localFieldBuilder.append((String) localEntry.getValue());
      localFieldBuilder.append("\r\n");
    }

    // The total is the file parts, plus the fields, plus the closing boundary line.
    int j = i + localFieldBuilder.toString().getBytes().length
        + "-----------------------------7da2137580612--\r\n".getBytes().length;

    URL localURL = null;
    try {
      localURL = new URL(paramString);
    } catch (MalformedURLException localMalformedURLException) {
      throw new RuntimeException("无效的上传信息地址!",
          localMalformedURLException);
    }
    try {
      HttpURLConnection localHttpURLConnection = (HttpURLConnection) localURL
          .openConnection();
      localHttpURLConnection.setDoInput(true);
      localHttpURLConnection.setDoOutput(true);
      localHttpURLConnection.setUseCaches(false);
      // This connect timeout is fixed at 5000 ms; timeoutMillis is not used here.
      localHttpURLConnection.setConnectTimeout(5000);
      localHttpURLConnection.setRequestMethod("POST");
      localHttpURLConnection
          .setRequestProperty(
              "Accept",
              "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");

      localHttpURLConnection.setRequestProperty("Accept-Language", "zh-CN");

      localHttpURLConnection
          .setRequestProperty("Content-Type",
              "multipart/form-data; boundary=---------------------------7da2137580612");

      localHttpURLConnection.setRequestProperty("Content-Length",
          new StringBuilder(String.valueOf(j)).toString());

      localHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");

      DataOutputStream localDataOutputStream = new DataOutputStream(
          localHttpURLConnection.getOutputStream());

      // Fields are written before the file parts, while the counting loops ran the other way
      // round; this does not affect Content-Length because the sizes were only summed.
      localDataOutputStream.write(localFieldBuilder.toString()
          .getBytes());
      int m;
      byte[] arrayOfByte;
      for (localPartIterator = paramList.iterator(); localPartIterator
          .hasNext();) {
        FilePart localFilePart2 = (FilePart) localPartIterator.next();
        String str1 = "Content-Disposition: form-data;name=\""
            + localFilePart2.getFormName() + "\";filename=\"" + localFilePart2.getFileName()
            + "\"\r\n";

        String str2 = "Content-Type: " + localFilePart2.getContentType() + "\r\n\r\n";

        String str3 = "-----------------------------7da2137580612\r\n"
            + str1 + str2;

        localDataOutputStream.write(str3.getBytes());

        if (localFilePart2.getStream() != null) {
          arrayOfByte = new byte[1024];

          // Copies the data in 1024-byte chunks until read returns -1. The stream is closed
          // afterwards, so a FilePart's stream can be sent only once.
          while ((m = localFilePart2.getStream().read(arrayOfByte, 0, 1024)) != -1) {
            localDataOutputStream.write(arrayOfByte, 0, m);
          }
          localFilePart2.getStream().close();
        } else {
          localDataOutputStream.write(localFilePart2.getData(), 0, localFilePart2
              .getData().length);
        }
        // This CRLF ends each part's data and matches the extra one counted in the header.
        localDataOutputStream.write("\r\n".getBytes());
      }
      localDataOutputStream
          .write("-----------------------------7da2137580612--\r\n".getBytes());

      localDataOutputStream.flush();
      localDataOutputStream.close();

      InputStreamReader localInputStream = new InputStreamReader(
          localHttpURLConnection.getInputStream(), "UTF-8");
      // Reads the reply one char at a time. getInputStream throws for error statuses such as 404
      // or 500, and that exception lands in the catch.
      while ((m = localInputStream.read()) != -1) {
        localStringBuilder1.append((char) m);
      }
      m = localHttpURLConnection.getResponseCode();

      localHttpURLConnection.disconnect();

      if (m == 200)
        return localStringBuilder1.toString();
    } catch (Exception localException) {
      throw new RuntimeException("网络连接失败或服务器无法访问!", localException);
    }

    // Reached when the reply was read but the status was not 200, for example 201.
    throw new RuntimeException("网络连接失败或服务器无法访问!");
  }

  /**
   * Sets the shared timeout to 5000 ms and leaves it there, so later get calls also use 5000 ms.
   */
  public static String getWithTimeout(String paramString) {
    timeoutMillis = 5000;
    return get(paramString);
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(
      Throwable paramThrowable) throws T {
    // The cast is unchecked and never fails at runtime. At the call site T is inferred as
    // RuntimeException, which lets callers write throw rethrowUnchecked(t) without declaring the
    // checked exception; this method never returns normally.
    throw (T) paramThrowable;
  }
}
