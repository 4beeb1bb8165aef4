/*
 * Runs a five-step wizard for publishing a paid task: title and description, amount and payment
 * method, duration, a summary with a send button, and a done screen. PayStep holds the current
 * step, and initFramScreen switches the visible panel to match it. Sending needs a stored phone
 * number longer than five characters. Without one, a dialog asks for the number, posts it to the
 * server, and sends the task again once the reply arrives. Server replies go through listener and
 * pareJson, which turn them into handler messages so the screen updates happen on the activity's
 * main thread. The first GPS fix is kept and sent with the task.
 */
package com.wellebex.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.dataitem.TaskInfo;
import com.wellebex.dataitem.UserInfo;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;
import com.wellebex.tool.GPSLocation;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Acts as its own click listener, JSON reply parser and GPS location receiver.
 */
public class PublistActivity extends CommonActivity implements
		View.OnClickListener, JsonPareser, GPSLocation.NotifyGpsLocationImpl {
	private RadioGroup Radiogroup;
	private RadioButton Radiocash,Radioonline;
	private Spinner sp;
	/**
	 * Labels for the duration spinner, matched index for index with timehours.
	 */
	private static final String[] times = { "1小时", "2小时", "4小时", "6小时",
			"8小时", "12小时", "24小时", "2天", "3天", "4天", "5天", "6天", "7天", };

	private ArrayAdapter<String> adapter;
	private UserInfo userinfo;
	private EditText edTask_title, edTask_des, edPay_num,edPhone;
	private TextView edTime_title,tvAllTitle,tvAllDescr,tvAllpay,tvAllTime,tvPayType;
	private LayoutInflater vinflat;
	private View Taskv, Payv, Timev,Infov,Donev,vChangeMobile;
	private Button btnPre, btnNext,btPay,btRepub,sendBt;

	ProgressDialog progress;
	AlertDialog.Builder adb,Mobiledia;

	/**
	 * The step values must stay consecutive, because gotoNext and gotopre move between steps with
	 * ++ and --.
	 */
	private final int PUB_STEP_TASK = 1;
	private final int PUB_STEP_PAY = 2;
	private final int PUB_STEP_TIME = 3;
	private final int PUB_STEP_ALL = 4;
	private final int PUB_STEP_DONE = 5;

	private int PayStep = PUB_STEP_TASK;
	private TaskInfo taskitem = new TaskInfo();
	private Location location;
	private GPSLocation gpsLocation;
	/**
	 * Index of the chosen spinner entry; it starts at 0, the first label, and is used to look up
	 * timehours.
	 */
	private int Spinselectindex = 0;
	/**
	 * Stays cash until the radio group reports a change.
	 */
	private String PayMethord = Constant.PAYMETHORD_CASH;
	/**
	 * Set to "1" while a phone-number update is waiting for its reply, so pareJson can tell that
	 * reply apart from a publish reply.
	 */
	private String reqStatus = "";

	/**
	 * Hours for each label in times, so "2天" at index 7 gives 48 and "3天" at index 8 gives 72.
	 */
	private double[] timehours = { 1, 2, 4, 6, 8, 12, 24, 48, 72, 96, 120, 144,
			168 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_public);
		// SendTask reads this user's phone number, and the handler overwrites it after a
		// successful update.
		userinfo = ((WeiApplication) getApplication()).getUserData();
		initUi();

		initGPSLocation();
	}

	private void initGPSLocation() {
		gpsLocation = new GPSLocation(this);
		gpsLocation.setNotifyGpsLocationImpl(this);
		gpsLocation.initLocation();
	}

	@Override
	protected void initUi() {
		vinflat = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated only once and reused by the phone dialog each time it is shown.
		vChangeMobile = vinflat.inflate(R.layout.phone_change, null);
		edPhone = (EditText) vChangeMobile.findViewById(R.id.phone_change);
		
		Taskv = findViewById(R.id.public_taskscreen);
		Payv = findViewById(R.id.public_payscreen);
		Timev = findViewById(R.id.public_timescreen);
		Infov = findViewById(R.id.public_allinfo);
		Donev = findViewById(R.id.public_overscreen);

		edTask_title = (EditText) Taskv.findViewById(R.id.item_tip);
		edTask_des = (EditText) Taskv.findViewById(R.id.item_edtext);

		edPay_num = (EditText) Payv.findViewById(R.id.payscreen_edtext);
		edPay_num.setFocusableInTouchMode(true);

		Radiogroup = (RadioGroup)Payv.findViewById(R.id.payscreen_radiogroup);
		Radiocash = (RadioButton) Payv.findViewById(R.id.payscreen_paycash);
		Radioonline = (RadioButton) Payv.findViewById(R.id.payscreen_payonline);

		edTime_title = (TextView) Timev.findViewById(R.id.pub_timeselect);
		sp = (Spinner) Timev.findViewById(R.id.timescreen_sp);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, times);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		// Each selection updates the time label shown on the duration step and records its index
		// for SendTask.
		sp.setOnItemSelectedListener(adaptorlistener);

		tvAllTitle = (TextView)Infov.findViewById(R.id.pub_allinfo_title);
		tvAllDescr = (TextView)Infov.findViewById(R.id.pub_allinfo_descr);
		tvAllpay = (TextView)Infov.findViewById(R.id.pub_allinfo_paynum);
		tvAllTime = (TextView)Infov.findViewById(R.id.pub_allinfo_time);
		tvPayType = (TextView)Infov.findViewById(R.id.pub_allinfo_paymethord);
		sendBt = (Button)Infov.findViewById(R.id.pub_allinfo_btsend);
		sendBt.setOnClickListener(this);
		
		
		btnPre = (Button) findViewById(R.id.publisttitle_tv1);
		btnPre.setOnClickListener(this);
		
		btnNext = (Button) findViewById(R.id.publisttitle_tv3);
		btnNext.setOnClickListener(this);
		
		Button tb = (Button)Donev.findViewById(R.id.public_done_looktask);
		tb.setOnClickListener(this);
		btRepub = (Button)Donev.findViewById(R.id.public_done_repub);
		btRepub.setOnClickListener(this);
		btPay = (Button)Donev.findViewById(R.id.public_done_share);
		btPay.setOnClickListener(this);
		
		initFramScreen();
		progress = new ProgressDialog(this);
		progress.setMessage("处理请求...");
		Radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==Radiocash.getId()){
					PayMethord = Constant.PAYMETHORD_CASH;
				}else if(checkedId==Radioonline.getId()){
					PayMethord = Constant.PAYMETHORD_ONLINE;
				}
			}
		});

	}
	
	private void ShowProgress(boolean show){
		if(show){
			progress.show();
		}else{
			progress.dismiss();
		}
	}

	// 根據當前的狀況來顯示
	private void initFramScreen() {
		// Closes the keyboard first so it does not stay open over the next panel.
		hideInput();
		if (PayStep == PUB_STEP_TASK) {
			Taskv.setVisibility(View.VISIBLE);
			Payv.setVisibility(View.GONE);
			Timev.setVisibility(View.GONE);
			Infov.setVisibility(View.GONE);
			Donev.setVisibility(View.GONE);
		} else if (PayStep == PUB_STEP_PAY) {
			Taskv.setVisibility(View.GONE);
			Payv.setVisibility(View.VISIBLE);
			Timev.setVisibility(View.GONE);
			Infov.setVisibility(View.GONE);
			edPay_num.setFocusableInTouchMode(true);
		} else if (PayStep == PUB_STEP_TIME) {
			// The summary step hides btnNext, so going back from it to this step shows the button
			// again.
			btnNext.setVisibility(View.VISIBLE);
			Taskv.setVisibility(View.GONE);
			Payv.setVisibility(View.GONE);
			Timev.setVisibility(View.VISIBLE);
			Infov.setVisibility(View.GONE);
		} else if (PayStep == PUB_STEP_ALL) {
			Taskv.setVisibility(View.GONE);
			Payv.setVisibility(View.GONE);
			Timev.setVisibility(View.GONE);
			Infov.setVisibility(View.VISIBLE);
			// Refreshed every time the summary is entered, so edits made after going back appear
			// there.
			initAllInfo();
			btnNext.setVisibility(View.INVISIBLE);
		}else if(PayStep == PUB_STEP_DONE){
			Taskv.setVisibility(View.GONE);
			Payv.setVisibility(View.GONE);
			Timev.setVisibility(View.GONE);
			Infov.setVisibility(View.GONE);
			Donev.setVisibility(View.VISIBLE);
			// btnPre stays hidden on the done screen until Repubtask shows it again.
			btnPre.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initAllInfo(){
		tvAllTitle.setText(edTask_title.getText());
		tvAllDescr.setText(edTask_des.getText());
		// The ￥ prefix is only for display; SendTask reads the amount from edPay_num itself.
		tvAllpay.setText("￥:"+edPay_num.getText());
		tvAllTime.setText(edTime_title.getText());
		
		if(PayMethord.equals(Constant.PAYMETHORD_CASH)){
			tvPayType.setText("付款方式:现金付款");
		}else if(PayMethord.equals(Constant.PAYMETHORD_ONLINE)){
			tvPayType.setText("付款方式:支付宝付款");
		}
		
	}

	AdapterView.OnItemSelectedListener adaptorlistener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			edTime_title.setText(times[position]);

			Spinselectindex = position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// 界面之间的转换，按钮按下得时候触发 到下一个界面
	private void gotoNext() {
		// Each step checks only its own inputs before moving on; the duration step has no check
		// because the spinner always has a value.
		if (PayStep == PUB_STEP_TASK) {
			String title = edTask_title.getText().toString();
			String des = edTask_des.getText().toString();
			if (title == null || des == null || title.equals("")
					|| des.equals("")) {
				Toast.makeText(this, "任务和任务描述不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (title.length() < 2 || des.length() < 2) {
				Toast.makeText(this, "任务和任务描述至少2个字符", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else if (PayStep == PUB_STEP_PAY) {
			// The trimmed amount is rejected when it is empty or starts with "0": "5" passes,
			// while "0" and "0.5" are both refused.
			String pay = edPay_num.getText().toString().trim();
			if (pay == null || pay.equals("0") || pay.equals("")
					|| pay.startsWith("0") || pay.startsWith("0")) {
				Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// This never moves past the summary step; the done step is reached only when the handler
		// gets a success message.
		if (PayStep < PUB_STEP_ALL) {
			PayStep++;
			initFramScreen();
		}
	}

	// 按钮按下得时候触发 回到上一个步骤，或者退出
	private void gotopre() {
		// On the first step, going back closes the activity.
		if (PayStep > PUB_STEP_TASK) {
			PayStep--;
			initFramScreen();
		} else {
			finish();
		}
	}
	
	private void SendTask(){
		// A stored number of five characters or fewer counts as missing, so the task is not sent
		// until a phone update succeeds.
		if (userinfo.getUserphonenum().length() <= 5) {
			// The builder is made once and shown again on later calls.
			if(Mobiledia==null){
				Mobiledia = new AlertDialog.Builder(this);
				Mobiledia.setTitle("输入手机号码");
				Mobiledia.setView(vChangeMobile);
				Mobiledia.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {// 添加确定按钮
							@Override
							public void onClick(DialogInterface dialog,
									int which) {// 确定按钮的响应事件

								String phone = edPhone.getText().toString();
								// An empty entry does nothing; the dialog closes anyway, and
								// pressing send again reopens it.
								if (phone == null || phone.length() == 0) {
									return;
								}
								boolean isMobile = PhoneNumberUtils.isGlobalPhoneNumber(phone);
								if (!isMobile) {
									CommTool.showToast(PublistActivity.this, "请输入正确的手机号码",Toast.LENGTH_SHORT);
									return;
								}
		
								progress.show();
								// Marks the next server reply as the answer to this phone update.
								reqStatus = "1";
								NetManager.getInstance(null).UpdatePhone(edPhone.getText().toString(), listener);
							}
		
						});}

			// 上次弹出的对话框还占着这个输入框，先取下来再交给新的对话框
			if (vChangeMobile.getParent() != null) {
				((ViewGroup) vChangeMobile.getParent()).removeView(vChangeMobile);
			}
			Mobiledia.show();

		}else{
		// Title and description come from the summary views, so initAllInfo must already have
		// filled them, which happens on entering the summary step.
		taskitem.setTaskname(tvAllTitle.getText().toString());
		taskitem.setTaskcontent(tvAllDescr.getText().toString());
		taskitem.setTaskpaymoney(edPay_num.getText().toString());
		// Concatenating a double gives text such as "48.0" for index 7.
		taskitem.setTaskpubtime(timehours[Spinselectindex] + "");
		taskitem.setPayway(PayMethord);
		ShowProgress(true);
		// location stays null until the first GPS fix arrives. If pubTask returns false, the
		// progress dialog is closed here; otherwise onData or onError closes it.
		boolean isok = NetManager.getInstance(null).pubTask(taskitem,
				location, listener);
		if(!isok){
			ShowProgress(false);
		}
		}
	}

	public void hideInput() {// 隐藏键盘

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		View v = getCurrentFocus();// 获取当前界面焦点

		if (v != null) {// 如果当前界面焦点不为空将其跟包含焦点的空间的窗口token对应

			// Only the view that has focus can give the window token needed to hide the keyboard.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pub_allinfo_btsend://主界面的支付提交按钮
		{
			SendTask();
		}
			break;

		case R.id.publisttitle_tv1://上一步
			gotopre();
			break;
		case R.id.publisttitle_tv3://下一步
			gotoNext();
			break;
		
		case R.id.public_done_looktask://支付完成界面的查看任务按钮
			// Tells the calling screen that a task was published before closing.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.public_done_repub://支付完成界面的重新发布按钮
		{
			Repubtask();
		}
			break;
			
		case R.id.public_done_share://支付完成界面的分享按钮
		{
			CommTool.showToast(this, "发布到微博功能正在开发中，敬请等待!^_^", Toast.LENGTH_LONG);
		}
			break;
		}
	}

	/**
	 * Clears the text inputs and summary and restarts at step one. The chosen duration and payment
	 * method are kept.
	 */
	private void Repubtask(){
		edPay_num.setText("");
		edTask_title.setText("");
		edTask_des.setText("");
		tvAllTitle.setText("");
		tvAllDescr.setText("");
		tvAllpay.setText("");
		btnPre.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		PayStep = PUB_STEP_TASK;
		initFramScreen();
	}

	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to a phone update: text of five or more characters is stored as the new number
			// and the send is retried; shorter text, such as "0", shows a failure toast.
			case 4:
			{
				String req = (String)msg.obj;
				if(req.length()>=5){
					userinfo.setUserphonenum(req);
					SendTask();
				}else{
					Toast.makeText(PublistActivity.this, "号码更新失败！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			// Any publish reply other than "0" counts as success and shows the done screen.
			case 0:// 任务发布成功
				PayStep=PUB_STEP_DONE;
				initFramScreen();
				break;
			case 1:// 任务发布失败
				adb = new AlertDialog.Builder(PublistActivity.this);
				adb.setTitle("出错了")
						.setMessage("任务发布失败了!");
				adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				adb.show();
				break;
			case Constant.ALIXOK_REQ://支付成功
			{
				adb = new AlertDialog.Builder(PublistActivity.this);
				adb.setTitle("提示").setMessage("恭喜你付款已经成功!");
				adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				adb.show();
			}
				break;
			// When this message arrives, the task is submitted with the current inputs.
			case Constant.GPSSUCCESS_REQ://提交任务数据
			{
				SendTask();
			}
				break;
			}
		}
	};
	

	RequestListener listener = new RequestListener() {
		@Override
		public void onData(byte[] data, String tag) {
			// The progress dialog is closed for every reply, whether it answers a phone update or
			// a publish.
			ShowProgress(false);
			try {
				// The reply bytes are decoded as UTF-8 and passed on with an empty tag; decoding
				// or parse errors are only printed.
				pareJson(new String(data, "utf-8"), "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onProgress(int bytes, String tag) {

		}

		@Override
		public void onError(Object object, String tag) {
			// 请求失败：收起进度框，也不再等号码的回复
			ShowProgress(false);
			// Clearing the flag means a later publish reply is not read as a phone-update reply.
			reqStatus = "";
		}
	};

	@Override
	public void pareJson(String jsondata, String tag) throws JSONException {

		// A phone-update reply goes to handler message 4 and clears the flag; any other reply is a
		// publish result.
		if(reqStatus.equals("1")){
			Message msg = new Message();
			msg.what = 4;
			msg.obj = jsondata;
			handler.sendMessage(msg);
			reqStatus="";
		}else{
		if (jsondata.equals("0")) {
			handler.sendEmptyMessage(1);
		} else {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = jsondata;
			handler.sendMessage(msg);
		}}
	}

	@Override
	public void notifyNewLocation(Location location) {
		// Only the first fix is kept, both here and in CommTool; later fixes are ignored.
		if (this.location == null) {
			this.location = location;
			CommTool.getInstance().setLocation(location);
		}
	}

}
