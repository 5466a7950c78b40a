/*
 * Stand-in for AChartEngine: the view that shows a chart.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.BarChart;

/**
 * Only draws its chart; unlike AChartEngine's view, it handles no touch.
 */
public class GraphicalView extends View {

	private final BarChart chart;

	public GraphicalView(Context context, BarChart chart) {
		super(context);
		this.chart = chart;
		setMinimumHeight((int) (300 * context.getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, getWidth(), getHeight());
	}
}
