package ralrora.android.bigplanettracks.maps;

public class Marker {
}
