/*
 * Logs in through the login screen. A wrong password, and the right password with a space in it,
 * must both show the error dialog. The right password must open the main screen on tab "1", set
 * the session user id and the user's phone in the application, and finish the login screen. With
 * "remember" checked, the next login screen comes up pre-filled; unchecking it before a login
 * clears the saved password.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wellebex.Support;
import com.wellebex.net.RequestProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NahanActivityTest {
	@Test
	public void logsInRefusesAWrongPasswordAndRemembersTheUser() throws Exception {
		Support.fresh();
		String id = Support.register("zhangsan", "abc123", "13800000001");

		final NahanActivity wrong = Robolectric.buildActivity(NahanActivity.class).setup().get();
		((EditText) wrong.findViewById(R.id.main_edusername)).setText("zhangsan");
		((EditText) wrong.findViewById(R.id.main_edpassword)).setText("nope12");
		wrong.findViewById(R.id.main_logon).performClick();
		Support.waitFor(() -> "登陆出错".equals(Support.dialogTitle()));
		// The dialog record is reset so that the second wait sees a dialog raised by the second
		// attempt.
		ShadowAlertDialog.reset();
		((EditText) wrong.findViewById(R.id.main_edpassword)).setText("abc 123");
		wrong.findViewById(R.id.main_logon).performClick();
		Support.waitFor(() -> "登陆出错".equals(Support.dialogTitle()));

		NahanActivity login = Robolectric.buildActivity(NahanActivity.class).setup().get();
		((EditText) login.findViewById(R.id.main_edusername)).setText("zhangsan");
		((EditText) login.findViewById(R.id.main_edpassword)).setText("abc123");
		((CheckBox) login.findViewById(R.id.main_rememberpassword)).setChecked(true);
		login.findViewById(R.id.main_logon).performClick();
		Intent main = Support.next(login);
		Support.assertStarted(MainActivity.class, main);
		assertEquals("1", main.getStringExtra("tabindex"));
		assertEquals(id, RequestProcessor.SessionUserId);
		WeiApplication app = (WeiApplication) RuntimeEnvironment.getApplication();
		assertEquals("13800000001", app.getUserData().getUserphonenum());
		assertTrue(login.isFinishing());

		// A new login screen reads both fields back from what the checked box saved.
		NahanActivity again = Robolectric.buildActivity(NahanActivity.class).setup().get();
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.main_edusername)).getText().toString());
		assertEquals("abc123", ((EditText) again.findViewById(R.id.main_edpassword)).getText().toString());
		((CheckBox) again.findViewById(R.id.main_rememberpassword)).setChecked(false);
		again.findViewById(R.id.main_logon).performClick();
		Support.next(again);
		// After a login with the box unchecked, the saved password in "user_info" must be empty.
		assertEquals("", app.getSharedPreferences("user_info", 0).getString("user_password", ""));
	}
}
