package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.wellebex.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Test
	public void asksForTheShortcutOnceThenOpensTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final WelcomeActivity dismissed = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(GpsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Support.waitFor(() -> shadowOf(dismissed).peekNextStartedActivity() != null);
		assertEquals(NahanActivity.class.getName(),
				shadowOf(dismissed).getNextStartedActivity().getComponent().getClassName());

		ShadowAlertDialog.reset();
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("创建微任务的快捷方式吗？", shadowOf(ask).getMessage());
		Support.answer(AlertDialog.BUTTON_POSITIVE);
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("微任务", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

		Support.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(NahanActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		ShadowAlertDialog.reset();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
