/*
 * Lets the user send a text answer for the task passed in the "browse" extra, then shows the
 * server's verdict. Pressing the button with non-empty text opens a progress dialog through
 * uiCallback and calls CommentPub with the task id. onData or onError then closes the dialog, and
 * onData parses the reply on the UI thread in pareJson. The reply is read as a bare integer
 * status: 1 posts CONTENT_NULL to uiCallback, which shows a success dialog whose button finishes
 * the activity, while 0, 2 or 3 show a toast.
 */
package com.wellebex.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellebex.dataitem.BrowseItem;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class AnsweTaskActivity extends  CommonActivity implements JsonPareser,RequestListener{
	
	private static final String TAG="AnsweTaskActivity";
	private EditText edit_message = null;
	private Button btn_confirm = null;
	private ProgressDialog progDialog = null;
	private BrowseItem browseItem = null;
	
	
	
	/**
	 * These codes serve two roles: as uiCallback message kinds (0 shows the progress dialog, 1
	 * closes it, 2 shows the success dialog) and as the status numbers pareJson expects in the
	 * reply.
	 */
	private static final int PUB_TASK_FAIL = 0;
	private static final int PUB_TASK_SUCCESS=1; 
	private static final int CONTENT_NULL=2;
	private static final int USER_NO_LOGIN=3;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answe_task);
		
		
		// Anything other than a BrowseItem leaves browseItem null, and request then sends task id
		// 0.
		Serializable o=this.getIntent().getSerializableExtra("browse");
		
		if(o instanceof BrowseItem){
			browseItem=(BrowseItem) o;
		}
		
		initUi();
	}
	
	@Override
	protected void initUi() {
		
		edit_message = (EditText) findViewById(R.id.edit_message);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				String message = edit_message.getText().toString().trim();
				// Because of trim(), text made only of spaces counts as empty and gets a toast
				// instead of a request.
				if(message != null && !"".equals(message)){
					// Message 0 here means "show the progress dialog", not failure.
					uiCallback.sendEmptyMessage(PUB_TASK_FAIL);
					request(message);
				}else{
					Toast.makeText(AnsweTaskActivity.this, "请输入正确的应答信息!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	
	}

	
	private void request(String message){
		int taskid=0;
		if(browseItem!=null){
			taskid=browseItem.getId();
		}
		// The id is sent as a string, so task 42 becomes "42"; this activity is the listener, so
		// the reply comes back to onData or onError.
		NetManager.getInstance(null).CommentPub(taskid+"", message, this);
	}
	
	
	
	private Handler uiCallback = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case PUB_TASK_FAIL:
				// The dialog is created once and shown again on later submits; it is cancelable,
				// so the user can close it while waiting.
				if(progDialog == null){
					progDialog = ProgressDialog.show(AnsweTaskActivity.this, "请求中", "正在提交，请稍等。。。", true, true);
				}else{
					progDialog.show();
				}
				break;
				case PUB_TASK_SUCCESS:{
					if(progDialog != null && progDialog.isShowing()){
						progDialog.dismiss();
					}
					break;
				}
				
			// Reached only when pareJson reads status 1; the alert cannot be cancelled, so the
			// user must press its button, which finishes the activity.
			case CONTENT_NULL:{
				AlertDialog.Builder dg = new AlertDialog.Builder(AnsweTaskActivity.this);
				dg.setTitle("信息发布");
				dg.setCancelable(false);
				dg.setIcon(R.drawable.icon);
				dg.setMessage("信息发布成功！！");
				dg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dg.show();
			}
			}
			
			
		};
	};
	
	
	@Override
	public void onData(byte[] data,String tab) {
		try {
			// The dialog is closed before decoding, so it goes away even if decoding fails.
			uiCallback.sendEmptyMessage(PUB_TASK_SUCCESS);
			final String message = new String(data, "utf-8");
			// 回复在网络线程上到达，提示要在界面线程上显示
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						pareJson(message,"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(int bytes,String tag) {
	
	}

	@Override
	public void onError(final Object msg,String tag) {
		// Closes the progress dialog before the toast that shows the error text.
		uiCallback.sendEmptyMessage(PUB_TASK_SUCCESS);
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AnsweTaskActivity.this, "留言失败:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void pareJson(String jsondata,String tag) throws JSONException {
		
		// A reply that is not a plain integer, such as JSON text, leaves state at -1, which
		// matches no case, so nothing is shown.
		int state=-1;
		try{
		 state = Integer.valueOf(jsondata);
		}catch(Exception e){
		}
		
		
	
		switch(state){
		case PUB_TASK_FAIL:
			// 发布任务失败
			Toast.makeText(this, "留言失败!", Toast.LENGTH_SHORT).show();
			break;
			// Status 1 is passed on as CONTENT_NULL so that uiCallback shows the success dialog.
			case PUB_TASK_SUCCESS:
				//发布成功
				uiCallback.sendEmptyMessage(CONTENT_NULL);
				break;
		
		case CONTENT_NULL:
			//内容为空
			Toast.makeText(this, "留言内容为空 !", Toast.LENGTH_SHORT).show();
			break;
		case USER_NO_LOGIN:
			//没有登录
			Toast.makeText(this, "用户没有登录!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
