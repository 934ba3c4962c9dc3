/*
 * Stand-in for the chart library (org.achartengine), written from this app's calls in
 * TrackInfoActivity. The mark GraphicalView draws at each point of a series.
 */
package org.achartengine.chart;

/**
 * This stub has only DIAMOND and CIRCLE, while achartengine's PointStyle also has X, TRIANGLE,
 * SQUARE and POINT.
 */
public enum PointStyle {
	DIAMOND,
	CIRCLE
}
