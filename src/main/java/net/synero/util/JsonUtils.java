/*
 * Wraps org.json reads and writes so that missing keys, bad input and null arrays give default
 * values instead of checked exceptions; the double readers hand values to
 * NumberFormatUtils.formatWithPattern when text is wanted.
 */
package net.synero.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
  public static int safeLength(JSONArray paramJSONArray) {
    if (paramJSONArray == null)
      return 0;
    return paramJSONArray.length();
  }

  /**
   * Returns "" when getString throws, for example when the key is absent.
   */
  public static String getTrimmedString(JSONObject paramJSONObject, String paramString) {
    String str = "";
    try {
      str = paramJSONObject.getString(paramString).trim();
      return str;
    } catch (JSONException localJSONException) {
    }
    return str;
  }

  /**
   * On failure returns paramString2 as given; a found value is trimmed, but the default is not.
   */
  public static String getTrimmedString(JSONObject paramJSONObject, String paramString1,
      String paramString2) {
    try {
      String str1 = paramJSONObject.getString(paramString1).trim();
      String str2 = str1;
      return str2;
    } catch (JSONException localJSONException) {
    }
    return paramString2;
  }

  /**
   * paramString3 comes back only when the key is missing or not numeric; a bad pattern still
   * yields "". For example, 3.14159 with "0.00" gives "3.14".
   */
  public static String formatDouble(JSONObject paramJSONObject, String paramString1,
      String paramString2, String paramString3) {
    try {
      double d = paramJSONObject.getDouble(paramString1);
      String str = NumberFormatUtils.formatWithPattern(d, paramString2);
      return str;
    } catch (JSONException localJSONException) {
    }
    return paramString3;
  }

  /**
   * Malformed text yields a new empty array, never null.
   */
  public static JSONArray parseArray(String paramString) {
    try {
      JSONArray localJSONArray2 = new JSONArray(paramString);
      return localJSONArray2;
    } catch (JSONException localJSONException) {
    }
    return new JSONArray();
  }

  /**
   * Appends, in place, each element of the second array to the end of the first. A null second
   * array appends nothing, and the NullPointerException from a null first array is swallowed.
   */
  public static void appendArray(JSONArray paramJSONArray1, JSONArray paramJSONArray2) {
    try {
      int i = safeLength(paramJSONArray1);
      int j = safeLength(paramJSONArray2);
      for (int k = 0; k < j; ++k) {
        Object localObject = paramJSONArray2.opt(k);
        paramJSONArray1.put(i + k, localObject);
      }
    } catch (Exception localException) {
    }
  }

  public static void putValue(JSONObject paramJSONObject, String paramString, Object paramObject) {
    try {
      paramJSONObject.put(paramString, paramObject);
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
  }

  /**
   * Double.MAX_VALUE marks a missing or non-numeric value, so callers compare against it rather
   * than 0.
   */
  public static double getDouble(JSONObject paramJSONObject, String paramString) {
    return getDoubleOrMax(paramJSONObject, paramString);
  }

  public static String getFormattedDouble(JSONObject paramJSONObject, String paramString1,
      String paramString2) {
    String str = "";
    try {
      double d = paramJSONObject.getDouble(paramString1);
      str = NumberFormatUtils.formatWithPattern(d, paramString2);
      return str;
    } catch (JSONException localJSONException) {
    }
    return str;
  }

  private static double getDoubleOrMax(JSONObject paramJSONObject, String paramString) {
    double d = Double.MAX_VALUE;
    try {
      d = paramJSONObject.getDouble(paramString);
      return d;
    } catch (JSONException localJSONException) {
    }
    return d;
  }
}
