package ralrora.android.bigplanettracks.maps.ralrora;

import android.location.GpsStatus;
import android.location.Location;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.maps.Logex;
import ralrora.android.bigplanettracks.util.Preferences;

/**
 * Runs a check every 30 s and steps the GPS update interval ("gear") up while no movement is seen.
 * Most state is static and shared by every instance.
 */
public class AutoPause {

	private static boolean GPSISWORKING = false;
	private static boolean GPSISBLINKING = false;
	public static boolean isGPSFix = false;
	public static boolean First_start_flag = true;
	public static int First_start_delay_counter = 3;// after 90s, it will flase
													// first_start_flag

	public static Location previousLocation;
	/**
	 * Index into PauseInterval, range 0..7. Gear 7 has interval 0, the same value
	 * getGearFromGPSIntervalValue maps to gear 7.
	 */
	public static int PauseGear = 0;
	public static int[] PauseInterval = { // in milliseconds
	4000,// gear 0
			9000,// gear 1
			18000,// gear 2
			30000,// gear 3
			120000,// gear 4
			240000,// gear 5
			600000,// gear 6
			0// gear 7
	};
	public static int CountDownInitVal = 30000;// milliseconds

	public final GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			Log.d("GPS", "gpsListener onGpsStatusChanged");
			Message msg = new Message();
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				Logex.message("GPS", "GPS_EVENT_STARTED");
				mGPSStartTimeMillis = SystemClock.elapsedRealtime();
				GPSISWORKING = true;
				msg.what = 5;
				BigPlanet.updateLocationUpdateHandler.sendMessage(msg);
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				Logex.message("GPS", "GPS_EVENT_STOPPED");
				GPSISWORKING = false;
				// A stop at gears 0-2 (intervals up to 18 s) is not reported; only longer
				// intervals send message 4.
				if (PauseGear >= 3) {
					msg.what = 4;
					BigPlanet.updateLocationUpdateHandler.sendMessage(msg);
				}
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.d("HOME",
						"GPS_EVENT_SATELLITE_STATUS systime-lastloctime : "
								+ (System.currentTimeMillis() - BigPlanet.currentTimeMillis)
								+ " intv : " + (PauseInterval[PauseGear] * 2));
				msg.what = 0;
				BigPlanet.titleHandler.sendMessage(msg);
				break;
			default:
				break;
			}

		}

	};

	public static long mGPSStartTimeMillis = 0;
	private static int MAX_Count_before_switch_gear = 2;// multiplied by
														// PauseGear; the check
														// runs every 30s
	private static int Count_before_switch_gear = 0;
	public static int MinDistance = 10;// meters
	public static boolean Location_Changed_flag = false;
	public static boolean fFixDeadLock = false;

	private Thread ap_thread;
	public static boolean bStopThread = false;

	public void AP_enable() {
		// start the periodic check thread
		Logex.message("GPS", "Thread is starting");
		bStopThread = false;
		// An earlier thread still between checks ends on this interrupt, so one check runs at a time.
		if (null != ap_thread) {
			ap_thread.interrupt();
		}
		ap_thread = new Thread("AP_Thread") {

			@Override
			public void run() {
				while (!bStopThread) {
					try {
						Logex.message("GPS",
								"fixDeadLockTask!:"
										+ (SystemClock.elapsedRealtime() - mGPSStartTimeMillis)
										+ " ");
						// if the gps occured dead-lock that can't remove
						// requested updates or can't get fixed
						if ((SystemClock.elapsedRealtime() - mGPSStartTimeMillis) >= 50000
								&& !Location_Changed_flag
								&& !First_start_flag
								&& (BigPlanet.locationManager != null && BigPlanet.gpsLocationListener != null)) {
							BigPlanet.locationManager
									.removeUpdates(BigPlanet.gpsLocationListener);
							Message msg = new Message();
							msg.what = 4;
							BigPlanet.updateLocationUpdateHandler
									.sendMessage(msg);
							// Lets AP_sleep_deeper send one more message 1 even after the top gear
							// has been reached.
							fFixDeadLock = true;
							msg = new Message();
							msg.what = 1;
							BigPlanet.titleHandler.sendMessage(msg);
							Logex.message("GPS", "remove update!");
						}

						// begin regular task
						if (BigPlanet.Paused_flag && !BigPlanet.isGPSTracking) {
							Logex.message("GPS", "Paused or isGPSTracking!");
						} else if (Location_Changed_flag) {
							// if location changed during past 30 seconds, then
							// reset the location changed flag
							setLocationChangedFlag(false);
							// Movement resets the gear to the one derived from the preference, and
							// arg1 carries that configured interval.
							if (PauseGear != getGearFromGPSIntervalValue()) {
								PauseGear = getGearFromGPSIntervalValue();
								// notify BigPlanet of the new interval
								Message msg = new Message();
								msg.what = 2;
								msg.arg1 = Preferences.getGPSIntervalValue();
								BigPlanet.updateLocationUpdateHandler
										.sendMessage(msg);
							}
							Logex.message("GPS",
									"timerTask: location changed in past 30s");
						} else if (First_start_flag) {
							// Each pass is 30 s, so a counter of 3 gives 90 s and the 5 set by
							// AP_sleep_lighter gives 150 s before idle passes start counting.
							if (--First_start_delay_counter <= 0) {
								First_start_flag = false;
								Logex.message("GPS",
										"timerTask: First_start_delay_counter <= 0");
							} else {
								Logex.message(
										"GPS",
										"timerTask: First_start_delay_counter--:"
												+ First_start_delay_counter);
							}
						} else {
							Count_before_switch_gear++;
							// The threshold is 2 * PauseGear passes. At gear 0 the first idle pass
							// goes deeper; at gear 3 it takes 6 passes (180 s).
							if (Count_before_switch_gear >= MAX_Count_before_switch_gear
									* PauseGear) {
								Count_before_switch_gear = 0;
								AP_sleep_deeper();
							} else {
								Logex.message("GPS",
										"Count_before_switch_gear is "
												+ Count_before_switch_gear);
							}
						}

						// AP_disable, or the next AP_enable, interrupts this sleep, and the thread ends.
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						Logex.message("GPS", "exception" + e.toString());
					}
				}

			}
		};
		try {
			ap_thread.start();
		} catch (Exception ie) {
			Log.i("AP", "ap_thread is already started!");
		}
	}

	public void AP_disable() {
		Log.i("AP", "Thread is stopping");
		// The flag is static, so this stops the loop of any instance. The interrupt ends the stop
		// without waiting out the 30 s sleep.
		bStopThread = true;
		if (null != ap_thread) {
			ap_thread.interrupt();
		}

	}

	// how to determine whether the distance to the previous is greater or equal
	// to the MinDistance
	public boolean AP_QulifyLocationChanged(Location location) {
		// The first fix always qualifies. previousLocation only advances on accepted fixes, so
		// small moves add up until the total from the last accepted fix reaches MinDistance.
		if ((previousLocation == null)
				|| (previousLocation != null && location
						.distanceTo(previousLocation) >= MinDistance)) {
			if (previousLocation != null) {

				Log.i("AP", "dist is "
						+ location.distanceTo(previousLocation));
			}
			previousLocation = location;
			setLocationChangedFlag(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing while GPS reports started. Otherwise it raises the gear by one but never below
	 * the preference's gear; for example, a 30000 ms preference lifts gear 0 straight to 3.
	 */
	private void AP_sleep_deeper() {
		if (GPSISWORKING) {
			// GPS is still working, keep the current sleep gear
		} else {
			if (PauseGear < (PauseInterval.length - 2)) {
				PauseGear++;
				if (PauseGear < getGearFromGPSIntervalValue()) {
					PauseGear = getGearFromGPSIntervalValue();
				}

				Logex.message("GPS", "---> sleep deeper: interval to "
						+ PauseInterval[PauseGear]);
				// use messagehandler to apply the new interval
				if (null != BigPlanet.locationManager) {
					Logex.message("GPS", "---> sleep deeper: send out intent");
					Message msg = new Message();
					msg.what = 1;
					BigPlanet.updateLocationUpdateHandler.sendMessage(msg);
				}
			} else {
				// At the deepest sleep gear 6 (or sport mode's gear 7) the gear does not rise, so only
				// a pending dead-lock recovery still sends message 1.
				if (fFixDeadLock) {
					fFixDeadLock = false;
					if (null != BigPlanet.locationManager) {
						Message msg = new Message();
						msg.what = 1;
						BigPlanet.updateLocationUpdateHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Leaves PauseGear unchanged and re-arms the first-start grace with 5 passes instead of 3.
	 */
	public void AP_sleep_lighter() {
		First_start_delay_counter = 5;
		First_start_flag = true;
		if (GPSISWORKING) {
			// GPS is still working, keep the current sleep gear
		} else {
			Logex.message("GPS", "---> sleep comeback: interval to "
					+ PauseInterval[PauseGear]);
			if (null != BigPlanet.locationManager) {
				Count_before_switch_gear = 0;
				Message msg = new Message();
				msg.what = 1;
				BigPlanet.updateLocationUpdateHandler.sendMessage(msg);
			}
		}
	}

	// maps the configured GPS interval to a gear; an interval of 0 maps to gear 7
	public static int getGearFromGPSIntervalValue() {
		int theV = Preferences.getGPSIntervalValue();
		if (theV == 0) {
			return 7;
		} else {
			return (theV <= 4000 ? 0
					: (theV <= 9000 ? 1
							: (theV <= 18000 ? 2 : (theV <= 30000 ? 3
									: (theV <= 120000 ? 4
											: (theV <= 240000 ? 5 : 6))))));
		}
	}

	/**
	 * Any true value also ends the first-start grace period.
	 */
	public synchronized void setLocationChangedFlag(boolean value) {
		Location_Changed_flag = value;
		if (value) {
			First_start_flag = false;
		}
	}
}
