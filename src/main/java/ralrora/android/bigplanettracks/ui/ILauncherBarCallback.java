/*
 * Search-button callback that LauncherBar and TitleBar store through setCallback.
 */
package ralrora.android.bigplanettracks.ui;

public interface ILauncherBarCallback {
	
	void onSearchButtonPress();
	
}
