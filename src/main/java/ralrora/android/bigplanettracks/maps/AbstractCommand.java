package ralrora.android.bigplanettracks.maps;

public abstract class AbstractCommand {

	public abstract void execute();
}
