/*
 * Tests the nearby-task browser. The first test checks that the screen's location listener is
 * removed when the screen is destroyed before any fix. The second publishes four tasks at set
 * distances, prices and end times, then logs in with a known position. It checks the list and its
 * three sort buttons, the map with its two overlays and its bubble, and the intent opened from a
 * row.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellebex.Support;
import com.wellebex.dataitem.BrowseItem;
import com.wellebex.tool.CommTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
	/**
	 * Joins the titles in adapter order with spaces, so a sort can be checked as one string.
	 */
	private static String titles(ListView list) {
		String titles = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles += ((BrowseItem) list.getAdapter().getItem(i)).getItemTitle() + " ";
		}
		return titles.trim();
	}

	@Test
	public void leavingBeforeTheFirstFixStopsTheLocationUpdates() throws Exception {
		Support.fresh();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ActivityController<BrowseActivity> browse = Robolectric.buildActivity(BrowseActivity.class).setup();
		// setup registers exactly one location listener, and destroying the screen must remove it.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		browse.pause().stop().destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void listsSortsAndMapsTheTasksNearMe() throws Exception {
		Support.fresh();
		String other = Support.register("liuyi01", "abc123", "13100000002");
		// Offsets north of the user are 0.02, 0.001, 0.01 and 3 degrees, with money 30, 10, 20 and
		// 50 and hours 5, 48, 1 and 5; the task 3 degrees away, over 300 km, leaves the list with
		// three.
		Support.publish(other, "far", "30", "0", 5, 0.02);
		Support.publish(other, "near", "10", "1", 48, 0.001);
		Support.publish(other, "soon", "20", "0", 1, 0.01);
		Support.publish(other, "away", "50", "0", 5, 3);
		CommTool tool = CommTool.getInstance();
		tool.setJindu("120.7697");
		tool.setWeidu("30.7356");
		// The position is set in CommTool, so the screen starts from a known fix at the user's
		// spot.
		tool.setLocation(Support.fix(30.7356, 120.7697));
		Support.register("liuer02", "abc123", "13100000003");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Support.login("liuer02", "abc123")).setup().get();
		main.findViewById(R.id.down_bt3).performClick();
		final BrowseActivity browse = Support.open(main, BrowseActivity.class);
		final ListView list = (ListView) browse.findViewById(R.id.browse_list);
		Support.waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		// The distance text is 距离: followed by a number and m.
		assertTrue(((TextView) row.findViewById(R.id.item_distance)).getText().toString().matches("距离:\\d+\\.?\\d*m"));

		browse.findViewById(R.id.btn_browse_distance).performClick();
		// By distance: near at 0.001, soon at 0.01 and far at 0.02 degrees.
		assertEquals("near soon far", titles(list));
		browse.findViewById(R.id.btn_browse_price).performClick();
		// By price, highest first: far 30, soon 20, near 10.
		assertEquals("far soon near", titles(list));
		browse.findViewById(R.id.btn_browse_stoptime).performClick();
		// By end time, soonest first: soon at 1 hour, far at 5, near at 48.
		assertEquals("soon far near", titles(list));

		browse.findViewById(R.id.btn_browse_map).performClick();
		final MapView map = (MapView) browse.findViewById(R.id.nh_browse_map);
		// The map is recentred asynchronously, so the test waits for its centre to move.
		Support.waitFor(() -> map.getMapCenter().getLatitudeE6() != 30735637);
		assertEquals(View.VISIBLE, map.getVisibility());
		// Overlay 0 holds the user's own marker and overlay 1 holds the three tasks.
		assertEquals(2, map.getOverlays().size());
		ItemizedOverlay<?> me = (ItemizedOverlay<?>) map.getOverlays().get(0);
		GeoPoint mine = me.getItem(0).getPoint();
		assertEquals(mine, map.getMapCenter());
		assertTrue(mine.getLatitudeE6() < 30735637 && mine.getLongitudeE6() > 120769731);
		ItemizedOverlay<?> tasks = (ItemizedOverlay<?>) map.getOverlays().get(1);
		assertEquals(3, tasks.size());
		OverlayItem soon = tasks.getItem(0);
		// Tapping the first task marker opens the bubble with that task's title and price.
		assertTrue(tasks.onTap(soon.getPoint(), map));
		assertEquals(View.VISIBLE, ((View) map.findViewById(R.id.map_bubbleTitle).getParent()).getVisibility());
		assertEquals("soon", ((TextView) map.findViewById(R.id.map_bubbleTitle)).getText().toString());
		assertEquals("￥:20", ((TextView) map.findViewById(R.id.map_bubbleText)).getText().toString());

		// Sorting by distance again puts near in row 0 before the row is tapped.
		browse.findViewById(R.id.btn_browse_distance).performClick();
		list.performItemClick(null, 0, 0);
		Intent info = Support.next(browse);
		Support.assertStarted(BrowseInfoActivity.class, info);
		// The whole BrowseItem travels in the intent as the serializable extra browse.
		assertEquals("near", ((BrowseItem) info.getSerializableExtra("browse")).getItemTitle());
	}
}
