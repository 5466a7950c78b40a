/*
 * Stand-in for AChartEngine's bar chart: one bar per value of each series, in the series' color,
 * scaled to the largest value, with the x text label under it and the value above it.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Scales bars from zero to the largest y; unlike AChartEngine it ignores the type, so a stacked
 * chart is drawn like a default one.
 */
public class BarChart {

	public enum Type {
		DEFAULT, STACKED
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void draw(Canvas canvas, int width, int height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		double max = 0;
		int slots = 0;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				max = Math.max(max, series.getY(i));
				slots = Math.max(slots, (int) series.getX(i) + 1);
			}
		}
		if (max <= 0 || slots == 0) {
			return;
		}
		float slot = (float) width / slots;
		float text = paint.getTextSize();
		float top = text * 2;
		float bottom = height - text * 2;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				// Series sharing an x overlap here rather than standing side by side.
				float center = (float) ((series.getX(i) + 0.5) * slot);
				float barTop = (float) (bottom - (bottom - top) * series.getY(i) / max);
				paint.setColor(seriesRenderer.getColor());
				canvas.drawRect(center - slot * 0.4f, barTop, center + slot * 0.4f, bottom, paint);
				paint.setColor(Color.DKGRAY);
				canvas.drawText(String.valueOf((long) series.getY(i)), center, barTop - text / 2, paint);
				String label = renderer.getXTextLabel(series.getX(i));
				if (label != null) {
					canvas.drawText(label, center, bottom + text * 1.5f, paint);
				}
			}
		}
	}
}
