package ralrora.android.bigplanettracks;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
