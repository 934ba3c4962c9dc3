package ralrora.android.bigplanettracks.tracks.writer;

import java.io.File;

import ralrora.android.bigplanettracks.maps.ralrora.LocationEx;

public class GpxFileEx {

	public GpxFileEx(String name, String description) {
	}

	public void saveLocation(LocationEx location) { }
	public void saveLocation(LocationEx location, int actionType, String description, String photo) { }
	public void closeFile() { }
	public File getFileHandler() { return null; }
}
