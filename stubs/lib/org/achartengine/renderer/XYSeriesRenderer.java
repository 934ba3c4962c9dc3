/*
 * Stand-in for the chart library (org.achartengine), written from this app's calls in
 * TrackInfoActivity. How one series is drawn: line colour and width, and the point mark.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int color = Color.BLUE;
	/**
	 * This stub defaults to CIRCLE, while achartengine's XYSeriesRenderer defaults to
	 * PointStyle.POINT.
	 */
	private PointStyle pointStyle = PointStyle.CIRCLE;
	private float lineWidth = 1;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	/** Line width in pixels. */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
