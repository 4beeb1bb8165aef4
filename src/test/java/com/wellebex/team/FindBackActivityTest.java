/*
 * Opens the password recovery screen from the login link. It sends four username and email pairs
 * and expects a different toast for each: a missing email, a match, a mismatch, and blank input
 * made of spaces.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.wellebex.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindBackActivityTest {
	@Test
	public void asksTheServerAndToastsEachReply() throws Exception {
		Support.fresh();
		Support.register("wangwu", "abc123", "13700000003");
		NahanActivity login = Robolectric.buildActivity(NahanActivity.class).setup().get();
		login.findViewById(R.id.main_fogivepassword).performClick();
		FindBackActivity find = Support.open(login, FindBackActivity.class);

		// Each row holds the username, the email and the expected toast.
		String[][] cases = {
			{ "wangwu", "", "用户名，email必须全填" },
			{ "wangwu", "wangwu@mail.example", "操作成功，请到邮箱重置密码" },
			{ "wangwu", "other@mail.example", "没有找到对应的用户名和密码" },
			{ " ", " ", "操作失败" },
		};
		for (String[] c : cases) {
			// The toast is reset each round so that the wait below sees this round's reply and not
			// the previous one.
			ShadowToast.reset();
			((EditText) find.findViewById(R.id.find_edusername)).setText(c[0]);
			((EditText) find.findViewById(R.id.find_edemail)).setText(c[1]);
			find.findViewById(R.id.find_btsend).performClick();
			Support.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}
}
