/*
 * Draws the main map and its markers, and turns touches into panning or marker taps. onDraw and
 * tap both take the marker lists from lists() and place each marker with toScreen() against the
 * main PhysicMap. They walk the lists in opposite orders, so the marker drawn on top is the one a
 * tap finds. drawMap() and toScreen() are static, so MapControlLite renders the same way with its
 * own map. A tap closes any open InfoWindow and, if it lands on a marker, opens the matching one
 * as a child view.
 */
package ralrora.android.bigplanettracks.maps.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.maps.Marker;
import ralrora.android.bigplanettracks.maps.MarkerManager;
import ralrora.android.bigplanettracks.maps.PhysicMap;
import ralrora.android.bigplanettracks.maps.Place;
import ralrora.android.bigplanettracks.maps.db.DAO;
import ralrora.android.bigplanettracks.maps.geoutils.GeoUtils;
import ralrora.android.bigplanettracks.maps.ralrora.ActionNotes;
import ralrora.android.bigplanettracks.maps.ralrora.InfoWindow;
import ralrora.android.bigplanettracks.util.Preferences;

/**
 * The main map: a placeholder tile grid (no tile server) with the tracks, bookmarks, notes,
 * photos and the current position; the open InfoWindow is its child. Dragging pans, a tap on a
 * marker opens its InfoWindow.
 */
public class MapControl extends RelativeLayout {

	/** The map sources, by RawTile.s. */
	public static final String[] SOURCES = { "Street", "Satellite", "Terrain" };
	/** Preferences key of the offline map mode. */
	public static final String OFFLINE_MODE = "offline_mode";
	// icons of the image types LOCATION, BOOKMARK, NOTE and PHOTO
	private static final int[] ICONS = { R.drawable.location_marker, R.drawable.bookmark_marker,
			R.drawable.notes36, R.drawable.images36 };
	/**
	 * The pixel distance from a marker's center within which a tap hits it.
	 */
	private static final int TAP_RADIUS = 24;

	public InfoWindow infoWindow;
	/**
	 * Taken from PhysicMap.getMain(); panning here moves this map's tile and offset.
	 */
	private final PhysicMap map = PhysicMap.getMain();
	/**
	 * The last touch point, used for panning. dragged is set once a move passes the drag
	 * threshold, and the release is then not taken as a tap.
	 */
	private float lastX, lastY;
	private boolean dragged;

	public MapControl(Context context) {
		super(context);
		// A ViewGroup skips onDraw by default; clearing this flag makes the map draw.
		setWillNotDraw(false);
	}

	public void clearInfoWin() {
		// The InfoWindow is the only child, so removing all views closes it; the stats flag is
		// reset with it.
		removeAllViews();
		BigPlanet.isOpenStatsWin = false;
	}

	/** Where the marker shows in the view, placed for the map's zoom first. */
	static PointF toScreen(View view, PhysicMap map, Marker m) {
		// A marker's tile and offset are cached per zoom. A fresh marker or a zoom change
		// recomputes them through MarkerManager.updateParams.
		if (m.tile == null || m.tile.z != map.tile.z) {
			MarkerManager.updateParams(m, map.tile.z);
		}
		// The map's own point sits at the view's center. For example, a marker one tile to the
		// right with the same offset lands 256 pixels right of center.
		return new PointF((m.tile.x - map.tile.x) * GeoUtils.TILE_SIZE + m.offsetX - map.offsetX + view.getWidth() / 2f,
				(m.tile.y - map.tile.y) * GeoUtils.TILE_SIZE + m.offsetY - map.offsetY + view.getHeight() / 2f);
	}

