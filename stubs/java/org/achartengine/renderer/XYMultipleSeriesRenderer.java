/*
 * Stand-in for AChartEngine: how a chart is drawn. Only the labels' text size, the x text labels
 * and the series renderers are drawn with; the other setters keep nothing.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps only what BarChart reads; unlike AChartEngine, axis bounds set here are ignored, since
 * bars always scale from zero to the largest y.
 */
public class XYMultipleSeriesRenderer {

	private float labelsTextSize = 10;
	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public String getXTextLabel(double x) {
		return xTextLabels.get(x);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setXLabels(int labels) {
	}

	public void setScale(float scale) {
	}

	public void setChartTitleTextSize(float textSize) {
	}

	public void setAxisTitleTextSize(float textSize) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setShowGridY(boolean showGrid) {
	}

	public void setShowGridX(boolean showGrid) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setShowGrid(boolean showGrid) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setExternalZoomEnabled(boolean enabled) {
	}

	public void setAntialiasing(boolean antialiasing) {
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setLegendHeight(int height) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setTextTypeface(String typefaceName, int style) {
	}

	public void setYLabels(int labels) {
	}

	public void setYAxisMin(double min) {
	}

	public void setYAxisMax(double max) {
	}

	public void setXAxisMin(double min) {
	}

	public void setXAxisMax(double max) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setBackgroundColor(int color) {
	}

	public void setMarginsColor(int color) {
	}

	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setPointSize(float size) {
	}

	/**
	 * Margins are ignored too: bars fill the whole view width.
	 */
	public void setMargins(int[] margins) {
	}

	public void setXLabelsPadding(float padding) {
	}
}
