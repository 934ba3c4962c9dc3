/*
 * A mutable pair used for pixels, for tile numbers, or for longitude (x) and latitude (y).
 */
package ralrora.android.bigplanettracks.maps.geoutils;

public class Point {

	public double x, y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
