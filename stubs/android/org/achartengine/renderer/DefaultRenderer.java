// Stand-in for the achartengine library: chart-wide settings (title, colours, text sizes, legend,
// margins) and the series renderers.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

  private String mChartTitle = "";

  private float mChartTitleTextSize = 15;

  private int mBackgroundColor;

  private boolean mApplyBackgroundColor;

  private int mAxesColor = Color.LTGRAY;

  private int mLabelsColor = Color.LTGRAY;

  private float mLabelsTextSize = 10;

  private float mLegendTextSize = 12;

  private int mLegendHeight;

  private boolean mShowLegend = true;

  private boolean mShowGrid;

  /** Top, left, bottom, right. */
  private int[] mMargins = { 20, 30, 10, 20 };

  private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

  public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
    mRenderers.add(renderer);
  }

  public SimpleSeriesRenderer getSeriesRendererAt(int index) {
    return mRenderers.get(index);
  }

  public int getSeriesRendererCount() {
    return mRenderers.size();
  }

  public void setChartTitle(String title) {
    mChartTitle = title;
  }

  public String getChartTitle() {
    return mChartTitle;
  }

  public void setChartTitleTextSize(float size) {
    mChartTitleTextSize = size;
  }

  public float getChartTitleTextSize() {
    return mChartTitleTextSize;
  }

  public void setBackgroundColor(int color) {
    mBackgroundColor = color;
  }

  public int getBackgroundColor() {
    return mBackgroundColor;
  }

  public void setApplyBackgroundColor(boolean apply) {
    mApplyBackgroundColor = apply;
  }

  public boolean isApplyBackgroundColor() {
    return mApplyBackgroundColor;
  }

  public void setAxesColor(int color) {
    mAxesColor = color;
  }

  public int getAxesColor() {
    return mAxesColor;
  }

  public void setLabelsColor(int color) {
    mLabelsColor = color;
  }

  public int getLabelsColor() {
    return mLabelsColor;
  }

  public void setLabelsTextSize(float size) {
    mLabelsTextSize = size;
  }

  public float getLabelsTextSize() {
    return mLabelsTextSize;
  }

  public void setLegendTextSize(float size) {
    mLegendTextSize = size;
  }

  public float getLegendTextSize() {
    return mLegendTextSize;
  }

  /** Height in pixels of the legend strip under the chart; 0 sizes it from the legend text. */
  public void setLegendHeight(int height) {
    mLegendHeight = height;
  }

  public int getLegendHeight() {
    return mLegendHeight;
  }

  public void setShowLegend(boolean show) {
    mShowLegend = show;
  }

  public boolean isShowLegend() {
    return mShowLegend;
  }

  /** Solid grid lines at every x and y label. */
  public void setShowGrid(boolean show) {
    mShowGrid = show;
  }

  public boolean isShowGrid() {
    return mShowGrid;
  }

  /** The callers never hide the labels. */
  public boolean isShowLabels() {
    return true;
  }

  public void setMargins(int[] margins) {
    mMargins = margins;
  }

  public int[] getMargins() {
    return mMargins;
  }

  // The charts here have no touch handling, zoom buttons or external zoom (the callers switch them
  // off), so these settings change nothing.
  public void setZoomButtonsVisible(boolean visible) {
  }

  public void setExternalZoomEnabled(boolean enabled) {
  }

  public void setInScroll(boolean inScroll) {
  }
}
