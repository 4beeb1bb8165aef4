/*
 * Exercises the options menu on the login screen: the about dialog, the help screen, and the exit
 * confirmation. Exiting must stop GpsService, leave NetManager with no instance, finish the
 * screen, and save the coordinates held by CommTool into the "lositioninfo" preferences.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.wellebex.Support;
import com.wellebex.net.NetManager;
import com.wellebex.tool.CommTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
	@Test
	public void menuShowsAboutOpensHelpAndExits() throws Exception {
		Support.fresh();
		Application app = RuntimeEnvironment.getApplication();
		NahanActivity login = Robolectric.buildActivity(NahanActivity.class).setup().get();

		shadowOf(login).clickMenuItem(R.id.about);
		assertEquals("关于微任务", Support.dialogTitle());

		shadowOf(login).clickMenuItem(R.id.help);
		HelpActivity help = Support.open(login, HelpActivity.class);
		assertEquals("帮助信息", ((TextView) help.findViewById(R.id.normaltitle_tv)).getText().toString());

		// Known coordinates are put into CommTool before exiting, so the saved "jindu" and "weidu"
		// values can be compared with them afterwards.
		CommTool.getInstance().setJindu("120.7697");
		CommTool.getInstance().setWeidu("30.7356");
		shadowOf(login).clickMenuItem(R.id.off);
		assertEquals("退出程序", Support.dialogTitle());
		Support.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(GpsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// A null from getInstance(null) shows that the exit cleared the shared network instance.
		assertNull(NetManager.getInstance(null));
		assertTrue(login.isFinishing());
		SharedPreferences saved = app.getSharedPreferences("lositioninfo", Context.MODE_PRIVATE);
		assertEquals("120.7697", saved.getString("jindu", ""));
		assertEquals("30.7356", saved.getString("weidu", ""));
	}
}
