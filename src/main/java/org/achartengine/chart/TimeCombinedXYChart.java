package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;

public class TimeCombinedXYChart extends XYChart {

  private XYChart[] mCharts;

  private String mDateFormat;

  private Class[] xyChartTypes = new Class[] { TimeChart.class, TimeBarChart.class };

  public static final long DAY = 24 * 60 * 60 * 1000;

  public TimeCombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
      String[] types, String format) {
    super(dataset, renderer);
    mCharts = new XYChart[types.length];
    // Series i, types[i] and series renderer i are paired by index; the dataset must hold at least
    // types.length series.
    for (int i = 0; i < mCharts.length; i++) {
      try {
        // Reflection failures are swallowed here; they leave the slot null and surface as the
        // IllegalArgumentException below.
        mCharts[i] = getXYChart(types[i]);
      } catch (Exception e) {
      }
      if (mCharts[i] == null) {
        throw new IllegalArgumentException("Unknown chart type " + types[i]);
      }
      // Each child chart gets a one-series dataset and renderer, so inside the child that series
      // is always index 0, which is why every delegating call passes 0.
      XYMultipleSeriesDataset d = new XYMultipleSeriesDataset();
      d.addSeries(dataset.getSeriesAt(i));
      XYMultipleSeriesRenderer r = new XYMultipleSeriesRenderer();
      r.setBarSpacing(renderer.getBarSpacing());
      r.setPointSize(renderer.getPointSize());
      // Axis limits are copied only when set for the series' own scale, so the child keeps its
      // defaults otherwise.
      int scale = dataset.getSeriesAt(i).getScaleNumber();
      if (renderer.isMinXSet(scale)) {
        r.setXAxisMin(renderer.getXAxisMin(scale));
      }
      if (renderer.isMaxXSet(scale)) {
        r.setXAxisMax(renderer.getXAxisMax(scale));
      }
      if (renderer.isMinYSet(scale)) {
        r.setYAxisMin(renderer.getYAxisMin(scale));
      }
      if (renderer.isMaxYSet(scale)) {
        r.setYAxisMax(renderer.getYAxisMax(scale));
      }
      r.addSeriesRenderer(renderer.getSeriesRendererAt(i));
      mCharts[i].setDatasetRenderer(d, r);
      mDateFormat = format;
    }
  }

  /**
   * Returns the date format to be used for formatting a timestamp label.
   * 
   * @param start the start range value
   * @param end the end range value
   * @return the date format
   */
  private DateFormat getDateFormat(double start, double end) {
    // A custom pattern wins; if SimpleDateFormat rejects it, the range-based default below is used
    // instead.
    if (mDateFormat != null) {
      try {
        return new SimpleDateFormat(mDateFormat);
      } catch (Exception e) {
      }
    }
    DateFormat format = DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
    double diff = end - start;
    // Spans strictly between one and five days show date and time, spans under a day show time
    // only; exactly one day, or five days or more, show the medium date.
    if (diff > DAY && diff < 5 * DAY) {
      format = DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT);
    } else if (diff < DAY) {
      format = DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
    }
    return format;
  }

  /**
   * Returns the chart object to match the type.
   * 
   * @param type the chart type
   * @return the chart object
   * @throws IllegalAccessException if a chart class cannot be accessed
   * @throws InstantiationException if a chart class cannot be instantiated
   */
  private XYChart getXYChart(String type) throws IllegalAccessException, InstantiationException {
    // Instantiates each candidate class in turn and keeps the first whose chart type equals the
    // requested string; no match returns null.
    XYChart chart = null;
    for (int i = 0, length = xyChartTypes.length; i < length && chart == null; i++) {
      chart = (XYChart) xyChartTypes[i].newInstance();
      if (!type.equals(chart.getChartType())) {
        chart = null;
      }
    }
    return chart;
  }

  /**
   * Returns clickable areas for all points of a specific renderer in this chart.
   * 
   * @param points the points coordinates
   * @param yAxisValue the minimum value of the y axis
   * @param seriesIndex the series index
   * @return the clickable areas
   */
  @Override
  protected RectF[] clickableAreasForPoints(float[] points, float yAxisValue, int seriesIndex) {
    // Delegates to the child chart for this series, which holds that series at index 0.
    return mCharts[seriesIndex].clickableAreasForPoints(points, yAxisValue, 0);
  }

  /**
   * Draws a legend shape at a specific location.
   * 
   * @param canvas the canvas where to draw the legend shape
   * @param renderer the simple series renderer
   * @param x the X value of the shape to be drawn
   * @param y the Y value of the shape to be drawn
   * @param seriesIndex the series index
   * @param paint the paint to be used for drawing
   */
  @Override
  public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
      int seriesIndex, Paint paint) {
    // Legend shape comes from the child chart type, so mixed types show their own shapes.
    mCharts[seriesIndex].drawLegendShape(canvas, renderer, x, y, 0, paint);
  }

  /**
   * Draws a series.
   * 
   * @param canvas the canvas to paint to
   * @param paint the paint to be used for drawing
   * @param points the array of points to be used for drawing the series
   * @param renderer the series renderer
   * @param yAxisValue the minimum value of the y axis
   * @param seriesIndex the index of the series currently being drawn
   */
  @Override
  public void drawSeries(Canvas canvas, Paint paint, float[] points,
      SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex) {
    // The child chart is never laid out on its own, so screen bounds and the range for this
    // series' scale are pushed into it before every draw.
    mCharts[seriesIndex].setScreenR(getScreenR());
    mCharts[seriesIndex].setCalcRange(getCalcRange(mDataset.getSeriesAt(seriesIndex).getScaleNumber()), 0);
    mCharts[seriesIndex].drawSeries(canvas, paint, points, renderer, yAxisValue, 0);
  }

  @Override
  protected void drawSeries(XYSeries series, Canvas canvas, Paint paint, List pointsList,
      SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, Orientation or) {
    // Same synchronisation as the other drawSeries overload, required before delegating the
    // list-based drawing.
    mCharts[seriesIndex].setScreenR(getScreenR());
    mCharts[seriesIndex].setCalcRange(getCalcRange(mDataset.getSeriesAt(seriesIndex).getScaleNumber()), 0);
    mCharts[seriesIndex].drawSeries(series, canvas, paint, pointsList, renderer, yAxisValue, 0, or);
  }

  /**
   * The graphical representation of the labels on the X axis.
   * 
   * @param xLabels the X labels values
   * @param xTextLabels the X text labels values
   * @param canvas the canvas to paint to
   * @param paint the paint to be used for drawing
   * @param left the left value of the labels area
   * @param top the top value of the labels area
   * @param bottom the bottom value of the labels area
   * @param xPixelsPerUnit the amount of pixels per one unit in the chart labels
   * @param minX the minimum value on the X axis in the chart
   * @param maxX the maximum value on the X axis in the chart
   */
  @Override
  protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels, Canvas canvas,
      Paint paint, int left, int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
    int length = xLabels.size();
    if (length > 0) {
      boolean showLabels = mRenderer.isShowLabels();
      boolean showGridX = mRenderer.isShowGrid();
      Paint gridPaint = mRenderer.getGridPaint();
      // One format is chosen for the whole axis from the first and last label, so every tick uses
      // the same pattern.
      DateFormat format = getDateFormat(xLabels.get(0), xLabels.get(length - 1));
      Rect screenR = getScreenR();
      for (int i = 0; i < length; i++) {
        long label = Math.round(xLabels.get(i));
        long adjustDateShiftMs = 0;
        if (1 == getTimeFlag()) {//HOUR
          // Rounds the label up to the next whole hour; e.g. a remainder of 1,200,000 ms adds
          // 2,400,000 ms, while an exact hour stays put.
          adjustDateShiftMs = label % DateUtils.HOUR_IN_MILLIS == 0 ? 0 : DateUtils.HOUR_IN_MILLIS - (label % DateUtils.HOUR_IN_MILLIS);
        } else if (2 == getTimeFlag()) {//DAY
          // Moves the label to the instant whose remainder modulo one day is exactly 16 hours,
          // forward or back; e.g. remainder 10h gives 24-10-8 = +6h, remainder 20h gives -4h, and
          // 16h gives no shift.
          adjustDateShiftMs = label % DateUtils.DAY_IN_MILLIS == 16 * DateUtils.HOUR_IN_MILLIS ? 0 : DateUtils.DAY_IN_MILLIS - (label % DateUtils.DAY_IN_MILLIS) - 8 * DateUtils.HOUR_IN_MILLIS;
        } else if (3 == getTimeFlag()) {//MINUTE
          // Rounds the label up to the next whole minute in the same way as the hour case.
          adjustDateShiftMs = label % (60 * 1000) == 0 ? 0 : 60 * 1000 - (label % (60 * 1000));
        }

        // The shift is applied both to the pixel position and to the formatted date, so tick, text
        // and grid line stay on the same instant.
        float xLabel = (float) (left + xPixelsPerUnit * (label + adjustDateShiftMs - minX));
        // Only ticks inside the screen rectangle get label text and the per-axis grid line; the
        // general grid line below is drawn regardless.
        boolean inScreen = screenR.left <= xLabel && xLabel <= screenR.right;
        if (showLabels && inScreen) {
          paint.setColor(mRenderer.getLabelsColor());
          canvas.drawLine(xLabel, bottom, xLabel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
          drawText(canvas, format.format(new Date(label + adjustDateShiftMs)), xLabel, bottom
                  + mRenderer.getLabelsTextSize() * 4 / 3, paint, mRenderer.getXLabelsAngle());
        }
        if (mRenderer.getShowGrid(0) && inScreen) {
          paint.setColor(mRenderer.getGridColor());
          canvas.drawLine(xLabel, bottom, xLabel, top, gridPaint);
        }
        if (showGridX) {
          paint.setColor(mRenderer.getGridColor());
          canvas.drawLine(xLabel, bottom, xLabel, top, paint);
        }
      }
    }
    // Custom text labels are drawn even when there are no numeric labels.
    drawXTextLabels(xTextLabels, canvas, paint, true, left, top, bottom, xPixelsPerUnit, minX, maxX);
  }

  /**
   * Returns the chart type identifier.
   * 
   * @return the chart type
   */
  @Override
  public String getChartType() {
    return "TimeCombined";
  }

  /**
   * Returns the date format pattern to be used for formatting the X axis labels.
   * 
   * @return the date format pattern for the X axis labels. If null, the default
   *         format is used.
   */
  public String getDateFormat() {
    return mDateFormat;
  }

  /**
   * Returns the width of the legend shape.
   * 
   * @param seriesIndex the series index
   * @return the width of the legend shape
   */
  @Override
  public int getLegendShapeWidth(int seriesIndex) {
    return mCharts[seriesIndex].getLegendShapeWidth(0);
  }

  /**
   * Sets the date format pattern to be used for formatting the X axis labels.
   * 
   * @param format the date format pattern for the X axis labels in
   *          SimpleDateFormat format. If null, the default format is used.
   */
  public void setDateFormat(String format) {
    mDateFormat = format;
  }

}
