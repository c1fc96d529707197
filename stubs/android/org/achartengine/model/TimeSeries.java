// Stand-in for the achartengine library: a series whose x values are dates (milliseconds). Its
// format is a DecimalFormat pattern for the values; the chart writes the y labels of the series'
// scale with it.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

  private String mFormat;

  public TimeSeries(String title) {
    super(title);
  }

  public TimeSeries(String title, int scaleNumber) {
    super(title, scaleNumber);
  }

  public void add(Date x, double y) {
    add(x.getTime(), y);
  }

  /**
   * achartengine's TimeSeries has no format.
   */
  public void setFormat(String format) {
    mFormat = format;
  }

  public String getFormat() {
    return mFormat;
  }
}
