// Stand-in for the achartengine library (a variant's own type): bar chart on a time axis. Each
// value is a bar from the value 0 line, as wide as the closest spacing of the series' times allows
// (less the renderer's bar spacing), with an optional border.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TimeBarChart extends XYChart {

  private static final int SHAPE_WIDTH = 12;

  public TimeBarChart() {
  }

  @Override
  public String getChartType() {
    return "TimeBarChart";
  }

  @Override
  public void drawSeries(Canvas canvas, Paint paint, float[] points,
      SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex) {
    XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
    RectF[] bars = getBars(points, yAxisValue, seriesIndex);
    for (RectF bar : bars) {
      paint.setStyle(Style.FILL);
      paint.setColor(renderer.getColor());
      canvas.drawRect(bar, paint);
      if (renderer.isAllowBarBorder()) {
        paint.setStyle(Style.STROKE);
        paint.setColor(renderer.getBarBorderColor());
        paint.setStrokeWidth(renderer.getBarBorderWidth());
        canvas.drawRect(bar, paint);
      }
    }
  }

  private RectF[] getBars(float[] points, float yAxisValue, int seriesIndex) {
    XYSeries series = mDataset.getSeriesAt(seriesIndex);
    double[] range = getCalcRange(series.getScaleNumber());
    double step = 0;
    for (int k = 1; k < series.getItemCount(); k++) {
      double difference = Math.abs(series.getX(k) - series.getX(k - 1));
      if (difference > 0 && (step == 0 || difference < step)) {
        step = difference;
      }
    }
    if (step == 0) {
      step = (range[1] - range[0]) / 20;
    }
    float halfWidth = (float) (step * getScreenR().width() / (range[1] - range[0]) / 2
        / (1 + mRenderer.getBarSpacing()));
    RectF[] bars = new RectF[points.length / 2];
    for (int i = 0; i < points.length; i += 2) {
      bars[i / 2] = new RectF(points[i] - halfWidth, Math.min(points[i + 1], yAxisValue),
          points[i] + halfWidth, Math.max(points[i + 1], yAxisValue));
    }
    return bars;
  }

  @Override
  protected RectF[] clickableAreasForPoints(float[] points, float yAxisValue, int seriesIndex) {
    return ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(seriesIndex)).isChangeBarClickArea()
        ? getBars(points, yAxisValue, seriesIndex)
        : super.clickableAreasForPoints(points, yAxisValue, seriesIndex);
  }

  @Override
  public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
      int seriesIndex, Paint paint) {
    canvas.drawRect(x, y - SHAPE_WIDTH / 2f, x + SHAPE_WIDTH, y + SHAPE_WIDTH / 2f, paint);
  }

  @Override
  public int getLegendShapeWidth(int seriesIndex) {
    return SHAPE_WIDTH;
  }
}
