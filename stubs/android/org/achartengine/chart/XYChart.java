// Stand-in for the achartengine library: the engine of the x/y charts. draw() lays out margins,
// background, axes, grid, labels, titles and legend from the renderer, works out the range of
// every scale, and hands each run of series points between missing values (y == Double.MAX_VALUE)
// to drawSeries. The x axis is a time axis in milliseconds.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;

/**
 * Lays out and paints x/y time charts, but does less than achartengine's XYChart. It has no zoom,
 * pan or click lookup. It always draws horizontally. Its x labels are always written as dates,
 * which achartengine does only in TimeChart; XYChart itself writes them as numbers. draw() works
 * out every scale's range into mCalcRange before any label or series is drawn, and both steps read
 * it back from there.
 */
public abstract class XYChart extends AbstractChart {

  private static final long MINUTE_MS = 60 * 1000;

  private static final long HOUR_MS = 60 * MINUTE_MS;

  private static final long DAY_MS = 24 * HOUR_MS;

  /** Ticks are aligned to this zone, UTC+8 (China time, the app's zone). */
  private static final long ZONE_OFFSET_MS = 8 * HOUR_MS;

  private static final long[] TIME_STEPS = { 1000, 5000, 15000, 30000, MINUTE_MS, 2 * MINUTE_MS,
      5 * MINUTE_MS, 10 * MINUTE_MS, 15 * MINUTE_MS, 30 * MINUTE_MS, HOUR_MS, 2 * HOUR_MS,
      3 * HOUR_MS, 6 * HOUR_MS, 12 * HOUR_MS, DAY_MS, 2 * DAY_MS, 7 * DAY_MS };

  protected XYMultipleSeriesDataset mDataset;

  protected XYMultipleSeriesRenderer mRenderer;

  private Rect mScreenR;

  /** Per scale: min x, max x, min y, max y. */
  private final Map<Integer, double[]> mCalcRange = new HashMap<Integer, double[]>();

  private int mTimeFlag;

  private boolean mAllowFormat;

  protected XYChart() {
  }

