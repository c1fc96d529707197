// Stand-in for the achartengine library: settings of an x/y chart with one or more scales (a y
// axis each; scale 0 on the left, the others on the right). Axis limits not set are taken from the
// data.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

  public enum Orientation {
    HORIZONTAL, VERTICAL
  }

  private String mXTitle = "";

  private String mYTitle = "";

  private float mAxisTitleTextSize = 12;

  private int mXLabels = 5;

  private int mYLabels = 5;

  private final double[] mMinX;

  private final double[] mMaxX;

  private final double[] mMinY;

  private final double[] mMaxY;

  private double mBarSpacing;

  private int mMarginsColor;

  private float mPointSize = 3;

  private int mGridColor = Color.argb(75, 200, 200, 200);

  private Paint mGridPaint = new Paint();

  private final boolean[] mShowGridOfScale;

  private boolean mXShowGrid;

  private Paint.Align mXLabelsAlign = Paint.Align.CENTER;

  private Paint.Align mYLabelsAlign = Paint.Align.CENTER;

  public XYMultipleSeriesRenderer() {
    this(1);
  }

  public XYMultipleSeriesRenderer(int scaleNumber) {
    mMinX = new double[scaleNumber];
    mMaxX = new double[scaleNumber];
    mMinY = new double[scaleNumber];
    mMaxY = new double[scaleNumber];
    // MAX_VALUE for a minimum and -MAX_VALUE for a maximum mean "not set".
    Arrays.fill(mMinX, Double.MAX_VALUE);
    Arrays.fill(mMaxX, -Double.MAX_VALUE);
    Arrays.fill(mMinY, Double.MAX_VALUE);
    Arrays.fill(mMaxY, -Double.MAX_VALUE);
    mShowGridOfScale = new boolean[scaleNumber];
  }

  public int getScalesCount() {
    return mMinX.length;
  }

  public void setXTitle(String title) {
    mXTitle = title;
  }

  public String getXTitle() {
    return mXTitle;
  }

  public void setYTitle(String title) {
    mYTitle = title;
  }

  public String getYTitle() {
    return mYTitle;
  }

  public void setAxisTitleTextSize(float size) {
    mAxisTitleTextSize = size;
  }

  public float getAxisTitleTextSize() {
    return mAxisTitleTextSize;
  }

  /** About how many x labels to show. */
  public void setXLabels(int xLabels) {
    mXLabels = xLabels;
  }

  public int getXLabels() {
    return mXLabels;
  }

  /** About how many y labels to show. */
  public void setYLabels(int yLabels) {
    mYLabels = yLabels;
  }

  public int getYLabels() {
    return mYLabels;
  }

  public void setXAxisMin(double min) {
    mMinX[0] = min;
  }

  public void setXAxisMax(double max) {
    mMaxX[0] = max;
  }

  public void setYAxisMin(double min) {
    mMinY[0] = min;
  }

  public void setYAxisMax(double max) {
    mMaxY[0] = max;
  }

  public double getXAxisMin(int scale) {
    return mMinX[scale];
  }

  public double getXAxisMax(int scale) {
    return mMaxX[scale];
  }

  public double getYAxisMin(int scale) {
    return mMinY[scale];
  }

  public double getYAxisMax(int scale) {
    return mMaxY[scale];
  }

  public boolean isMinXSet(int scale) {
    return mMinX[scale] != Double.MAX_VALUE;
  }

  public boolean isMaxXSet(int scale) {
    return mMaxX[scale] != -Double.MAX_VALUE;
  }

  public boolean isMinYSet(int scale) {
    return mMinY[scale] != Double.MAX_VALUE;
  }

  public boolean isMaxYSet(int scale) {
    return mMaxY[scale] != -Double.MAX_VALUE;
  }

  /** Space between bars as a share of the bar width. */
  public void setBarSpacing(double spacing) {
    mBarSpacing = spacing;
  }

  public double getBarSpacing() {
    return mBarSpacing;
  }

  /** Colour of the area around the plot. */
  public void setMarginsColor(int color) {
    mMarginsColor = color;
  }

  public int getMarginsColor() {
    return mMarginsColor;
  }

  /** Radius of the point circles in pixels. */
  public void setPointSize(float size) {
    mPointSize = size;
  }

  public float getPointSize() {
    return mPointSize;
  }

  public void setGridColor(int color) {
    mGridColor = color;
  }

  public int getGridColor() {
    return mGridColor;
  }

  /** Paint of the grid shown by setShowGrid(boolean, int). */
  public void setGridPaint(Paint paint) {
    mGridPaint = paint;
  }

  public Paint getGridPaint() {
    return mGridPaint;
  }

  /** Grid lines drawn with the grid paint at the labels of one scale (the x labels count as scale 0). */
  public void setShowGrid(boolean show, int scale) {
    mShowGridOfScale[scale] = show;
  }

  public boolean getShowGrid(int scale) {
    return mShowGridOfScale[scale];
  }

  /** Solid grid lines at the x labels only. */
  public void setXShowGrid(boolean show) {
    mXShowGrid = show;
  }

  public boolean isXShowGrid() {
    return mXShowGrid;
  }

  public void setXLabelsAlign(Paint.Align align) {
    mXLabelsAlign = align;
  }

  public Paint.Align getXLabelsAlign() {
    return mXLabelsAlign;
  }

  /** Alignment of the y labels to their axis: LEFT puts them inside the plot. */
  public void setYLabelsAlign(Paint.Align align) {
    mYLabelsAlign = align;
  }

  public Paint.Align getYLabelsAlign() {
    return mYLabelsAlign;
  }

  /** The callers never turn the x labels. */
  public float getXLabelsAngle() {
    return 0;
  }

  // No touch handling in this stand-in (the callers switch zoom and pan off).
  public void setPanEnabled(boolean enabledX, boolean enabledY) {
  }

  public void setZoomEnabled(boolean enabledX, boolean enabledY) {
  }
}
