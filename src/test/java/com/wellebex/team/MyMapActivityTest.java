/*
 * Opens the map screen with a MyLocationOverlay as its first overlay and zoom level 13. A
 * simulated fix must move the map centre to that point. The overlay must keep receiving fixes
 * after the screen is paused, stopped and resumed.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.MapView;
import com.wellebex.Support;
import com.google.android.maps.MyLocationOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyMapActivityTest {
	@Test
	public void opensAtZoom13AndMovesToMyFix() {
		ActivityController<MyMapActivity> screen = Robolectric.buildActivity(MyMapActivity.class).setup();
		MyMapActivity activity = screen.get();
		MapView map = (MapView) activity.findViewById(R.id.task_mapshow_mapv);
		assertEquals(13, map.getZoomLevel());
		assertTrue(map.getOverlays().get(0) instanceof MyLocationOverlay);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.75);
		fix.setLongitude(120.76);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A fix at 30.75, 120.76 is expected to centre the map at 30750000, 120760000, the degrees
		// times one million.
		shadowOf(lm).simulateLocation(fix);
		Support.idle();
		assertEquals(30750000, map.getMapCenter().getLatitudeE6());
		assertEquals(120760000, map.getMapCenter().getLongitudeE6());

		// After a full trip through the lifecycle, the overlay must pick up the next fix, 30.76,
		// which is 30760000 in E6 units.
		screen.pause().stop().restart().start().resume();
		shadowOf(lm).simulateLocation(Support.fix(30.76, 120.76));
		Support.idle();
		assertEquals(30760000, ((MyLocationOverlay) map.getOverlays().get(0)).getMyLocation().getLatitudeE6());
	}
}
