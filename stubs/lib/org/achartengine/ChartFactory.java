/*
 * Stand-in for the chart library (org.achartengine), written from this app's calls in
 * TrackInfoActivity. Builds the one kind of chart the app asks for: a line chart.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {

	private ChartFactory() {
	}

	public static GraphicalView getLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		// The library throws IllegalArgumentException when the dataset or renderer is null or
		// their series counts differ; this stub checks none of that.
		return new GraphicalView(context, dataset, renderer);
	}
}
