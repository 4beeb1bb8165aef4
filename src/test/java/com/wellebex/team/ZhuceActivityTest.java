package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wellebex.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.TaskServer;

@RunWith(RobolectricTestRunner.class)
public class ZhuceActivityTest {
	private static void fill(ZhuceActivity reg, String name, String pass, String repass, String email, String phone,
			boolean agree) {
		((EditText) reg.findViewById(R.id.zhuce_edusername)).setText(name);
		((EditText) reg.findViewById(R.id.zhuce_edpassword)).setText(pass);
		((EditText) reg.findViewById(R.id.zhuce_edrepassword)).setText(repass);
		((EditText) reg.findViewById(R.id.zhuce_edemail)).setText(email);
		((EditText) reg.findViewById(R.id.zhuce_phonenum)).setText(phone);
		((CheckBox) reg.findViewById(R.id.read_service)).setChecked(agree);
		reg.findViewById(R.id.zhuce_btzhuce).performClick();
	}

	@Test
	public void registersAndHandsTheNewNameToTheLoginScreen() throws Exception {
		TaskServer server = Support.fresh();
		NahanActivity login = Robolectric.buildActivity(NahanActivity.class).setup().get();
		login.findViewById(R.id.main_zhuce).performClick();
		Intent start = shadowOf(login).peekNextStartedActivityForResult().intent;
		ZhuceActivity reg = Support.open(login, ZhuceActivity.class);
		fill(reg, " lisi_01 ", "abc123", "abc123", "li.si@mail.example", "13900000002", true);
		Support.waitFor(() -> "注册成功".equals(Support.dialogTitle()));
		Support.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
		shadowOf(login).receiveResult(start, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("lisi_01", ((EditText) login.findViewById(R.id.main_edusername)).getText().toString());

		ZhuceActivity twice = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		fill(twice, "lisi_01", "abc123", "abc123", "lisi@mail.example", "13900000002", true);
		Support.waitFor(() -> "注册出错".equals(Support.dialogTitle()));
		assertEquals("用户名已经被注册", Support.dialogMessage());
		Support.unanswered(server, () -> {
			fill(twice, "lisi_02", "abc123", "abc123", "lisi@mail.example", "13900000003", true);
			Support.waitFor(() -> "注册出错".equals(Support.dialogMessage()));
		});
	}

	@Test
	public void eachBadFieldServerCodeAndTheAgreementShowTheirMessage() throws Exception {
		ZhuceActivity reg = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		String[][] cases = {
			{ "li", "abc123", "abc123", "a@b.cn", "13900000002", "用户名称仅限字母、数字、和下划线，长度不少于六位" },
			{ "lisi_01", "abc123", "abc124", "a@b.cn", "13900000002", "两次密码输入不一致" },
			{ "lisi_01", "abc", "abc", "a@b.cn", "13900000002", "密码必须是6-12位的数字和字母组成" },
			{ "lisi_01", "abc123", "abc123", "a.b@cn", "13900000002", "请输入正确的邮箱地址" },
			{ "lisi_01", "abc123", "abc123", "a@b.cn", "23900000002", "请输入正确的电话号码" },
			{ "lisi_01", "abc123", "abc123", "a@b.cn", "13900000002", "请先同意服务协议" },
		};
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3], c[4], false);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}

		String[][] codes = { { "0", "注册出错" }, { "8", "非法用户名" }, { "", "注册出错" }, { "9", "注册名不能为空" } };
		for (String[] c : codes) {
			reg.pareJson(c[0], "");
			Support.waitFor(() -> c[1].equals(Support.dialogMessage()));
		}

		reg.findViewById(R.id.service_agreement).performClick();
		Support.waitFor(() -> "服务协议".equals(Support.dialogTitle()));
		assertEquals(reg.getString(R.string.service_agreement), Support.dialogMessage());
	}
}
