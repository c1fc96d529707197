// Stand-in for the achartengine library: how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

  private int mColor = Color.BLUE;

  public void setColor(int color) {
    mColor = color;
  }

  public int getColor() {
    return mColor;
  }
}
