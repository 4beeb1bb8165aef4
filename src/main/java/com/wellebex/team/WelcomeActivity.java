/*
 * A splash screen that points CommTool and NetManager at the application context, restores saved
 * location strings and starts GPS, then may ask about a home-screen shortcut before counting down.
 * Every branch of initProp, and every dialog button or cancel, calls initUi once. initUi schedules
 * the shared task on a timer thread. After two ticks the task posts to the handler, which opens
 * NahanActivity on the main thread and closes this screen.
 */
package com.wellebex.team;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.wellebex.net.NetManager;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.CreatShortCut;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends CommonActivity {
	Timer t;
	/**
	 * Ticks left before leaving. With a start of 2 and a one-second delay and period, the handler
	 * fires about two seconds after initUi.
	 */
	private int count = 2;

	/**
	 * Built while the activity's fields are initialised on the main thread, so GotoLogon runs
	 * there and not on the timer thread. The message code is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GotoLogon();
		}

	};
	// Counts down once per second, then moves on to the next screen
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			count--;

			if (count == 0) {
				// Cancelling stops later runs, so count never passes below zero and only one
				// message is sent.
				t.cancel();
				handler.sendEmptyMessage(1);
			}

		}
	};

	private void GotoLogon() {
		startActivity(new Intent(this, NahanActivity.class));
		// Finishing takes the splash off the back stack, so Back from the next screen does not
		// land here.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context appcontext = getApplicationContext();
		CommTool.setAppContext(appcontext);
		// NetManager is first obtained here with the application context. ZhuceActivity later
		// calls getInstance with null.
		NetManager.getInstance(appcontext);

		StartGPSservice();
		initProp();
		setTheme(android.R.style.Theme_Translucent);
		ImageView Imagev = new ImageView(this);
		Imagev.setBackgroundResource(R.drawable.flash);
		setContentView(Imagev);

	}

	private void initProp() {
		final SharedPreferences sp = getSharedPreferences("shortcut", Context.MODE_PRIVATE);

		if (sp.getString("create", "") != null && "yes".equals(sp.getString("create", "").trim())) {

			initUi();
			return;
		}

		final CreatShortCut c = new CreatShortCut();

		// An existing launcher shortcut with the app name, or an isExist flag saved by an earlier
		// answer, skips the prompt.
		if (c.hasShortcut(this, getResources().getString(R.string.app_name)) || sp.getBoolean("isExist", false)) {

			initUi();
			return;
		}

		AlertDialog.Builder veradb = new AlertDialog.Builder(this);
		veradb.setTitle("温馨提示");
		veradb.setMessage("创建微任务的快捷方式吗？");

		veradb.setPositiveButton("创建", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is written before the shortcut is created, so later launches skip the
				// question even if hasShortcut does not find it.
				sp.edit().putBoolean("isExist", true).commit();
			
				c.createShorcut(WelcomeActivity.this, getResources().getString(R.string.app_name), R.drawable.icon);
				initUi();
			}
		});
		veradb.setNegativeButton("暂不", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sp.edit().putBoolean("isExist", true).commit();
				initUi();
			}
		});
		// 按返回键或点对话框外关掉时也要继续倒计时，下次启动再问
		veradb.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				initUi();
			}
		});
		veradb.show();

	}

	/**
	 * Copies the stored jindu and weidu strings, empty when none were saved, into the CommTool
	 * instance before GPS starts.
	 */
	private void StartGPSservice() {
		Context appcntext = this.getApplicationContext();
		SharedPreferences preference = appcntext.getSharedPreferences("lositioninfo",
				android.content.Context.MODE_PRIVATE);
		String jindu = preference.getString("jindu", "");
		String weidu = preference.getString("weidu", "");
		CommTool.getInstance().setJindu(jindu);
		CommTool.getInstance().setWeidu(weidu);
		CommTool.setAppContext(appcntext);
		CommTool.StartGps();

	}

	@Override
	protected void initUi() {
		// A daemon timer does not keep the process alive. The single task field can be scheduled
		// only once, so initUi must run once per instance.
		t = new Timer(true);
		t.schedule(task, 1000, 1000);

	}
}
