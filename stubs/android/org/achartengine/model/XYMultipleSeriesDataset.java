// Stand-in for the achartengine library: the series of one chart, paired by index with the
// renderer's series renderers.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

  private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

  public void addSeries(XYSeries series) {
    mSeries.add(series);
  }

  public XYSeries getSeriesAt(int index) {
    return mSeries.get(index);
  }

  public int getSeriesCount() {
    return mSeries.size();
  }
}
