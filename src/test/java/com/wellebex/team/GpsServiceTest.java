/*
 * Starts GpsService under simulated locations. The first test checks that the first fix reaches
 * CommTool as a Location and as longitude and latitude strings, and that it is turned into
 * province, city, district and road in Constant. A task published afterwards must then be stored
 * by the stub server with that same region. The second test turns off both location providers and
 * expects the service to open the system location settings.
 */
package com.wellebex.team;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.wellebex.Support;
import com.wellebex.dataitem.TaskInfo;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.net.RequestProcessor;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.TaskServer;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {
	@Test
	public void aFixReachesCommToolIsNamedAndGoesWithAPublishedTask() throws Exception {
		TaskServer server = Support.fresh();
		// The session user is set directly because pubTask below publishes as that user.
		RequestProcessor.SessionUserId = Support.register("location", "abc123", "13100000001");
		Robolectric.buildService(GpsService.class).create();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(Support.fix(30.7356, 120.7697));
		Support.idle();
		// A second fix far away is simulated, and the assertions below still expect the first one.
		// So after this test the stored fix stays at the first location it received.
		shadowOf(lm).simulateLocation(Support.fix(39.9, 116.4));
		Support.idle();

		CommTool tool = CommTool.getInstance();
		assertEquals(30.7356, tool.getLocation().getLatitude(), 0);
		assertEquals("120.7697", tool.getJindu());
		assertEquals("30.7356", tool.getWeidu());
		// The region is filled in after the fix arrives, so the test waits for the last field,
		// Route, to be non-empty before comparing all four.
		Support.waitFor(() -> Constant.Route.length() > 0);
		assertArrayEquals(new String[] { "浙江省", "嘉兴市", "南湖区", "中山东路" },
				new String[] { Constant.Province, Constant.City, Constant.SubCity, Constant.Route });

		TaskInfo task = new TaskInfo();
		task.setTaskname("取快递");
		task.setTaskcontent("菜鸟驿站");
		task.setTaskpaymoney("5");
		task.setTaskpubtime("2.0");
		task.setPayway("0");
		// A one-element array holds the reply, because the anonymous listener can only write to an
		// effectively final variable.
		final String[] id = new String[1];
		NetManager.getInstance(null).pubTask(task, null, new RequestListener() {
			public void onData(byte[] data, String tag) {
				// The reply body is the new task's id, which the stub server uses to look up the
				// region it stored.
				id[0] = new String(data);
			}

			public void onError(Object error, String tag) {
			}

			public void onProgress(int max, String tag) {
			}
		});
		Support.waitFor(() -> id[0] != null);
		assertArrayEquals(new String[] { "浙江省", "嘉兴市", "南湖区", "中山东路" }, server.region(id[0]));
	}

	@Test
	public void opensTheLocationSettingsWhenLocationIsOff() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Robolectric.buildService(GpsService.class).create();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
	}
}
