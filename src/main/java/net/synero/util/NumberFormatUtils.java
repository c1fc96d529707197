/*
 * Number formatting helpers built on java.text.DecimalFormat that fall back to a default instead
 * of throwing.
 */
package net.synero.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class NumberFormatUtils {
  /**
   * Rounds by formatting to exactly two decimals with US symbols and no grouping, so that
   * parseDouble can read the text back; 3.14159 becomes "3.14" and then 3.14. If the text cannot
   * be parsed, the input is returned unchanged.
   */
  public static double roundTwoDecimals(double paramDouble) {
    try {
      NumberFormat localNumberFormat = DecimalFormat.getInstance(Locale.US);
      localNumberFormat.setGroupingUsed(false);
      localNumberFormat.setMaximumFractionDigits(2);
      localNumberFormat.setMinimumFractionDigits(2);
      double d1 = Double.parseDouble(localNumberFormat.format(paramDouble));
      double d2 = d1;
      return d2;
    } catch (NumberFormatException localNumberFormatException) {
    }
    return paramDouble;
  }

  /**
   * Returns "" when the pattern is invalid or when DecimalFormat cannot format paramObject as a
   * number.
   */
  public static String formatWithPattern(Object paramObject, String paramString) {
    String str = "";
    try {
      str = new DecimalFormat(paramString).format(paramObject);
      return str;
    } catch (Exception localException) {
    }
    return str;
  }
}
