// Stand-in for the achartengine library: the base of every chart.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.SimpleSeriesRenderer;

public abstract class AbstractChart {

  public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

  public abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x,
      float y, int seriesIndex, Paint paint);

  public abstract int getLegendShapeWidth(int seriesIndex);

  /** Draws text, one line per "\n", turned by extraAngle degrees around (x, y). */
  protected void drawText(Canvas canvas, String text, float x, float y, Paint paint,
      float extraAngle) {
    canvas.save();
    canvas.rotate(extraAngle, x, y);
    String[] lines = text.split("\n");
    for (int i = 0; i < lines.length; i++) {
      canvas.drawText(lines[i], x, y + i * paint.getTextSize() * 1.2f, paint);
    }
    canvas.restore();
  }
}
