/*
 * Runs the login screen: it fills the fields from saved preferences, sends the typed username and
 * password through NetManager, and turns the reply into UI actions. The listener decodes the reply
 * and passes it to pareJson, which posts numbered messages to handler. Handler hides the progress
 * dialog, then shows an error dialog, a toast, or goes to MainActivity. The "user_info"
 * preferences are shared state: gotoMain writes them through saveUserInfo after a successful
 * login, and hasLogin reads them on the next start.
 */
package com.wellebex.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.alipay.AlixMain;
import com.wellebex.dataitem.UserInfo;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetClient;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.net.RequestProcessor;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *登陆界面
 */
public class NahanActivity extends CommonActivity implements JsonPareser
{

    Context appContext;
    TextView TvFogivePass;//忘记密码按钮
    EditText edUsername,edPassword;//用户名和密码
    CheckBox mCb;
    Button Btnlogion,BtnZhuce;//登陆和注册按钮
    /**
     * Built only on the first failed login and reused for every later failure.
     */
    public AlertDialog.Builder adb;//弹出对话框
    NetClient mNetclient;
    private ProgressDialog progress;
    /**
     * One listener serves all three clickable views and dispatches on the view id.
     */
    View.OnClickListener Clicklistener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.main_zhuce:
				Zhuce();
				break;
			case R.id.main_logon:
				// The progress dialog opens before the request, and handler hides it on every
				// message it receives.
				showdia(true);
				Logon(edUsername.getText().toString(),edPassword.getText().toString());
				break;
			// This case has no break and falls into default, which only breaks.
			case R.id.main_fogivepassword:
				findPassWord();
			default:
				break;
			}
		}
	};
	/**
	 * Both callbacks send their results to handler as messages instead of touching views; an error
	 * becomes message 3 carrying the error object.
	 */
	RequestListener listener = new RequestListener() {
		public void onError(Object msg, String tag) {
			Message msgf = new Message();
			msgf.what = 3;
			msgf.obj = msg;
			handler.sendMessage(msgf);
		}
		public void onData(byte[] data, String tag) {
			try {
				// The tag is always empty here, so pareJson takes its login branch; decoding and
				// parse exceptions are only printed.
				pareJson(new String(data,"utf-8"),"");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		public void onProgress(int progress, String tag) {}
	};
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            // Runs before the switch, so any message, even an unknown what, closes the progress
            // dialog.
            showdia(false);
            super.handleMessage(msg);
            switch(msg.what){
            case 1:
                if(adb==null){
                    adb=new AlertDialog.Builder(NahanActivity.this);
                    adb.setTitle("登陆出错");
                    adb.setMessage("登陆失败,请检查用户名和密码");
                }
                adb.show();
                break;
            case 2:
            	gotoMain();
                break;
            case 3:
				// Concatenating with "" turns any object into text, and a null obj prints as
				// "null".
				Toast.makeText(NahanActivity.this, "" + msg.obj,Toast.LENGTH_SHORT)
				.show();
            	break;
            case Constant.ALIXOK_REQ:
				Toast.makeText(NahanActivity.this, "支付成功了",Toast.LENGTH_SHORT)
						.show();
				break;
            }
        }
    };
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key press is consumed and calls Exit(); the back-key release and all other
		// keys go to the default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			Exit();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        this.setMainFlag("true");
        setContentView(R.layout.main);
        // initUi must run before hasLogin, which writes into the views found there.
        initUi();
        initProp();
        hasLogin();
    }
    @Override
    protected void onStart() {
    	super.onStart();
    }
    /**
     * 获取用户登陆信息
     * */
    private boolean hasLogin(){
		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String userName = settings.getString("user_name", "");
		String password = settings.getString("user_password", "");
		String remerberpass = settings.getString("rem_password", "");
		edUsername.setText(userName);
		if(remerberpass.equals("true")){
			mCb.setChecked(true);
			edPassword.setText(password);
		}else{
			mCb.setChecked(false);
		}
		return false;
    }
    protected void initUi() {
    	TextView tv = (TextView)findViewById(R.id.normaltitle_tv);
    	tv.setText("用户登录");
		TvFogivePass       = (TextView)findViewById(R.id.main_fogivepassword);
		TvFogivePass.setOnClickListener(Clicklistener);
		edUsername       = (EditText)findViewById(R.id.main_edusername);
		edPassword       = (EditText)findViewById(R.id.main_edpassword);
		mCb              = (CheckBox)findViewById(R.id.main_rememberpassword);
		Btnlogion        = (Button)findViewById(R.id.main_logon);
		BtnZhuce         = (Button)findViewById(R.id.main_zhuce);
        Btnlogion.setOnClickListener(Clicklistener);
        BtnZhuce.setOnClickListener(Clicklistener);
        progress   = new ProgressDialog(this);
        progress.setMessage("处理请求...");
    }
    
    /**
	 * 保存用户信息
	 * @param username
	 * @param password
	 */
    private void saveUserInfo(String username, String password) {
    	// Saves nothing when either value is null; rem_password follows the checkbox at the moment
    	// of saving.
    	if(username != null && password != null){
    		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();
        	if(mCb.isChecked()){
    			editor.putString("rem_password", "true");
        	}else{
    			editor.putString("rem_password", "false");
        	}	
        	editor.putString("user_name", username);
        	// 不记住密码时不保存密码
        	editor.putString("user_password", mCb.isChecked() ? password : "");
        	editor.commit();
    	}
	}
    private void showdia(boolean show)
    {
    	if(show){
    		progress.show();
    	}else{
    		// hide keeps the dialog object so the same one can be shown again on the next login.
    		progress.hide();
    	}
    }
    private void initProp(){
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// data is null when the started screen returns no intent; any non-empty "name" extra
    	// replaces the username and clears the password, whatever the request code.
    	String user = data != null ? data.getStringExtra("name") : null;
        if(user != null && user.length() > 0){
        	edUsername.setText(user);
        	edPassword.setText(null);
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 登陆
     * */
    private void Logon(String userNmae,String password){
    	NetManager.getInstance(null).Logon(userNmae, password, listener);
    }
    /**
     * 找回密码
     * */
    private void findPassWord(){
		Intent intent = new Intent(this,FindBackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
    }
    public void Zhuce(){
		Intent intent=new Intent();
		intent.setClass(this,ZhuceActivity.class);
		Bundle b=new Bundle();
		b.putString("first", "first");
		b.putString("second", "second");
		intent.putExtras(b);
		// Request code 12 is not checked in onActivityResult, which handles every result the same
		// way.
		startActivityForResult(intent, 12);
    }
    /**
     * 登陆成功后，跳转到首页
     * */
    private void gotoMain(){
    	// Saves the text in the fields when the success message is handled, so edits made after
    	// pressing login would be saved too.
    	saveUserInfo(edUsername.getText().toString(), edPassword.getText().toString());
  		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("tabindex", "1");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
    }
	public void pareJson(String jsondata, String tag) throws JSONException {
		// The "maplocation" tag only logs each entry of the "results" array and returns; any other
		// tag is treated as a login reply.
		if(tag.equals("maplocation")){
			JSONObject jsobj = new JSONObject(jsondata);
			JSONArray jsonresult = jsobj.getJSONArray("results");
			int len = jsonresult.length();
			for(int i = 0;i< len;i++){
				JSONObject obj = jsonresult.getJSONObject(i);
				CommTool.log("maolocation", "" + obj);
			}
			return;
		}
		// A reply of exactly "0" means the login failed; anything else is parsed as a user object.
		if(jsondata.equals("0")){
        	handler.sendEmptyMessage(1);
		}else{
        	// The success message is queued before parsing, so a missing key throws JSONException
        	// after navigation is already on its way.
        	handler.sendEmptyMessage(2);
    	    JSONObject jsobj = new JSONObject(jsondata);
		    String userid = (String) jsobj.get("id");
		    String username = (String) jsobj.get("username");
		    String email = (String)jsobj.get("email");
		    String phonenum = (String) jsobj.get("mobile");
		    String alipay_account = (String)jsobj.get("alipay_account");
		    UserInfo item = new UserInfo();
		    
		    item.setUserid(userid);
		    item.setUseremail(email);
		    item.setUsername(username);
		    item.setUserphonenum(phonenum);
		    item.setAlixaccount(alipay_account);
		    WeiApplication app = (WeiApplication)getApplication();
		    app.setUserData(item);
		    // Stores the id in RequestProcessor's static SessionUserId next to the UserInfo held
		    // by the application.
		    RequestProcessor.SessionUserId = userid;
		}	
	}
	public void test(){
		  // Passing handler lets the payment result come back as a Constant.ALIXOK_REQ message,
		  // which shows the success toast.
		  AlixMain alix = new AlixMain(this, "2011105013",handler);
		  alix.AliPay();    
	}
}