	/**
	 * Draws the map's tiles as squares in alternating tones, the lists' tracks as lines and their
	 * markers' icons, and the map source and mode. MapControlLite draws with it too.
	 */
	static void drawMap(View view, Canvas canvas, PhysicMap map, List<List<Marker>> lists) {
		// n is the number of tiles per side at this zoom, for example 2 at z 16. left and top are
		// the world pixels of the view's top-left corner.
		int size = GeoUtils.TILE_SIZE, n = 1 << (17 - map.tile.z);
		int left = map.tile.x * size + map.offsetX - view.getWidth() / 2;
		int top = map.tile.y * size + map.offsetY - view.getHeight() / 2;
		Paint paint = new Paint();
		canvas.drawColor(0xFF9AA8B0);
		// Starts at the first tile touching the view, never below 0, and stops past the view's
		// edge or the world's edge. Example: z 16, tile.x 0, offsetX 128 and width 480 give left
		// -112, so x runs over 0 and 1, drawn at 112 and 368.
		for (int x = Math.max(0, Math.floorDiv(left, size)); x < n && x * size < left + view.getWidth(); x++) {
			for (int y = Math.max(0, Math.floorDiv(top, size)); y < n && y * size < top + view.getHeight(); y++) {
				// Neighbouring tiles alternate in tone so the grid is visible.
				paint.setColor((x + y) % 2 == 0 ? 0xFFEDE9DF : 0xFFDDD8CB);
				canvas.drawRect(x * size - left, y * size - top, x * size - left + size, y * size - top + size, paint);
			}
		}
		paint.setColor(0xFF3060D0);
		paint.setStrokeWidth(4);
		for (List<Marker> list : lists) {
			// Holds the list's lock while walking it; this is the same lock MapControlLite's
			// writers take.
			synchronized (list) {
				PointF last = null;
				for (Marker m : list) {
					PointF p = toScreen(view, map, m);
					// Each line runs from the previous marker, whatever its type, to the current
					// non-icon marker; last still advances over icons.
					if (last != null && m.imageType < MarkerManager.LOCATION) {
						canvas.drawLine(last.x, last.y, p.x, p.y, paint);
					}
					last = p;
				}
				// A second pass draws the icons after all the lines, so no line covers an icon.
				for (Marker m : list) {
					if (m.imageType >= MarkerManager.LOCATION) {
						PointF p = toScreen(view, map, m);
						// Icon types from LOCATION onward index ICONS in the order listed there.
						Drawable icon = view.getResources().getDrawable(ICONS[m.imageType - MarkerManager.LOCATION]);
						int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
						// Centers the icon on the marker's point, extending half the icon's size
						// each way.
						icon.setBounds((int) p.x - w, (int) p.y - h, (int) p.x + w, (int) p.y + h);
						icon.draw(canvas);
					}
				}
			}
		}
		paint.setColor(0xFF333333);
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		// The source name is indexed by the map tile's s.
		canvas.drawText(SOURCES[map.tile.s] + " - " + view.getContext().getString(
				Preferences.getBoolean(OFFLINE_MODE, false) ? R.string.OFFLINE_MODE_LABEL : R.string.ONLINE_MODE_LABEL),
				8, 20, paint);
	}

	/** The marker lists in drawing order; the current position comes last. */
	private List<List<Marker>> lists() {
		// Built fresh on each call from MarkerManager's lists, in drawing order.
		List<List<Marker>> lists = new ArrayList<List<Marker>>(Arrays.asList(MarkerManager.savedTrackG,
				MarkerManager.markersDB, MarkerManager.markersG, MarkerManager.markers));
		Location l = BigPlanet.currentLocation;
		if (l != null) {
			// The current position is wrapped in a new marker on every call. Its tile is null, so
			// toScreen places it at the current zoom.
			Place place = new Place();
			place.setLat(l.getLatitude());
			place.setLon(l.getLongitude());
			lists.add(Arrays.asList(new Marker(place, MarkerManager.LOCATION)));
		}
		return lists;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawMap(this, canvas, map, lists());
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Down records the start point, move pans once past the threshold, and an up without a
		// drag counts as a tap.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (e.getX() - lastX), dy = (int) (e.getY() - lastY);
			// Panning starts once a move exceeds 10 pixels in |dx| + |dy|, for example 6 right and
			// 5 down. After that, every further move pans.
			if (dragged || Math.abs(dx) + Math.abs(dy) > 10) {
				// Negated so the content follows the finger: dragging right moves the map's point
				// left.
				map.move(-dx, -dy);
				// Adding the truncated dx, rather than taking e.getX(), keeps the fractions: a
				// 3.7-pixel move pans 3 and carries 0.7 to the next event.
				lastX += dx;
				lastY += dy;
				dragged = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				tap(e.getX(), e.getY());
			}
			break;
		}
		// Returning true keeps the view receiving the move and up events that follow a down.
		return true;
	}

	/** Opens the InfoWindow of the topmost marker at x, y; elsewhere closes the open one. */
	private void tap(float x, float y) {
		// Closes the window first, so a tap that hits nothing leaves no window open.
		clearInfoWin();
		Context context = getContext();
		List<List<Marker>> lists = lists();
		// Walks lists and markers from last to first, the reverse of the drawing order, so the
		// topmost icon wins.
		for (int i = lists.size() - 1; i >= 0; i--) {
			List<Marker> list = lists.get(i);
			synchronized (list) {
			for (int j = list.size() - 1; j >= 0; j--) {
				Marker m = list.get(j);
				PointF p = toScreen(this, map, m);
				// Points on lines cannot be tapped; only icons within TAP_RADIUS count.
				if (m.imageType < MarkerManager.LOCATION || Math.hypot(p.x - x, p.y - y) > TAP_RADIUS) {
					continue;
				}
				if (m.imageType == MarkerManager.BOOKMARK) {
					// Bookmark markers carry the bookmark id as their action id.
					infoWindow = new InfoWindow(context, new DAO(context), m.place.getActionID(), this);
				} else if (m.imageType != MarkerManager.LOCATION) {
					// Notes and photos open with their action type, their id and the map's width.
					infoWindow = new InfoWindow(context, new ActionNotes(context), m.place.getActionType(),
							m.place.getActionID(), getWidth(), this);
				} else if (BigPlanet.isGPSTracking) {
					infoWindow = new InfoWindow(context, this);
					BigPlanet.isOpenStatsWin = true;
				} else if (BigPlanet.isAutoRecording) {
					infoWindow = new InfoWindow(context, this, 0);
				}
				// The first hit ends the search, even a position marker when neither tracking nor
				// auto-recording opens a window.
				return;
			}
			}
		}
	}
}
