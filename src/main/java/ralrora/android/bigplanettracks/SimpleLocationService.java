/*
 * Runs as a foreground service that puts itself in BigPlanet.simpleLocationService so it can act
 * as the LocationListener for a single location fix. An accepted fix is stored in
 * BigPlanet.clocationRecord, message 3 is sent to BigPlanet.updateLocationUpdateHandler, and the
 * listener is then removed from locationManagerforRecord, so fixes stop until updates are
 * requested again. The service never registers for updates itself; it only removes them. A
 * non-clearable notification, id 2, is shown from onCreate until onDestroy.
 */
package ralrora.android.bigplanettracks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import ralrora.android.bigplanettracks.maps.Logex;

public class SimpleLocationService extends Service implements LocationListener {
    
    private NotificationManager mNotificationManager;
    
    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // the running service is the listener that msg 1001 registers for one fix
        BigPlanet.simpleLocationService = this;
        Logex.message("Recording", "Service: onCreate()");
        showNotification();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logex.message("Recording", "Service: onDestroy()");
        clearNotification();
    }
    
    /**
     * Binding is not supported; the service is used only as a started service.
     */
    public IBinder onBind(Intent intent) {
        
        return null;
    }
    
    public void onLocationChanged(Location location) {
        // A fix with a latitude or longitude of exactly 0 is dropped, so points on the equator or
        // prime meridian are ignored.
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0)
        {
            // A fix is accepted when its accuracy is under 1000 m or no accuracy is reported; a
            // 1500 m fix is dropped, and the listener stays registered for a better one.
            if ((location.hasAccuracy() && location.getAccuracy() < 1000)
                    || !location.hasAccuracy())
            {
                Logex.message("Recording", "location is changed with acc:" + location.getAccuracy());
                BigPlanet.clocationRecord = location;
                Message msg = new Message();
                msg.what = 3;
                BigPlanet.updateLocationUpdateHandler.sendMessage(msg);
                if (BigPlanet.simpleLocationService != null)
                {
                    // Removing the listener here means each request delivers at most one accepted
                    // fix.
                    BigPlanet.locationManagerforRecord.removeUpdates(BigPlanet.simpleLocationService);
                }
            }
            // Every non-zero fix is logged here, including those rejected for accuracy.
            Logex.message("Recording", "onLocationChanged acc: " + location.getAccuracy());
        }
    }
    
    public void onProviderDisabled(String provider) {
        
    }
    
    public void onProviderEnabled(String provider) {
        
    }
    
    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }
    
    /**
     * Show a notification while this service is running.
     */
    private void showNotification() {
        int icon = R.drawable.recording;
        
        CharSequence contentTitle = getString(R.string.app_name);
        
        CharSequence contentText = getString(R.string.notify_uploading);
        
        // The PendingIntent to launch our activity if the user selects this
        // notification
        Intent mIntent = new Intent(this, BigPlanet.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mIntent,
                4194304);
        
        Notification notification = new Notification.Builder(this).setSmallIcon(icon)
                .setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(contentIntent).build();
        // FLAG_NO_CLEAR stops the user from dismissing the notification while recording runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.icon = icon;
        
        // Run in the foreground and send the notification.
        startForeground(2, notification);
        
        // The same id 2 is used in startForeground and in clearNotification's cancel, so both
        // calls remove this one notification.
        mNotificationManager.notify(2, notification);
    }
    
    private void clearNotification() {
        stopForeground(true);
        mNotificationManager.cancel(2);
    }
    
}
