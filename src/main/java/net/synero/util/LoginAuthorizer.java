/*
 * Checks a user id and password against a remote authorization endpoint and reports the outcome as
 * a two-element array: a status code in slot 0 and a message or result in slot 1. Failure paths
 * fill slot 1 from Android string resources or the server's text, so callers branch on slot 0.
 */
package net.synero.util;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginAuthorizer {
  public static String[] authorize(Context paramContext,
      String paramString1, String paramString2) {
    String[] arrayOfString = new String[2];
    // Without a network, it returns before any request is made.
    if (!(NetworkUtil.isNetworkAvailable(paramContext))) {
      arrayOfString[0] = "nonetdata";
      arrayOfString[1] = paramContext
          .getString(net.synero.shzh.R.string.nonetwork);
      return arrayOfString;
    }

    // The one-argument URLEncoder.encode uses the platform default charset. A null id or password
    // throws NullPointerException at trim, outside the try.
    String str1 = URLEncoder.encode(paramString1.trim());
    String str2 = URLEncoder.encode(paramString2.trim());
    try {
      // The credentials travel in the query string; the POST has no body.
      String str4, str3 = String
          .format("http://update.auth-server.example:45043/SCOAuth/PhoneAuthorize.ashx?uid=%s&pwd=%s&drvType=Android&appType=SHZH2.0",
              new Object[] { str1, str2 });
      HttpPost localHttpPost = new HttpPost(str3);
      HttpResponse localHttpResponse = new DefaultHttpClient()
          .execute(localHttpPost);
      String str5 = EntityUtils.toString(localHttpResponse.getEntity());
      JSONObject localJSONObject;
      try {
        localJSONObject = new JSONObject(str5);
      } catch (JSONException localJSONException1) {
        localJSONException1.printStackTrace();
        arrayOfString[0] = "dataparseerror";
        arrayOfString[1] = paramContext
            .getString(net.synero.shzh.R.string.dataparseerror);
        return arrayOfString;
      }
      // Anything other than "success" in STATU, including a missing key, counts as a login error,
      // and its message prefers the server's RESULT text.
      String str6 = localJSONObject.optString("STATU", "");
      if (!(str6.equals("success"))) {
        arrayOfString[0] = "loginerror";
        str4 = paramContext
            .getString(net.synero.shzh.R.string.loginerror);
        arrayOfString[1] = localJSONObject.optString("RESULT", str4);
        return arrayOfString;
      }

      str4 = localJSONObject.optString("RESULT", "");
      // A success with an empty or missing RESULT is reported as nodata.
      if (str4.equals("")) {
        arrayOfString[0] = "nodata";
        arrayOfString[1] = paramContext
            .getString(net.synero.shzh.R.string.nodata);
        return arrayOfString;
      }

      arrayOfString[0] = "success";
      arrayOfString[1] = str4;
      return arrayOfString;
    } catch (ClientProtocolException localClientProtocolException) {
      arrayOfString[0] = "neterror";
      arrayOfString[1] = paramContext
          .getString(net.synero.shzh.R.string.neterror);
      return arrayOfString;
    } catch (IOException localIOException) {
      arrayOfString[0] = "neterror";
      arrayOfString[1] = paramContext
          .getString(net.synero.shzh.R.string.neterror);
    }

    return arrayOfString;
  }
}