  public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    mDataset = dataset;
    mRenderer = renderer;
  }

  protected void setDatasetRenderer(XYMultipleSeriesDataset dataset,
      XYMultipleSeriesRenderer renderer) {
    mDataset = dataset;
    mRenderer = renderer;
  }

  public abstract String getChartType();

  /** Draws one run of points (x, y pairs in pixels); yAxisValue is the pixel y of value 0. */
  public abstract void drawSeries(Canvas canvas, Paint paint, float[] points,
      SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex);

  protected void drawSeries(XYSeries series, Canvas canvas, Paint paint, List<Float> pointsList,
      SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, Orientation or) {
    float[] points = new float[pointsList.size()];
    for (int i = 0; i < points.length; i++) {
      points[i] = pointsList.get(i);
    }
    // The series and or arguments are ignored. In achartengine this step also writes the point
    // values and records click areas when the renderer asks for them.
    drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex);
  }

  /** The area of each point that answers a click. */
  protected RectF[] clickableAreasForPoints(float[] points, float yAxisValue, int seriesIndex) {
    // draw() never calls this. achartengine's draw stores these areas for each series to answer
    // clicks, and its areas also carry each point's x and y values.
    RectF[] areas = new RectF[points.length / 2];
    float size = mRenderer.getPointSize();
    for (int i = 0; i < points.length; i += 2) {
      areas[i / 2] = new RectF(points[i] - size, points[i + 1] - size, points[i] + size,
          points[i + 1] + size);
    }
    return areas;
  }

  public Rect getScreenR() {
    return mScreenR;
  }

  public void setScreenR(Rect screenR) {
    mScreenR = screenR;
  }

  public double[] getCalcRange(int scale) {
    return mCalcRange.get(scale);
  }

  public void setCalcRange(double[] range, int scale) {
    mCalcRange.put(scale, range);
  }

  /** The unit of the x ticks: 1 whole hours, 2 whole days (midnight UTC+8), 3 whole minutes. */
  public void setTimeFlag(int timeFlag) {
    mTimeFlag = timeFlag;
  }

  public int getTimeFlag() {
    return mTimeFlag;
  }

  /**
   * Lets the time labels adapt to the span: round steps of at least the time flag's unit, as many
   * as the renderer's x label count allows. Without it the labels divide the span evenly.
   */
  public void setAllowFormat(boolean allowFormat) {
    mAllowFormat = allowFormat;
  }

  @Override
  public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
    XYMultipleSeriesRenderer renderer = mRenderer;
    paint.setAntiAlias(true);
    int[] margins = renderer.getMargins();
    int legendSize = !renderer.isShowLegend() ? 0 : renderer.getLegendHeight() > 0
        ? renderer.getLegendHeight() : (int) (renderer.getLegendTextSize() * 2);
    int left = x + margins[1];
    int top = y + margins[0];
    int right = x + width - margins[3];
    int bottom = y + height - margins[2] - legendSize;
    mScreenR = new Rect(left, top, right, bottom);
    if (renderer.isApplyBackgroundColor()) {
      paint.setColor(renderer.getBackgroundColor());
      canvas.drawRect(x, y, x + width, y + height, paint);
    }
    paint.setColor(renderer.getMarginsColor());
    canvas.drawRect(x, y, x + width, top, paint);
    canvas.drawRect(x, bottom, x + width, y + height, paint);
    canvas.drawRect(x, top, left, bottom, paint);
    canvas.drawRect(right, top, x + width, bottom, paint);

    int scales = renderer.getScalesCount();
    for (int scale = 0; scale < scales; scale++) {
      mCalcRange.put(scale, calcRange(scale));
    }
    paint.setTextSize(renderer.getLabelsTextSize());
    for (int scale = 0; scale < scales; scale++) {
      drawYLabels(canvas, paint, scale, left, top, right, bottom);
    }
    double[] range = mCalcRange.get(0);
    paint.setTextAlign(renderer.getXLabelsAlign());
    drawXLabels(getXLabels(range[0], range[1], renderer.getXLabels()), new Double[0], canvas,
        paint, left, top, bottom, (right - left) / (range[1] - range[0]), range[0], range[1]);

    float slack = renderer.getPointSize() + 1;
    canvas.save();
    canvas.clipRect(left - slack, top - slack, right + slack, bottom + slack);
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      XYSeries series = mDataset.getSeriesAt(i);
      range = mCalcRange.get(series.getScaleNumber());
      double xPixelsPerUnit = (right - left) / (range[1] - range[0]);
      double yPixelsPerUnit = (bottom - top) / (range[3] - range[2]);
      float yAxisValue = (float) Math.max(top, Math.min(bottom, bottom + yPixelsPerUnit * range[2]));
      List<Float> points = new ArrayList<Float>();
      for (int k = 0, count = series.getItemCount(); k <= count; k++) {
        if (k < count && series.getY(k) != Double.MAX_VALUE) {
          points.add((float) (left + xPixelsPerUnit * (series.getX(k) - range[0])));
          points.add((float) (bottom - yPixelsPerUnit * (series.getY(k) - range[2])));
        } else if (!points.isEmpty()) {
          // Every run is drawn as Orientation.HORIZONTAL. achartengine takes the orientation from
          // the renderer and rotates the canvas for VERTICAL.
          drawSeries(series, canvas, paint, points, renderer.getSeriesRendererAt(i), yAxisValue,
              i, Orientation.HORIZONTAL);
          points = new ArrayList<Float>();
        }
      }
    }
    canvas.restore();

    paint.setStyle(Style.FILL);
    paint.setStrokeWidth(1);
    paint.setPathEffect(null);
    paint.setColor(renderer.getAxesColor());
    canvas.drawLine(left, bottom, right, bottom, paint);
    canvas.drawLine(left, top, left, bottom, paint);
    if (scales > 1) {
      canvas.drawLine(right, top, right, bottom, paint);
    }
    paint.setColor(renderer.getLabelsColor());
    paint.setTextAlign(Align.CENTER);
    if (renderer.getChartTitle() != null) {
      paint.setTextSize(renderer.getChartTitleTextSize());
      drawText(canvas, renderer.getChartTitle(), x + width / 2f,
          y + renderer.getChartTitleTextSize(), paint, 0);
    }
    paint.setTextSize(renderer.getAxisTitleTextSize());
    if (renderer.getXTitle() != null) {
      drawText(canvas, renderer.getXTitle(), (left + right) / 2f, bottom
          + renderer.getLabelsTextSize() * 4 / 3 + renderer.getAxisTitleTextSize(), paint, 0);
    }
    if (renderer.getYTitle() != null) {
      drawText(canvas, renderer.getYTitle(), x + renderer.getAxisTitleTextSize(),
          (top + bottom) / 2f, paint, -90);
    }
    if (legendSize > 0) {
      drawLegend(canvas, paint, left, right, y + height - legendSize);
    }
  }

  /** The range of a scale: the renderer's limits where set, else the extremes of its data. */
  private double[] calcRange(int scale) {
    double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      XYSeries series = mDataset.getSeriesAt(i);
      for (int k = 0; series.getScaleNumber() == scale && k < series.getItemCount(); k++) {
        if (series.getY(k) != Double.MAX_VALUE) {
          range[0] = Math.min(range[0], series.getX(k));
          range[1] = Math.max(range[1], series.getX(k));
          range[2] = Math.min(range[2], series.getY(k));
          range[3] = Math.max(range[3], series.getY(k));
        }
      }
    }
    XYMultipleSeriesRenderer r = mRenderer;
    double[] set = { r.getXAxisMin(scale), r.getXAxisMax(scale), r.getYAxisMin(scale),
        r.getYAxisMax(scale) };
    boolean[] isSet = { r.isMinXSet(scale), r.isMaxXSet(scale), r.isMinYSet(scale),
        r.isMaxYSet(scale) };
    for (int i = 0; i < 4; i += 2) {
      range[i] = isSet[i] ? set[i] : range[i] == Double.MAX_VALUE ? 0 : range[i];
      range[i + 1] = isSet[i + 1] ? set[i + 1] : range[i + 1];
      if (!(range[i + 1] > range[i])) {
        range[i + 1] = range[i] + 1;
      }
    }
    return range;
  }

  private void drawYLabels(Canvas canvas, Paint paint, int scale, int left, int top, int right,
      int bottom) {
    double[] range = mCalcRange.get(scale);
    double yPixelsPerUnit = (bottom - top) / (range[3] - range[2]);
    NumberFormat format = new DecimalFormat("#0.######");
    for (int i = mDataset.getSeriesCount() - 1; i >= 0; i--) {
      XYSeries series = mDataset.getSeriesAt(i);
      if (series.getScaleNumber() == scale && series instanceof TimeSeries
          && ((TimeSeries) series).getFormat() != null) {
        format = new DecimalFormat(((TimeSeries) series).getFormat());
      }
    }
    // Scale 0 is on the left, aligned to its axis as set; the others are outside the right axis.
    Align align = scale == 0 ? mRenderer.getYLabelsAlign() : Align.LEFT;
    float anchor = scale > 0 ? right + 4 : align == Align.LEFT ? left + 4
        : align == Align.RIGHT ? left - 4 : left;
    paint.setTextAlign(align);
    for (double label : getLabels(range[2], range[3], mRenderer.getYLabels())) {
      float yLabel = (float) (bottom - yPixelsPerUnit * (label - range[2]));
      paint.setColor(mRenderer.getLabelsColor());
      drawText(canvas, format.format(label), anchor, yLabel + paint.getTextSize() / 3, paint, 0);
      if (scale == 0 && mRenderer.isShowGrid()) {
        paint.setColor(mRenderer.getGridColor());
        canvas.drawLine(left, yLabel, right, yLabel, paint);
      }
      if (mRenderer.getShowGrid(scale)) {
        canvas.drawLine(left, yLabel, right, yLabel, mRenderer.getGridPaint());
      }
    }
  }

  /** About count round values from min to max: steps of 1, 2 or 5 times a power of ten. */
  private static List<Double> getLabels(double min, double max, int count) {
    double rawStep = (max - min) / Math.max(count, 1);
    double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
    double norm = rawStep / magnitude;
    double step = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * magnitude;
    List<Double> labels = new ArrayList<Double>();
    for (long k = (long) Math.ceil(min / step); k * step <= max + step * 1e-9; k++) {
      labels.add(k * step);
    }
    return labels;
  }

  /**
   * About count time ticks from min to max: the smallest step of at least the time flag's unit
   * that gives no more than count ticks, aligned to UTC+8 (evenly divided without allowFormat).
   */
  private List<Double> getXLabels(double min, double max, int count) {
    List<Double> labels = new ArrayList<Double>();
    for (int i = 0; !mAllowFormat && i <= Math.max(count, 1); i++) {
      labels.add(min + i * (max - min) / Math.max(count, 1));
    }
    if (!mAllowFormat) {
      return labels;
    }
    long unit = mTimeFlag == 1 ? HOUR_MS : mTimeFlag == 2 ? DAY_MS : mTimeFlag == 3 ? MINUTE_MS : 0;
    long step = -1;
    for (int i = 0; i < TIME_STEPS.length && step < 0; i++) {
      if (TIME_STEPS[i] >= unit && (max - min) / TIME_STEPS[i] <= Math.max(count, 1)) {
        step = TIME_STEPS[i];
      }
    }
    if (step < 0) {
      step = (long) Math.ceil((max - min) / Math.max(count, 1) / DAY_MS) * DAY_MS;
    }
    for (long t = (long) Math.ceil((min + ZONE_OFFSET_MS) / step) * step - ZONE_OFFSET_MS;
        t <= max; t += step) {
      labels.add((double) t);
    }
    return labels;
  }

  /** The format of the x labels from start to end; TimeChart takes its own pattern. */
  protected DateFormat getXLabelsFormat(double start, double end) {
    return end - start >= DAY_MS ? DateFormat.getDateTimeInstance(DateFormat.SHORT,
        DateFormat.SHORT) : DateFormat.getTimeInstance(DateFormat.SHORT);
  }

  protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels, Canvas canvas,
      Paint paint, int left, int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
    int length = xLabels.size();
    DateFormat format = length > 0 ? getXLabelsFormat(xLabels.get(0), xLabels.get(length - 1))
        : null;
    for (double label : xLabels) {
      float xLabel = (float) (left + xPixelsPerUnit * (label - minX));
      drawXLabel(canvas, paint, format.format(new Date(Math.round(label))), xLabel, bottom);
      if (mRenderer.isShowGrid() || mRenderer.isXShowGrid()) {
        paint.setColor(mRenderer.getGridColor());
        canvas.drawLine(xLabel, bottom, xLabel, top, paint);
      }
      if (mRenderer.getShowGrid(0)) {
        canvas.drawLine(xLabel, bottom, xLabel, top, mRenderer.getGridPaint());
      }
    }
    drawXTextLabels(xTextLabels, canvas, paint, mRenderer.isShowLabels(), left, top, bottom,
        xPixelsPerUnit, minX, maxX);
  }

  private void drawXLabel(Canvas canvas, Paint paint, String text, float xLabel, int bottom) {
    paint.setColor(mRenderer.getLabelsColor());
    canvas.drawLine(xLabel, bottom, xLabel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
    drawText(canvas, text, xLabel, bottom + mRenderer.getLabelsTextSize() * 4 / 3, paint,
        mRenderer.getXLabelsAngle());
  }

  /**
   * Labels at extra x locations. The callers set none, so draw() passes an empty array; each
   * location given within the range gets a tick and its time.
   */
  protected void drawXTextLabels(Double[] xTextLabels, Canvas canvas, Paint paint,
      boolean showLabels, int left, int top, int bottom, double xPixelsPerUnit, double minX,
      double maxX) {
    for (Double location : xTextLabels) {
      // Each location is labelled with its formatted time. achartengine instead writes the text
      // the renderer holds for that location.
      if (showLabels && minX <= location && location <= maxX) {
        drawXLabel(canvas, paint, getXLabelsFormat(minX, maxX).format(new Date(Math.round(
            location))), (float) (left + xPixelsPerUnit * (location - minX)), bottom);
      }
    }
  }

  /** One row after another of series shapes and titles, wrapping at the right of the plot. */
  private void drawLegend(Canvas canvas, Paint paint, int left, int right, int legendTop) {
    float textSize = mRenderer.getLegendTextSize();
    float currentX = left;
    float currentY = legendTop + textSize;
    paint.setTextSize(textSize);
    paint.setTextAlign(Align.LEFT);
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      String title = String.valueOf(mDataset.getSeriesAt(i).getTitle());
      int shapeWidth = getLegendShapeWidth(i);
      float itemWidth = shapeWidth + 5 + paint.measureText(title) + textSize;
      if (currentX + itemWidth > right && currentX > left) {
        currentX = left;
        currentY += textSize * 1.5f;
      }
      SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
      paint.setStyle(Style.FILL);
      paint.setColor(seriesRenderer.getColor());
      drawLegendShape(canvas, seriesRenderer, currentX, currentY - textSize / 3, i, paint);
      paint.setStyle(Style.FILL);
      paint.setColor(mRenderer.getLabelsColor());
      drawText(canvas, title, currentX + shapeWidth + 5, currentY, paint, 0);
      currentX += itemWidth;
    }
  }
}
