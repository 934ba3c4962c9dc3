/*
 * Builds a GPX export in memory. Each saveLocation call adds a trkpt, and the variant with a note
 * or photo also adds a wpt. closeFile writes the whole file at once: metadata, then the waypoints,
 * then one trk with one trkseg. Points saved after closeFile reach the file only if closeFile runs
 * again, which rewrites the file.
 */
package ralrora.android.bigplanettracks.tracks.writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import ralrora.android.bigplanettracks.maps.ralrora.LocationEx;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.tracks.MyTimeUtils;

/**
 * A GPX 1.1 file under SQLLocalStorage.TRACK_PATH + "export/", named after the track. Waypoints
 * (notes and photos) must precede the track in GPX, so both are collected and written by closeFile.
 */
public class GpxFileEx {
	private final File file;
	private final String name, description;
	private final StringBuilder waypoints = new StringBuilder();
	private final StringBuilder trackpoints = new StringBuilder();

	public GpxFileEx(String name, String description) {
		this.name = name;
		this.description = description;
		file = new File(SQLLocalStorage.TRACK_PATH + "export/" + name + ".gpx");
	}

	public void saveLocation(LocationEx location) {
		trackpoints.append("<trkpt").append(point(location)).append("</trkpt>\n");
	}

	/** Also writes a waypoint with the description and, for a photo, a link to its file name. */
	public void saveLocation(LocationEx location, int actionType, String description, String photo) {
		saveLocation(location);
		// description here is the parameter, the note's text, not the track's description field.
		waypoints.append("<wpt").append(point(location)).append("<desc>").append(esc(description))
				.append("</desc>");
		if (photo != null && photo.length() > 0)
			waypoints.append("<link href=\"").append(esc(photo)).append("\"/>");
		waypoints.append("</wpt>\n");
	}

	public void closeFile() throws IOException {
		// Creates the export folder when it is missing; FileOutputStream replaces any existing
		// file of the same name.
		file.getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		// The same escaped name and description head both the metadata and the trk element.
		String meta = "<name>" + esc(name) + "</name><desc>" + esc(description) + "</desc>";
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"Ralrora\""
				+ " xmlns=\"http://www.topografix.com/GPX/1/1\">\n<metadata>" + meta + "</metadata>\n"
				+ waypoints + "<trk>" + meta + "<trkseg>\n" + trackpoints + "</trkseg></trk>\n</gpx>\n");
		w.close();
	}

	public File getFileHandler() {
		return file;
	}

	private static String point(LocationEx l) {
		// Coordinates and elevation use Java's default double text; the time is the
		// second-precision GMT stamp.
		return " lat=\"" + l.getLatitude() + "\" lon=\"" + l.getLongitude() + "\"><ele>" + l.getAltitude()
				+ "</ele><time>" + MyTimeUtils.getGMTTimeString(l.getTime()) + "</time>";
	}

	private static String esc(String s) {
		// & is replaced first, so the ampersands of the later entities are not escaped again: "a<b
		// & c" becomes "a&lt;b &amp; c". null becomes "".
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
