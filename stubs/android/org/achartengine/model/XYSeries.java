// Stand-in for the achartengine library: a titled series of (x, y) values on one scale (y axis).
// A y of Double.MAX_VALUE marks a missing value; the charts leave a gap there.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

  private final String mTitle;

  private final int mScaleNumber;

  private final List<Double> mX = new ArrayList<Double>();

  private final List<Double> mY = new ArrayList<Double>();

  public XYSeries(String title) {
    this(title, 0);
  }

  public XYSeries(String title, int scaleNumber) {
    mTitle = title;
    mScaleNumber = scaleNumber;
  }

  public void add(double x, double y) {
    mX.add(x);
    mY.add(y);
  }

  public int getScaleNumber() {
    return mScaleNumber;
  }

  public String getTitle() {
    return mTitle;
  }

  public int getItemCount() {
    return mX.size();
  }

  public double getX(int index) {
    return mX.get(index);
  }

  public double getY(int index) {
    return mY.get(index);
  }
}
