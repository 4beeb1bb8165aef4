/*
 * Password recovery: the user enters a username and an email, and NetManager.ResetPassword sends
 * them to the server. The plain-text reply is decoded in listener and mapped by pareJson to a
 * handler code, and the handler shows a toast for that code.
 */
package com.wellebex.team;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 找回密码
 */
public class FindBackActivity extends CommonActivity implements JsonPareser,
		View.OnClickListener {
	private EditText EdUser, EdEmail;
	private Button btSend;
	/**
	 * Code 1 says to check the mailbox to reset the password, 0 reports failure and 3 reports that
	 * no matching user was found; other codes show nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1)
				Toast.makeText(FindBackActivity.this, "操作成功，请到邮箱重置密码",
						Toast.LENGTH_SHORT).show();
			else if (msg.what == 0) {
				Toast.makeText(FindBackActivity.this, "操作失败", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 3) {
				Toast.makeText(FindBackActivity.this, "没有找到对应的用户名和密码",
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	/**
	 * Errors and decoding failures are only printed or ignored, so in those cases the user sees no
	 * toast.
	 */
	RequestListener listener = new RequestListener() {

		public void onData(byte[] data, String tag) {

			try {
				pareJson(new String(data, "utf-8"), "");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onProgress(int process, String tag) {

		}

		public void onError(Object e, String tag) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.findpasseord);
		initUi();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.find_btsend:
			String username = EdUser.getText().toString();
			String email = EdEmail.getText().toString();
			// The non-short-circuit | still yields true if either field is empty; whitespace-only
			// input is not rejected.
			if (username.equals("") | email.equals("")) {
				Toast.makeText(this, "用户名，email必须全填", Toast.LENGTH_SHORT).show();
			} else {
				NetManager.getInstance(null).ResetPassword(username, email,
						listener);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * "3" and "0" map to their own codes, and any other reply, including an empty one, is treated
	 * as success (code 1).
	 */
	public void pareJson(String jsondata, String tag) throws JSONException {
		if (jsondata.equals("3"))
			handler.sendEmptyMessage(3);
		else if(jsondata.equals("0"))
			handler.sendEmptyMessage(0);
		else {
		
			handler.sendEmptyMessage(1);
		}	
	}

	@Override
	protected void initUi() {
		TextView tv = (TextView) this.findViewById(R.id.normaltitle_tv);
		tv.setText("找回密码");
		EdUser = (EditText) this.findViewById(R.id.find_edusername);
		EdEmail = (EditText) this.findViewById(R.id.find_edemail);
		btSend = (Button) this.findViewById(R.id.find_btsend);
		btSend.setOnClickListener(this);
	}
}
