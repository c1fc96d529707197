// Stand-in for the achartengine library: line chart on a time axis; each series is a line of its
// renderer's colour and width with a circle at every value (filled when the renderer fills points).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TimeChart extends XYChart {

  private static final int SHAPE_WIDTH = 30;

  private String mDateFormat;

  public TimeChart() {
  }

  public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    super(dataset, renderer);
  }

  /** SimpleDateFormat pattern of the x labels; null keeps the default, chosen by the range. */
  public void setDateFormat(String format) {
    mDateFormat = format;
  }

  @Override
  protected DateFormat getXLabelsFormat(double start, double end) {
    return mDateFormat != null ? new SimpleDateFormat(mDateFormat)
        : super.getXLabelsFormat(start, end);
  }

  @Override
  public String getChartType() {
    return "Time";
  }

  @Override
  public void drawSeries(Canvas canvas, Paint paint, float[] points,
      SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex) {
    XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
    paint.setColor(renderer.getColor());
    paint.setStrokeWidth(renderer.getLineWidth());
    paint.setStyle(Style.STROKE);
    Path path = new Path();
    path.moveTo(points[0], points[1]);
    for (int i = 2; i < points.length; i += 2) {
      path.lineTo(points[i], points[i + 1]);
    }
    canvas.drawPath(path, paint);
    paint.setStyle(renderer.isFillPoints() ? Style.FILL : Style.STROKE);
    for (int i = 0; i < points.length; i += 2) {
      canvas.drawCircle(points[i], points[i + 1], mRenderer.getPointSize(), paint);
    }
  }

  @Override
  public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
      int seriesIndex, Paint paint) {
    paint.setStrokeWidth(((XYSeriesRenderer) renderer).getLineWidth());
    canvas.drawLine(x, y, x + SHAPE_WIDTH, y, paint);
    canvas.drawCircle(x + SHAPE_WIDTH / 2f, y, mRenderer.getPointSize(), paint);
  }

  @Override
  public int getLegendShapeWidth(int seriesIndex) {
    return SHAPE_WIDTH;
  }
}
