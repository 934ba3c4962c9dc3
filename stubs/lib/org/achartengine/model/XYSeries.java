/*
 * Stand-in for the chart library (org.achartengine), written from this app's calls in
 * TrackInfoActivity. One series of (x, y) points, kept in the order they are added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();
	private double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
	private double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

	/**
	 * Both arguments are dropped in this stub, while achartengine's XYSeries keeps the title and
	 * scale number and returns them from getTitle and getScaleNumber.
	 */
	public XYSeries(String title, int scaleNumber) {
	}

	public void add(double x, double y) {
		xs.add(x);
		ys.add(y);
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}

	/** The range getters are meaningful only when getItemCount() > 0. */
	public double getMinX() {
		return minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxY() {
		return maxY;
	}
}
