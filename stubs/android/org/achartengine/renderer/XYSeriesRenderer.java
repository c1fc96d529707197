// Stand-in for the achartengine library: line, point and bar settings of one series.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

  private boolean mFillPoints;

  private float mLineWidth = 1;

  private boolean mAllowBarBorder;

  private int mBarBorderColor;

  private float mBarBorderWidth = 1;

  private boolean mChangeBarClickArea;

  public void setFillPoints(boolean fill) {
    mFillPoints = fill;
  }

  public boolean isFillPoints() {
    return mFillPoints;
  }

  public void setLineWidth(float lineWidth) {
    mLineWidth = lineWidth;
  }

  public float getLineWidth() {
    return mLineWidth;
  }

  /** Draws an outline of the bar border colour and width around each bar. */
  public void setAllowBarBorder(boolean allow) {
    mAllowBarBorder = allow;
  }

  public boolean isAllowBarBorder() {
    return mAllowBarBorder;
  }

  public void setBarBorderColor(int color) {
    mBarBorderColor = color;
  }

  public int getBarBorderColor() {
    return mBarBorderColor;
  }

  public void setBarBorderWidth(float width) {
    mBarBorderWidth = width;
  }

  public float getBarBorderWidth() {
    return mBarBorderWidth;
  }

  /** Makes the whole bar, not only its top point, the clickable area of a bar value. */
  public void setChangeBarClickArea(boolean change) {
    mChangeBarClickArea = change;
  }

  public boolean isChangeBarClickArea() {
    return mChangeBarClickArea;
  }
}
