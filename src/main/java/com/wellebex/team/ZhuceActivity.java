/*
 * A registration form that validates its input, sends it through NetManager and reports the
 * server's reply in dialogs. A click on the register button runs CheckData, shows the progress
 * dialog and sends the trimmed fields with listener. The listener decodes the reply and passes it
 * to pareJson, which turns it into a message code. The handler then shows the matching dialog on
 * the main thread, whatever thread calls the listener. A successful registration and the Back key
 * both end with result code 2, carrying the username or an empty name.
 */
package com.wellebex.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ZhuceActivity extends CommonActivity implements View.OnClickListener, JsonPareser {
	private EditText edUsername;
	private EditText edPassword;
	private EditText edRepassword;
	private EditText edEmail;
	private EditText phonenum;
	private CheckBox checkBox;
	private TextView serviceAgreement;
	/**
	 * Replaced on every handled message, so it holds only the latest dialog's settings.
	 */
	AlertDialog.Builder adb;
	/**
	 * Created in initUi, only hidden between requests, and dismissed in onDestroy.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce);
		initUi();
	}

	@Override
	protected void initUi() {

		TextView textView = (TextView) findViewById(R.id.normaltitle_tv);
		textView.setText("用户注册");

		edUsername = (EditText) findViewById(R.id.zhuce_edusername);
		edPassword = (EditText) findViewById(R.id.zhuce_edpassword);
		edRepassword = (EditText) findViewById(R.id.zhuce_edrepassword);
		phonenum = (EditText) findViewById(R.id.zhuce_phonenum);
		edEmail = (EditText) findViewById(R.id.zhuce_edemail);

		Button bt = (Button) findViewById(R.id.zhuce_btzhuce);
		bt.setOnClickListener(this);

		checkBox = (CheckBox) findViewById(R.id.read_service);
		serviceAgreement = (TextView) findViewById(R.id.service_agreement);
		// Wraps the layout's text in u tags, so the agreement link appears underlined.
		serviceAgreement.setText(Html.fromHtml("<u>" + serviceAgreement.getText().toString() + "</u>"));
		serviceAgreement.setOnClickListener(this);

		progress = new ProgressDialog(this);
		progress.setMessage("处理请求...");

	}

	private void showdia(boolean show) {
		if (show) {
			progress.show();
		} else {
			progress.hide();
		}

	}

	RequestListener listener = new RequestListener() {

		@Override
		public void onData(byte[] data, String tag) {
			try {
				// Bytes are decoded as UTF-8, and the request tag is replaced by an empty string.
				pareJson(new String(data, "utf-8"), "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onProgress(int currentSize, String tag) {

		}

		@Override
		public void onError(Object e, String tag) {
			// 请求失败时收起进度框，提示注册出错
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isback = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("name", "");
			// Success also uses result code 2, so the caller can tell a cancel only by the empty
			// name.
			setResult(2, intent);
			finish();
			isback = true;

			break;

		}
		// Only Back is consumed. Other keys get the default handling.
		return isback ? isback : super.onKeyDown(keyCode, event);
	}

	private Handler handler = new Handler() {
		// Every message hides the progress dialog and starts a fresh builder, so buttons from an
		// earlier dialog are not carried over. Code 1 means success, 0, 7, 8 and 9 are server
		// errors (0 also a failed request), and 10 is the service agreement. Any other code only
		// hides the progress dialog.
		public void handleMessage(Message msg) {
			showdia(false);
			adb = new AlertDialog.Builder(ZhuceActivity.this);
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:

				adb.setTitle("注册成功");
				adb.setMessage("恭喜你，注册成功了！");
				adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Returndata();
					}
				});
				adb.show();
				break;
			// Shows a payment dialog whose button only closes it.
			case Constant.ALIXOK_REQ:
				adb.setTitle("支付成功");
				adb.setMessage("恭喜你，支付成功了！");
				adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				adb.show();
				break;
			// This dialog has no button and closes by Back or an outside touch.
			case 0:
				adb.setTitle("注册出错");
				adb.setMessage("注册出错");
				adb.show();
				break;
			case 7:
				adb.setTitle("注册出错");
				adb.setMessage("用户名已经被注册");
				adb.show();
				break;
			case 8:
				adb.setTitle("注册出错");
				adb.setMessage("非法用户名");
				adb.show();
				break;
			case 9:
				adb.setTitle("注册出错");
				adb.setMessage("注册名不能为空");
				adb.show();
				break;
			case 10:
				adb.setTitle("服务协议");
				adb.setMessage(getApplication().getResources().getString(R.string.service_agreement));
				adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				adb.show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a shown dialog from outliving its window when the activity is
		// destroyed.
		progress.dismiss();
		super.onDestroy();
	}

	private void Returndata() {

		Intent intent = new Intent();
		// The trimmed username is returned, the same text that was registered.
		String newuser = edUsername.getText().toString().trim();
		intent.putExtra("name", newuser);
		setResult(2, intent);
		finish();
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast appears. Mismatched
	 * passwords, for example, are reported before their format is checked.
	 */
	private boolean CheckData() {
		boolean isok = true;
		String username = edUsername.getText().toString().trim();
		String pass = edPassword.getText().toString().trim();
		String repass = edRepassword.getText().toString().trim();
		String email = edEmail.getText().toString().trim();
		String phone = phonenum.getText().toString().trim();
		if (!CommTool.Checkusername(username)) {
			CommTool.showToast(this, "用户名称仅限字母、数字、和下划线，长度不少于六位", Toast.LENGTH_LONG);
			isok = false;

		} else if (!pass.equals(repass)) {
			CommTool.showToast(this, "两次密码输入不一致", Toast.LENGTH_LONG);
			isok = false;
		} else if (!CommTool.checkpassword(pass, repass)) {
			CommTool.showToast(this, "密码必须是6-12位的数字和字母组成", Toast.LENGTH_LONG);
			isok = false;
		}

		else if (!CommTool.checkemail(email)) {
			CommTool.showToast(this, "请输入正确的邮箱地址", Toast.LENGTH_LONG);
			isok = false;
		} else if (!CommTool.checkMobile(phone)) {
			CommTool.showToast(this, "请输入正确的电话号码", Toast.LENGTH_LONG);
			isok = false;
		} else if (!checkBox.isChecked()) {
			CommTool.showToast(this, "请先同意服务协议", Toast.LENGTH_LONG);
			isok = false;
		}

		return isok;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.zhuce_btzhuce) {
			if (CheckData()) {
				// The spinner stays up until a reply or an error reaches the handler, which hides
				// it first.
				showdia(true);
				// The trimmed fields are sent, the same text that CheckData checked.
				NetManager.getInstance(null).Zhuce(edUsername.getText().toString().trim(), edPassword.getText().toString().trim(),
						edEmail.getText().toString().trim(), phonenum.getText().toString().trim(), listener);
			}

		}
		// A separate if, not else, though one view cannot match both ids.
		if (v.getId() == R.id.service_agreement) {
			handler.sendEmptyMessage(10);
		}

	}

	@Override
	public void pareJson(String jsondata, String tag) throws JSONException {

		// A one-character reply is a status code; anything longer means success
		if (jsondata.length() < 2) {
			// A single digit is the what code. For example, "7" selects the "username already
			// registered" dialog. An empty reply or any other character counts as an error, 0.
			handler.sendEmptyMessage(jsondata.matches("\\d") ? Integer.parseInt(jsondata) : 0);
		} else {
			// Length alone decides success. A two-digit reply such as "12" also gives code 1.
			handler.sendEmptyMessage(1);
		}
	}

}
