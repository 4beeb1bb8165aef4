/*
 * Owns one GPSLocation from onCreate to onDestroy and registers itself as its listener. Each new
 * position is written into the CommTool singleton as longitude, latitude and the Location itself,
 * where code reading CommTool finds the device's last position.
 */
package com.wellebex.team;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.wellebex.tool.CommTool;
import com.wellebex.tool.GPSLocation;

/**
 * 后台定位服务：启动时开始定位，每次得到的位置都交给 CommTool
 */
public class GpsService extends Service implements GPSLocation.NotifyGpsLocationImpl {
	private GPSLocation gpsLocation;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gpsLocation = new GPSLocation(this);
		// The listener is set before initLocation, so every fix from the start reaches
		// notifyNewLocation.
		gpsLocation.setNotifyGpsLocationImpl(this);
		gpsLocation.initLocation();
	}

	@Override
	public void onDestroy() {
		// Location updates are stopped before the service itself goes away.
		gpsLocation.onDestroy();
		super.onDestroy();
	}

	public void notifyNewLocation(Location location) {
		// A disabled provider reports null; the last position stays.
		if (location != null) {
			CommTool tool = CommTool.getInstance();
			// Longitude goes to jindu and latitude to weidu, both as decimal strings.
			tool.setJindu("" + location.getLongitude());
			tool.setWeidu("" + location.getLatitude());
			tool.setLocation(location);
		}
	}
}
