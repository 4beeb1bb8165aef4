/*
 * Checks BrowseItem's time-left comparator and its distance calculation, without needing Android.
 */
package com.wellebex.dataitem;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BrowseItemTest {
	/**
	 * Builds one item per stop-time string, in the order given.
	 */
	private static List<BrowseItem> items(String... stoptimes) {
		List<BrowseItem> items = new ArrayList<BrowseItem>();
		for (String stoptime : stoptimes) {
			BrowseItem item = new BrowseItem();
			item.setItemStoptime(stoptime);
			items.add(item);
		}
		return items;
	}

	@Test
	public void timeLeftSortsByMinutesWhateverUnitsItHas() {
		// In minutes: 已结束 comes first, 45分 is 45, 0天1小时5分 is 65, 2小时 is 120, 1天 is 1440 and 1天3分
		// is 1443, which gives the expected order.
		List<BrowseItem> sorted = items("1天3分", "2小时", "45分", "1天", "0天1小时5分", "已结束");
		Collections.sort(sorted, BrowseItem.sortTime);
		String order = "";
		for (BrowseItem item : sorted) {
			order += item.getItemStoptime() + " ";
		}
		assertEquals("已结束 45分 0天1小时5分 2小时 1天 1天3分", order.trim());
	}

	@Test
	public void distanceIsTheGreatCircleInMetres() {
		BrowseItem item = new BrowseItem();
		item.setLatitude(30);
		item.setLongitude(120);
		// One degree north along a meridian comes to 111319.49 m.
		item.setItemDistance(31, 120);
		assertEquals(111319.49, item.getItemDistance(), 0.01);
		item.setItemDistance(30, 121);
		// One degree east at latitude 30 is about 111319.49 × cos 30°, near 96405 m; the wider
		// tolerance allows for the great-circle path differing slightly from the parallel.
		assertEquals(96405.41, item.getItemDistance(), 100);
	}
}
