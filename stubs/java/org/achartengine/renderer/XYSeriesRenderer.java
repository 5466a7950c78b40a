/*
 * Stand-in for AChartEngine: how one series is drawn. Only its color is drawn with; the other
 * setters keep nothing.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {

	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setFillPoints(boolean fill) {
	}

	/**
	 * Ignored; values are always drawn.
	 */
	public void setDisplayChartValues(boolean display) {
	}

	public void setChartValuesTextSize(float textSize) {
	}
}
