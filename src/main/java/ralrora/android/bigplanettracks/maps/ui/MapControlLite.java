package ralrora.android.bigplanettracks.maps.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ralrora.android.bigplanettracks.maps.AbstractCommand;
import ralrora.android.bigplanettracks.maps.Marker;
import ralrora.android.bigplanettracks.maps.Place;
import ralrora.android.bigplanettracks.maps.RawTile;

public class MapControlLite extends View {

	public List<Marker> markersDB = new ArrayList<Marker>();

	public MapControlLite(Context context, int width, int height, RawTile tile, float averageSpeed,
			float maxSpeed, AbstractCommand command) {
		super(context);
	}

	public void addMarker(Place place, int imageType, int actionType, long actionID) {
	}

	public void goTo(int x, int y, int z, int offsetX, int offsetY) {
	}

	public void setSize(int width, int height) {
	}

	public void cleanView() {
	}
}
