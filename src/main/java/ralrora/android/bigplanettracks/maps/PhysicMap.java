package ralrora.android.bigplanettracks.maps;

public class PhysicMap {

	public static int getZoomLevel() {
		return 0;
	}
}
