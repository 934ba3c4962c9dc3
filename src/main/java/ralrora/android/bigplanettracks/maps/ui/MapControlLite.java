/*
 * Draws a small map preview at a fixed size. It keeps its own PhysicMap, built from the given
 * tile, and its own marker list, and draws both through MapControl.drawMap. Markers and the map
 * position may change from a worker thread: writers lock markersDB, as drawMap does, and redraw
 * with postInvalidate.
 */
package ralrora.android.bigplanettracks.maps.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ralrora.android.bigplanettracks.maps.AbstractCommand;
import ralrora.android.bigplanettracks.maps.Marker;
import ralrora.android.bigplanettracks.maps.PhysicMap;
import ralrora.android.bigplanettracks.maps.Place;
import ralrora.android.bigplanettracks.maps.RawTile;

/**
 * A map preview of a fixed size with its own markers, drawn like MapControl; a tap runs the
 * command. Markers and position may be set from a worker thread.
 */
public class MapControlLite extends View {

	/**
	 * Guarded by its own lock; drawMap, addMarker and cleanView synchronize on it.
	 */
	public List<Marker> markersDB = new ArrayList<Marker>();
	private final PhysicMap map;
	private int width, height;

	public MapControlLite(Context context, int width, int height, RawTile tile, float averageSpeed,
			float maxSpeed, final AbstractCommand command) {
		super(context);
		map = new PhysicMap(tile);
		setSize(width, height);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				command.execute();
			}
		});
	}

	public void addMarker(Place place, int imageType, int actionType, long actionID) {
		synchronized (markersDB) {
			markersDB.add(new Marker(place, imageType));
		}
		// Uses postInvalidate rather than invalidate, since this may run off the UI thread.
		postInvalidate();
	}

	public void goTo(int x, int y, int z, int offsetX, int offsetY) {
		map.goTo(x, y, z, offsetX, offsetY);
		postInvalidate();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// The new size takes effect at the next layout, through onMeasure.
		requestLayout();
	}

	public void cleanView() {
		synchronized (markersDB) {
			markersDB.clear();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always takes the size set here.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MapControl.drawMap(this, canvas, map, Collections.singletonList(markersDB));
	}
}
