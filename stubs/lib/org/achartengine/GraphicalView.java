/*
 * Stand-in for the chart library (org.achartengine), written from this app's calls in
 * TrackInfoActivity. A view that draws a line chart from a dataset and its renderer: margins
 * and background colours, chart title, axis titles, labels, an optional grid, and each series
 * as a line scaled over the x/y range of all series, with a mark at every point.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.Locale;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The library's GraphicalView wraps a chart object and can zoom and pan on touch; this one takes
 * the dataset and renderer directly and handles no touch.
 */
public class GraphicalView extends View {

	/**
	 * Always five y intervals, whatever y-label count the renderer holds; the library takes that
	 * count from the renderer.
	 */
	private static final int Y_LABELS = 5;
	/**
	 * Labels, titles and axis lines are always white here, while the library uses the renderer's
	 * label and axes colours.
	 */
	private static final int TEXT_COLOR = Color.WHITE;
	private static final int GRID_COLOR = 0x66FFFFFF;
	private static final float GAP = 4;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final XYSeriesRenderer defaultSeriesRenderer = new XYSeriesRenderer();
	private final Paint fill = new Paint();
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF plot = new RectF();

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		fill.setStyle(Paint.Style.FILL);
		line.setStrokeJoin(Paint.Join.ROUND);
		line.setStrokeCap(Paint.Cap.ROUND);
		text.setColor(TEXT_COLOR);
	}

	/** Redraws the chart from the current dataset and renderer. Safe from any thread. */
	public void repaint() {
		postInvalidate();
	}

	/** Full available width (320dp when unbounded); height three quarters of the width. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (320 * getResources().getDisplayMetrics().density);
		}
		setMeasuredDimension(width, resolveSize(width * 3 / 4, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		fill.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, w, h, fill);

		// The range covers every series, widened when it is a single value.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			if (s.getItemCount() == 0)
				continue;
			minX = Math.min(minX, s.getMinX());
			maxX = Math.max(maxX, s.getMaxX());
			minY = Math.min(minY, s.getMinY());
			maxY = Math.max(maxY, s.getMaxY());
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (minX == maxX) {
			minX -= 1;
			maxX += 1;
		}
		if (minY == maxY) {
			minY -= 1;
			maxY += 1;
		}

		// Plot area: the margins, then room for the titles and labels.
		String chartTitle = nonNull(renderer.getChartTitle());
		String xTitle = nonNull(renderer.getXTitle());
		String yTitle = nonNull(renderer.getYTitle());
		float titleSize = renderer.getChartTitleTextSize();
		float axisSize = renderer.getAxisTitleTextSize();
		float labelSize = renderer.getLabelsTextSize();
		text.setTextSize(labelSize);
		float yLabelWidth = Math.max(text.measureText(label(minY, maxY - minY)),
				text.measureText(label(maxY, maxY - minY)));
		plot.top = margin(0) + (chartTitle.length() > 0 ? titleSize + GAP : 0) + GAP;
		plot.left = margin(1) + (yTitle.length() > 0 ? axisSize + GAP : 0) + yLabelWidth + GAP;
		plot.bottom = h - margin(2) - (xTitle.length() > 0 ? axisSize + GAP : 0) - labelSize - GAP;
		plot.right = w - margin(3);

		text.setTextAlign(Paint.Align.CENTER);
		if (chartTitle.length() > 0) {
			text.setTextSize(titleSize);
			canvas.drawText(chartTitle, w / 2f, margin(0) + titleSize, text);
		}
		if (xTitle.length() > 0) {
			text.setTextSize(axisSize);
			canvas.drawText(xTitle, (plot.left + plot.right) / 2, h - margin(2), text);
		}
		if (yTitle.length() > 0) {
			text.setTextSize(axisSize);
			canvas.save();
			canvas.rotate(-90, margin(1) + axisSize, (plot.top + plot.bottom) / 2);
			canvas.drawText(yTitle, margin(1) + axisSize, (plot.top + plot.bottom) / 2, text);
			canvas.restore();
		}
		if (plot.width() <= 0 || plot.height() <= 0)
			return;

		if (renderer.isApplyBackgroundColor()) {
			fill.setColor(renderer.getBackgroundColor());
			canvas.drawRect(plot, fill);
		}

		// Labels along both axes, with a grid line at each when asked.
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(1);
		line.setColor(GRID_COLOR);
		text.setTextSize(labelSize);
		int xLabels = Math.max(1, renderer.getXLabels());
		text.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i <= xLabels; i++) {
			float px = plot.left + plot.width() * i / xLabels;
			canvas.drawText(label(minX + (maxX - minX) * i / xLabels, maxX - minX), px,
					plot.bottom + GAP + labelSize, text);
			if (renderer.isShowGrid())
				canvas.drawLine(px, plot.top, px, plot.bottom, line);
		}
		text.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= Y_LABELS; i++) {
			float py = plot.bottom - plot.height() * i / Y_LABELS;
			canvas.drawText(label(minY + (maxY - minY) * i / Y_LABELS, maxY - minY),
					plot.left - GAP, py + labelSize / 3, text);
			if (renderer.isShowGrid())
				canvas.drawLine(plot.left, py, plot.right, py, line);
		}
		line.setColor(TEXT_COLOR);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, line);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, line);

		// Each series as a line in its renderer's colour and width, marked at every point.
		canvas.save();
		canvas.clipRect(plot);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			XYSeriesRenderer r = i < renderer.getSeriesRendererCount()
					? renderer.getSeriesRendererAt(i) : defaultSeriesRenderer;
			path.reset();
			for (int k = 0; k < s.getItemCount(); k++) {
				float px = toX(s.getX(k), minX, maxX);
				float py = toY(s.getY(k), minY, maxY);
				if (k == 0)
					path.moveTo(px, py);
				else
					path.lineTo(px, py);
			}
			line.setColor(r.getColor());
			line.setStrokeWidth(r.getLineWidth());
			line.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, line);
			line.setStyle(Paint.Style.FILL);
			float size = r.getLineWidth() + 2;
			for (int k = 0; k < s.getItemCount(); k++) {
				drawPoint(canvas, r.getPointStyle(), toX(s.getX(k), minX, maxX),
						toY(s.getY(k), minY, maxY), size);
			}
		}
		canvas.restore();
	}

	private float toX(double x, double minX, double maxX) {
		return (float) (plot.left + (x - minX) / (maxX - minX) * plot.width());
	}

	private float toY(double y, double minY, double maxY) {
		return (float) (plot.bottom - (y - minY) / (maxY - minY) * plot.height());
	}

	private void drawPoint(Canvas canvas, PointStyle style, float x, float y, float size) {
		if (style == PointStyle.DIAMOND) {
			path.reset();
			path.moveTo(x, y - size);
			path.lineTo(x + size, y);
			path.lineTo(x, y + size);
			path.lineTo(x - size, y);
			path.close();
			canvas.drawPath(path, line);
		} else {
			canvas.drawCircle(x, y, size, line);
		}
	}

	private float margin(int index) {
		int[] margins = renderer.getMargins();
		return margins != null && index < margins.length ? margins[index] : 0;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** Whole numbers for wide ranges, one or two decimals for narrow ones. */
	private static String label(double value, double span) {
		if (span >= 10)
			return String.valueOf(Math.round(value));
		return String.format(Locale.US, span >= 1 ? "%.1f" : "%.2f", value);
	}
}
