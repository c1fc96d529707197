/*
 * Holds shared chart colours, point styles and number format patterns, and applies one look to
 * achartengine XYMultipleSeriesRenderer objects. createRenderer adds one coloured series renderer
 * per line. configureChart then adds the base style, text sizes and margins from app resources,
 * and the axis ranges. It must run after the series renderers exist, or its per-series loop misses
 * them. The two overloads differ in per-series styling, grid settings and how the Y range is
 * padded.
 */
package net.synero.shzh.common.chart;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseApplication;
import net.synero.util.NumberFormatUtils;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 图表配置
 * 
 */
public final class ChartConfig {
	/**
	 * 默认颜色 0 蓝色 1 紫色 2 土黄色 3 绿色 4 红色 5 灰色
	 */
	public static int[] SERIES_COLORS = new int[] { Color.rgb(0, 0, 255),
			Color.rgb(0xad, 0, 0xfe), Color.rgb(0x8f, 0x46, 0x1a),
			Color.rgb(0x1d, 0xac, 0), Color.rgb(0xf0, 0x19, 0x19),
			Color.rgb(0x80, 0x80, 0x80) };
	/**
	 * 颜色 0 红色 1 蓝色 2 紫色 3 土黄色 4 绿色
	 */
	public static int[] SERIES_COLORS_ALT = new int[] { Color.rgb(0xf0, 0x19, 0x19), Color.rgb(0, 0, 255),
			Color.rgb(0xad, 0, 0xfe), Color.rgb(0x8f, 0x46, 0x1a),
			Color.rgb(0x1d, 0xac, 0) };
	/**
	 * Six entries, matching SERIES_COLORS index for index.
	 */
	public static PointStyle[] SERIES_POINT_STYLES = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE };

	public static int[] BAR_COLORS = new int[] { Color.rgb(0xf9, 0xa5, 0x33), Color.rgb(0x0f, 0xd3, 0xff)};
	public static PointStyle[] BAR_POINT_STYLES = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE };

	/**
	 * Same value that applyBaseStyle passes to setPointSize.
	 */
	public static int POINT_SIZE = 6;

	public static int LIGHT_GRAY = Color.rgb(140, 140, 140);
	public static int GRID_COLOR = Color.rgb(100, 100, 100);
	public static int RED = Color.RED;
	public static String FORMAT_INT = "#0";
	public static String FORMAT_ONE_DECIMAL = "#0.0";
	public static String FORMAT_TWO_DECIMAL = "#0.00";
	public static String FORMAT_THREE_DECIMAL = "#0.000";

	/**
	 * 十六进制代码，对应<i>SERIES_COLORS</i>
	 */
	public static String[] HEX_COLORS = new String[] { "#0000FF", "#AD00FE",
			"#8F461A", "#1DAC00", "#F01919", "#808080" };

	/**
	 * colorArray must hold at least lineCount colours, or indexing throws; a lineCount of 0 gives
	 * a renderer with no series. The constructor argument 1 sets a single Y scale.
	 */
	public static XYMultipleSeriesRenderer createRenderer(int[] colorArray, int lineCount) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(1);
		for (int i = 0; i < lineCount; i++) {
			XYSeriesRenderer xYSeriesRenderer = new XYSeriesRenderer();
			xYSeriesRenderer.setColor(colorArray[i]);
			renderer.addSeriesRenderer(xYSeriesRenderer);
		}
		return renderer;
	}

	/**
	 * 配置基本样式
	 * 
	 * @param renderer
	 * @param chartTitle
	 *            图表标题
	 * @param xLabelText
	 *            X坐标轴名称
	 * @param yLabelText
	 *            Y坐标轴名称
	 */
	private static void applyBaseStyle(XYMultipleSeriesRenderer renderer,
                                       String chartTitle, String xLabelText, String yLabelText) {

		// The margins and the chart background use one shared colour.
		renderer.setMarginsColor(Color.rgb(0xb8, 0xe6, 0xfe));
		// Asks for about 6 labels on the X axis and 10 on the Y axis.
		renderer.setXLabels(6);
		renderer.setYLabels(10);
		// The later setShowGrid(false) in this method replaces this setting.
		renderer.setShowGrid(true, 0);
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);

		// 设置控件背景色
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.rgb(0xb8, 0xe6, 0xfe));
		renderer.setChartTitle(chartTitle);
		renderer.setXTitle(xLabelText);
		renderer.setYTitle(yLabelText);

		renderer.setShowGrid(false);
		renderer.setGridColor(GRID_COLOR);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setZoomButtonsVisible(false);

		renderer.setExternalZoomEnabled(true);
		renderer.setLegendHeight(40);
		renderer.setPointSize(6f);

		Paint gridPaint = new Paint();
		gridPaint.setColor(ChartConfig.GRID_COLOR);
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Paint.Style.STROKE);
		// A dash pattern of 5 on and 5 off, with phase 2, draws the grid as short dashes when the
		// grid is shown.
		float[] dashPattern2 = { 5, 5, 5, 5 };
		gridPaint.setPathEffect(new DashPathEffect(dashPattern2, 2));
		renderer.setGridPaint(gridPaint);
	}

	/**
	 * 配置图形样式
	 * 
	 * @param renderer
	 * @param chartTitle
	 *            图表标题
	 * @param xLabelText
	 *            X坐标轴名称
	 * @param yLabelText
	 *            Y坐标轴名称
	 * @param xMin
	 *            X轴最小值
	 * @param xMax
	 *            X轴最大值
	 * @param yMax
	 *            Y轴最大值
	 */
	public static void configureChart(XYMultipleSeriesRenderer renderer,
			String chartTitle, String xLabelText, String yLabelText,
			double xMin, double xMax, double yMax) {
		// 基础数据文字
		int basic_text_size = BaseApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.chart_text_size);
		// 应用基础样式
		applyBaseStyle(renderer, chartTitle, xLabelText, yLabelText);
		// 类目和坐标轴文字
		Resources resources = BaseApplication.instance.getResources();
		int axisTitle_text_size = resources
				.getDimensionPixelSize(R.dimen.TextSizeDegree_14sp);
		renderer.setAxisTitleTextSize(axisTitle_text_size);
		// 图表标题文字
		int chartTitle_text_size = resources
				.getDimensionPixelSize(R.dimen.TextSizeDegree_14sp);
		renderer.setChartTitleTextSize(chartTitle_text_size);
		// 坐标轴数字
		int axisNumber_text_size = resources
				.getDimensionPixelSize(R.dimen.TextSizeDegree_10sp);
		renderer.setLabelsTextSize(axisNumber_text_size);

		// 图例文字大小
		int label_text_size = resources
				.getDimensionPixelSize(R.dimen.TextSizeDegree_14sp);
		renderer.setLegendTextSize(label_text_size);

		renderer.setShowLegend(false);

		// 图像边界设置
		int margin_fix = resources
				.getDimensionPixelSize(R.dimen.maginDegree_20dp);
		int margin_bollow = resources
				.getDimensionPixelSize(R.dimen.maginDegree_40dp);
		// The order is top, left, bottom, right, so the larger 40dp margin goes on the right.
		renderer.setMargins(new int[] { margin_fix, margin_fix, margin_fix,
				margin_bollow });
		renderer.setInScroll(true);

		// Only series renderers added before this call are styled; each gets filled points, 2px
		// lines and grey 2px bar borders.
		for (int i = 0, length = renderer.getSeriesRendererCount(); i < length; ++i) {
			XYSeriesRenderer seriesRenderer = ((XYSeriesRenderer) renderer
					.getSeriesRendererAt(i));
			seriesRenderer.setFillPoints(true);
			seriesRenderer.setLineWidth(2);
			seriesRenderer.setAllowBarBorder(true);
			seriesRenderer.setBarBorderColor(GRID_COLOR);
			seriesRenderer.setBarBorderWidth(2);
			seriesRenderer.setChangeBarClickArea(true);
		}

		// Pan and zoom are turned off on both axes, so the chart stays static.
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setBarSpacing(0);
		// 设置最大最小值
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);

		// The top padding is a tenth of yMax, with a floor of 0.1, and the Y axis always starts at
		// 0. For example, yMax 50 gives delta 5 and an axis from 0 to 55. yMax 0.5 gives 0.05,
		// which is raised to 0.1, so the axis runs from 0 to 0.6.
		double delta = (yMax - 0) / 10;
		if (delta <= 0.1) {
			delta = 0.1;
		}

		renderer.setYAxisMin(0);
		renderer.setYAxisMax(yMax + delta);
	}

	/**
	 * 配置图形样式
	 * 
	 * @param renderer
	 * @param chartTitle
	 *            图形标题
	 * @param xLabelText
	 *            X轴名称
	 * @param yLabelText
	 *            Y轴名称
	 * @param xMin
	 *            X轴最小值
	 * @param xMax
	 *            X轴最大值
	 * @param yMin
	 *            Y轴最小值
	 * @param yMax
	 *            Y轴最大值
	 */
	public static void configureChart(XYMultipleSeriesRenderer renderer,
			String chartTitle, String xLabelText, String yLabelText,
			double xMin, double xMax,  double yMin, double yMax) {
		// 基础数据文字
		int basic_text_size = BaseApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.chart_text_size);
		// 应用基础样式
		applyBaseStyle(renderer, chartTitle, xLabelText, yLabelText);
		// 类目和坐标轴文字
		Resources resources = BaseApplication.instance.getResources();
		int axisTitle_text_size = resources
				.getDimensionPixelSize(R.dimen.TextSizeDegree_14sp);
		renderer.setAxisTitleTextSize(axisTitle_text_size);
		// 图表标题文字
		int chartTitle_text_size = resources
				.getDimensionPixelSize(R.dimen.TextSizeDegree_14sp);
		renderer.setChartTitleTextSize(chartTitle_text_size);
		// 坐标轴数字
		int axisNumber_text_size = resources
				.getDimensionPixelSize(R.dimen.TextSizeDegree_10sp);
		renderer.setLabelsTextSize(axisNumber_text_size);

		// 图例文字大小
		int label_text_size = resources
				.getDimensionPixelSize(R.dimen.TextSizeDegree_14sp);
		renderer.setLegendTextSize(label_text_size);

		// 图像边界设置
		int margin_fix = resources
				.getDimensionPixelSize(R.dimen.maginDegree_20dp);
		int margin_bollow = resources
				.getDimensionPixelSize(R.dimen.maginDegree_40dp);
		renderer.setMargins(new int[] { margin_fix, margin_fix, margin_fix,
				margin_bollow });
		renderer.setInScroll(true);

		for (int i = 0, length = renderer.getSeriesRendererCount(); i < length; ++i) {
			XYSeriesRenderer seriesRenderer = ((XYSeriesRenderer) renderer
					.getSeriesRendererAt(i));
			seriesRenderer.setLineWidth(2);
		}

		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		// Unlike the other overload, the general grid is off and the X grid is then turned on;
		// series get only the line width.
		renderer.setShowGrid(false);
		renderer.setXShowGrid(true);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		// 设置最大最小值
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);

		// Double.MAX_VALUE for yMax is replaced by 10, and Double.MIN_VALUE for yMin, which is the
		// smallest positive double, is replaced by 0.
		if(yMax==Double.MAX_VALUE){
			yMax=10;
		}
		if(yMin==Double.MIN_VALUE){
			yMin=0;
		}
		// Normally delta is a tenth of the range, at least 0.01, and both ends are padded by it
		// and rounded to two decimals. For example, yMin 20 and yMax 80 give delta 6 and an axis
		// from 14 to 86.
		double delta = (yMax - yMin) / 10;
		// A flat range tries |yMax|/10, /5, /2 and /1, each rounded to two decimals, until one is
		// non-zero; when all of them round to 0, delta falls back to 0.01.
		if (delta==0){
			// 逐步减小除数，直到得到非零的间隔
			int i = 10;
			// The divisor goes 10, 5, 2, 1, then 0, which ends the loop. With yMin and yMax both
			// 0.3, 0.3/10 = 0.03 is already non-zero, so the axis runs from 0.27 to 0.33. With
			// both 0.004, every division rounds to 0, so delta becomes 0.01.
			do{
				delta = NumberFormatUtils.roundTwoDecimals(Math.abs(yMax) / i);
				i = i / 2;
			} while (delta==0 && i!=0);
			if (delta == 0) {
				delta = 0.01;
			}
		}else {
			if (delta <= 0.01) {
				delta = 0.01;
			}
		}
		// Index 0 holds the padded maximum and index 1 the padded minimum.
		double yAxisValue[] = { NumberFormatUtils.roundTwoDecimals(yMax + delta),
				NumberFormatUtils.roundTwoDecimals(yMin - delta) };
		renderer.setYAxisMin(yAxisValue[1]);
		renderer.setYAxisMax(yAxisValue[0]);
	}
}
