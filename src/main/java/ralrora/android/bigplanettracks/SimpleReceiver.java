/*
 * Turns two broadcast actions into recording steps: a request sends message 1001 to
 * BigPlanet.recordinganduploadingHandler, while a cancel removes the service's listener from
 * locationManagerforRecord at once. Any other action is only logged.
 */
package ralrora.android.bigplanettracks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import ralrora.android.bigplanettracks.maps.Logex;

public class SimpleReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String actions = intent.getAction();
        if (actions.equals(BigPlanet.SimpleRequestLocationUpdateAction)) {
            Logex.message("Recording", "register location request");
            
            // Exceptions from sending, such as a null static handler, are printed instead of
            // crashing the receiver.
            try {
                Message msg = new Message();
                msg.what = 1001;
                BigPlanet.recordinganduploadingHandler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (actions.equals(BigPlanet.SimpleCancelLocationUpdateAction)) {
            Logex.message("Recording", "cancel location request");
            // When no service is running and published, there is no listener to remove, so the
            // cancel does nothing.
            if (BigPlanet.simpleLocationService != null)
                BigPlanet.locationManagerforRecord.removeUpdates(BigPlanet.simpleLocationService);
        }
        else {
            Logex.message("Recording", "Not above type");
        }
    }
    
}
