/*
 * Reads the installed package's version name and code through PackageManager and decides whether a
 * given version string is newer than the installed one. Both getters clear the shared static
 * errorMessage and set it again on failure, so a caller must read it right after the call it wants
 * to check.
 */
package net.synero.shzh.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppVersion {
  public static String errorMessage = "";

  /**
   * 获取应用的版本名称
   *
   * @param context 当前上下文对象
   * @return 版本名称
   */
  public static String getVersionName(final Context context) {
    errorMessage = "";
    final PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo = null;
    String versionName = "";

    try {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      versionName = packageInfo.versionName;
    } catch (Exception e) {
      errorMessage = "无法获取版本信息。错误信息：" + e.getLocalizedMessage();
    }

    return versionName;
  }
  
  /**
   * 判断应用是否需要更新
   * 
   * @param context 当前上下文对象
   * @param version 最新的版本号
   * @param url 更新地址
   * @return 是否需要更新
   */
  public static boolean isUpdateNeeded(final Context context, final String version, final String url) {
    // No update is reported when either string is empty; a null argument throws here instead.
    if (url.equals("") || version.equals("")) {
      return false;
    }
    
    // Segments are compared as numbers from left to right, and the first difference decides.
    // Missing segments count as 0. Example: installed 1.2 against latest 1.10 gives 1=1, then
    // 2<10, so true. Installed 1.2 against 1.2.0 ends equal, so false. A failed name lookup yields
    // "", which compares as 0.
    final String[] current = getVersionName(context).split("\\.");
    final String[] latest = version.split("\\.");
    for (int i = 0; i < Math.max(current.length, latest.length); i++) {
      final long a = versionSegment(current, i);
      final long b = versionSegment(latest, i);
      if (a != b) {
        return a < b;
      }
    }
    return false;
  }

  private static long versionSegment(final String[] parts, final int i) {
    if (i >= parts.length) {
      return 0;
    }
    // Keeps only the leading digits of the trimmed segment, so "3-beta" gives 3 and "rc1" gives 0.
    // A digit run beyond the long range makes parseLong throw NumberFormatException.
    final String digits = parts[i].trim().replaceAll("\\D.*$", "");
    return digits.isEmpty() ? 0 : Long.parseLong(digits);
  }

  /**
   * 获取应用的版本号
   *
   * @param context 当前上下文对象
   * @return 版本号
   */
  public static int getVersionCode(final Context context) {
    errorMessage = "";
    final PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo = null;
    int versionCode = 0;

    try {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      versionCode = packageInfo.versionCode;
    } catch (Exception e) {
      errorMessage = "无法获取版本信息。错误信息：" + e.getLocalizedMessage();
    }

    return versionCode;
  }
  
}
