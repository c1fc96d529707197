// Stand-in for the achartengine library: point styles (the callers name only CIRCLE, and every
// line chart here draws its points as circles).
package org.achartengine.chart;

public enum PointStyle {
  CIRCLE
}
