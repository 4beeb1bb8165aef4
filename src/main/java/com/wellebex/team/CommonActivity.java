/*
 * Base for the app's screens: it removes the title bar and handles the options menu and the Menu
 * key. The menu layout depends on MainFlag: "person" selects personmenu, and anything else,
 * including the empty default, selects the general menu. About, Help and Exit are handled here,
 * and Exit stops GpsService, closes NetManager and kills the process. onCreate does not call
 * initUi, so each subclass calls it after its own setContentView.
 */
package com.wellebex.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.wellebex.net.NetManager;

public abstract class CommonActivity extends Activity {

	/**
	 * Empty until setMainFlag is called; it chooses the menu layout and decides whether the Menu
	 * key is consumed.
	 */
	private String MainFlag="";
	protected abstract void initUi();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so subclasses call super.onCreate
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected void setMainFlag(String flag){
		MainFlag=flag;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflator=getMenuInflater();
		if(MainFlag.equals("person")){
			
		inflator.inflate(R.menu.personmenu, menu);
		}else
			inflator.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		// Returns true for every id, including unknown ones, so the event is always treated as
		// handled; the response item leads to an empty method.
		switch (id) {
		case R.id.about:
			showAbout();
			break;
		case R.id.off:
			Exit();
			break;
		case R.id.response:
			showResp();
			break;
		case R.id.help:
			showHelp();
			break;
		default:
			break;
		}
		return true;
	}
	
	
	private void showResp() {
	}


	private void showHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	String about="微任务：细微琐碎的小愿望，任你发布；无处不在的小任务，等你来做。\r\n"+
				"说明：\r\n"+
				"微任务是一款帮助你快速实现自己小愿望、轻松完成他人小任务的手机应用。\n"+
				"通过它，你可以：\n"+
				"- 随时随地的发布你的任务，即你需要的物品、服务等任何你想要的；\n"+
				"- 随时随地的利用GPS搜寻你附近的任务，选个合适的任务，去完成它并赚点小钱；\n"+
				"- 发布任务时设定你的任务时限、报酬，利用GPS自动定位你的发布位置；\n"+
				"- 支付方式可选择当面现金交易或支付宝交易；\n"+
				"- 利用应用内的留言机进行交流、沟通；\r\n"+
				"   需要什么？发个微任务吧：\r\n"+
				"√ 期待已久的音乐会门票、演唱会门票、电影票，发个微任务找人帮你买；\n"+
				"√ 去外地出差、旅游的车票；发个微任务找人帮你买；\n"+
				"√ 干洗的衣服没时间去取，发个微任务找人帮你取；\n"+
				"√ 打算去某个地方，发个微任务找人捎你去；\n"+
				"√ 情人约会忘记买花，发个微任务找人帮你买；\n"+
				"√ 倾盆大雨忘了带雨伞，发个微任务找人来帮忙....\r\n"+
				"                            \r\n"
				+"邮箱:support@mail.example\r\n" +
						"     admin@site.example\r\n"+
				"微博:http://weibo.com/0000000000\r\n";
	
	
	private void showAbout() {
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setTitle("关于微任务");
		alertDialog.setMessage(about);
		alertDialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int i) {
				
			}
		});
		
		alertDialog.show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// With no flag set, the Menu key release is consumed instead of being passed to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			if(MainFlag.length()>0){
				return super.onKeyUp(keyCode, event);
			}else
			return true;
		}
		return super.onKeyUp(keyCode, event);

	}
	/**
	 * The steps run in order: stop the location service, close the network, finish, then kill the
	 * process. Killing the process first would skip the cleanup.
	 */
	public void Exit(){
		AlertDialog.Builder al=new AlertDialog.Builder(this);
		al.setTitle("退出程序");
		al.setMessage("您确定要退出程序吗？");
		al.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StopService();
				NetManager manager= NetManager.getInstance(null);
				// getInstance(null) is checked for null here before closeNet is called.
				if(manager!=null)	
					manager.closeNet();
				CommonActivity.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		al.setNeutralButton("否",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		al.show();
	}
	private void StopService(){
		Context ac=getApplicationContext();
		// Uses the application context so the stop does not depend on this activity.
		Intent loactinService=new Intent(ac, GpsService.class);
		ac.stopService(loactinService);
	}

}
