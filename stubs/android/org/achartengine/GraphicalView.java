// Stand-in for the achartengine library: the view that shows a chart; every onDraw draws the chart
// over the whole view. It has no touch, zoom or pan handling (every caller switches those off).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

public class GraphicalView extends View {

  private final AbstractChart mChart;

  public GraphicalView(Context context, AbstractChart chart) {
    super(context);
    mChart = chart;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    mChart.draw(canvas, 0, 0, getWidth(), getHeight(), new Paint());
  }
}
