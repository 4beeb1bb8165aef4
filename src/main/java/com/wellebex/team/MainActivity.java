/*
 * Shows the user's tasks in two tabs, one for tasks they published and one for tasks they
 * accepted, with a bottom bar that opens other screens. Picking a tab in onClick shows its
 * ListView and sends two requests through NetManager, one for current tasks and one for history.
 * Replies reach the shared listener, are parsed on the UI thread by pareJson and DealData into
 * mylist or myAcclist, and the handler then refreshes the matching adapter or shows a notice. The
 * firsttime flag keeps onResume from resending requests that onCreate or onNewIntent have just
 * sent.
 */
package com.wellebex.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.dataitem.TaskInfo;
import com.wellebex.dataitem.UserInfo;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.tool.Constant;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonActivity implements JsonPareser,
		View.OnClickListener {

	private ListView Content1;
	private ListView Content2;
	private TextView TextNotine;
	/**
	 * The tab whose list is showing. It is null until initUi clicks the first tab, and UpdataUi
	 * needs it set.
	 */
	private View CurrentTAB = null;
	private View tab1;
	private View tab2;
	private ListItemAdapter mylistvAdaptor;
	private ListItemAdapter myaclistAdaptor;
	private View tvBotton1;
	private View tvBotton2;
	private View tvBotton3;
	private View tvBotton4;
	/**
	 * Backs the published tab's adapter by reference, so DealData refills it in place rather than
	 * replacing it.
	 */
	public ArrayList<TaskInfo> mylist = new ArrayList<TaskInfo>();
	public ArrayList<TaskInfo> myAcclist = new ArrayList<TaskInfo>();;
	private View CurrentB = null;
	private UserInfo useritem;
	/**
	 * True from onCreate or onNewIntent until the next onPause, meaning the tab's data was just
	 * requested and onResume should not ask again.
	 */
	private boolean firsttime = false;
	ProgressDialog pd;
	/**
	 * Read from the launching intent's "tabindex" extra. "2" selects the accepted tab, and
	 * anything else, including null, selects the published tab.
	 */
	private String TabIndex = "1";

	private void showProgressDia() { // 显示对话框
		// 只建一个对话框，之后每次都用它，不会留下没关的旧框
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("加载数据....");
		}
		pd.show();
	}

	private void hideDia() { // 隐藏对话框
		pd.hide();
	}

	/**
	 * 非首次进入时刷新当前标签页的数据
	 */
	protected void onResume() {
		// Example: after returning from a detail screen, onPause has cleared the flag, so this
		// resume reloads the current tab.
		if (firsttime != true) {
			UpdataUi();
		}
		super.onResume();
	}

	protected void onPause() {
		// Clearing the flag here makes every later return to this screen refresh the visible list.
		firsttime = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_bar);
		firsttime = true;
		useritem = ((WeiApplication) getApplication()).getUserData();
		TabIndex = getIntent().getStringExtra("tabindex");
		initUi();
		setMainFlag("true");
	}

	/**
	 * 接受任务后带着 tabindex 回到已打开的主界面：切到所要的标签页，只刷新这一次
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TabIndex = intent.getStringExtra("tabindex");
		View tab = "2".equals(TabIndex) ? tab2 : tab1;
		// When the wanted tab is already showing, the flag stays as onPause left it, so onResume
		// refreshes that tab instead.
		if (CurrentTAB != tab) {
			// onClick already sends the requests, so the next onResume must not send them again.
			firsttime = true;
			onClick(tab);
		}
	}

	@Override
	protected void initUi() {
		tab1 = findViewById(R.id.tab_bar_tab1);
		tab2 = findViewById(R.id.tab_bar_tab2);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);

		Content1 = (ListView) findViewById(R.id.tab_contentlist1);
		Content2 = (ListView) findViewById(R.id.tab_contentlist2);

		mylistvAdaptor = new ListItemAdapter(this, mylist);
		myaclistAdaptor = new ListItemAdapter(this, myAcclist);
		Content1.setAdapter(mylistvAdaptor);
		Content2.setAdapter(myaclistAdaptor);

		TextNotine = (TextView) findViewById(R.id.main_notinetx);
		
		// The tags link each tab to its list. onClick reads them to hide the old list and show the
		// new one, so they must be set before the tab click below.
		tab1.setTag(Content1);
		tab2.setTag(Content2);
		
		tvBotton1 = findViewById(R.id.down_bt1);
		tvBotton2 = findViewById(R.id.down_bt2);
		tvBotton3 = findViewById(R.id.down_bt3);
		tvBotton4 = findViewById(R.id.down_bt4);// 用户信息

		tvBotton1.setOnClickListener(this);
		tvBotton2.setOnClickListener(this);
		tvBotton3.setOnClickListener(this);
		tvBotton4.setOnClickListener(this);
		// This click selects the starting tab, shows the progress dialog and sends the first
		// requests.
		if ("2".equals(TabIndex)) {
			onClick(tab2);
		} else {
			onClick(tab1);
		}
		// This only records the first bottom button as current and starts no screen.
		Focustbottombtn(tvBotton1);
		Content1.setOnItemClickListener(mypublistener);
		Content2.setOnItemClickListener(myaclistener);
	}

	/**
	 * Message codes: 1 means an empty result for the tag in obj, 2 hides progress, 3 refreshes the
	 * published list, 4 refreshes the accepted list, and NETERR_REQ shows a network error with the
	 * text in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// obj holds the request tag, so the notice text follows which list came back
				// empty.
				String tag = "" + msg.obj;
				if ("REQQTAG_PUBLICEDTASKLIST".equals(tag) || "REQQTAG_HISPUBLICEDTASKLIST".equals(tag)) {
					// The notice appears only while the list is still empty, so an empty history
					// reply does not cover items that the other reply of the same tab already
					// added.
					if (mylist.size() == 0) {
						TextNotine.setText("您当前没有发布任务!");
						TextNotine.setVisibility(View.VISIBLE);
					}
				}else if ("REQQTAG_ACCEPTEDTASKLIST".equals(tag) || "REQQTAG_HISACCEPTEDTASKLIST".equals(tag)) {
					if (myAcclist.size() == 0) {
						TextNotine.setText("您当前没有接受过任务!");
						TextNotine.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				ShowProgress(false);
				break;
			case 3:
				TextNotine.setVisibility(View.GONE);
				mylistvAdaptor.notifyDataSetChanged();
				break;
			case 4:
				TextNotine.setVisibility(View.GONE);
				myaclistAdaptor.notifyDataSetChanged();
				break;
			case Constant.NETERR_REQ:
				ShowProgress(false);
				AlertDialog.Builder ad = new AlertDialog.Builder(
						MainActivity.this);
				ad.setMessage("连接网络出错：" + msg.obj);
				ad.show();
				break;
			}
		}
	};

	/**
	 * 显示隐藏进度条
	 */
	private void ShowProgress(boolean visiable) {
		if (visiable)
			showProgressDia();
		else
			hideDia();
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Exit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void pareJson(String jsondata, String tag) throws JSONException {
		// The hide message is queued before DealData queues its refresh or empty message, so the
		// dialog closes first.
		handler.sendEmptyMessage(2);
		DealData(jsondata, tag);
	}

	private void initDetailInfo(TaskInfo mTaskItem) {
		int taskstatus = 0;
		String tips = mTaskItem.getM_status();
		boolean bMe = true;
		String payway =  mTaskItem.getPayway();//1支付宝 0现金
		String over = mTaskItem.getLefttime();
		// An empty status keeps index 0, so the first entry of the chosen message array is used.
		if(mTaskItem.getTaskstatus().length()>0)
			taskstatus = Integer.parseInt(mTaskItem.getTaskstatus());
		// Example: status "2" with online payment, seen by its provider, gives alixpubm[2]; the
		// same task seen by anyone else gives alixrecm[2].
		if (mTaskItem.getTaskprovideruserid().equals(useritem.getUserid())) {
			bMe = true;
		} else
			bMe = false;
		// An expired task gets a fixed text whatever its payment way. A payment way matching
		// neither constant keeps the m_state text the server sent.
		if(over.equals(Constant.STimeOver)){
			tips = "任务已经结束";
			}else{
		if (payway.equals(Constant.PAYMETHORD_ONLINE)) {
			if (bMe)
				tips = Constant.alixpubm[taskstatus];
			else
				tips = Constant.alixrecm[taskstatus];
		} else if (payway.equals(Constant.PAYMETHORD_CASH)) {
			if (bMe)
				tips = Constant.cashpubm[taskstatus];
			else
				tips = Constant.cashrecm[taskstatus];
		}
		}
		mTaskItem.setM_status(tips);
	}

	private void DealData(String jsondata, String tag) {
		try {
			// Only the current-task tags clear, and they clear both lists. History tags append, so
			// a tab's current and history replies end up together in one list.
			if ("REQQTAG_PUBLICEDTASKLIST".equals(tag)
					|| "REQQTAG_ACCEPTEDTASKLIST".equals(tag)) {
				mylist.clear();
				myAcclist.clear();
			}
			// Replies shorter than five characters count as empty. For example, "[]" has length 2
			// and goes to message 1 without adding items.
			if (jsondata.length() >= 5) {
				JSONArray jsonarray = new JSONArray(jsondata);
				int len = jsonarray.length();

				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonarray.getJSONObject(i);
					TaskInfo item = new TaskInfo();
					// A missing key or a non-string value throws here. The catch below then ends
					// the loop, keeping items already added but sending no refresh message.
					String puserid = (String) obj.get("puserid");
					String title = (String) obj.get("title");
					String pusername = (String) obj.get("pusername"); 
					String taskid = (String) obj.get("id");
					String lefttime = (String) obj.get("lefttime");
					String descr = (String) obj.get("descr");
					String money = (String) obj.get("money");
					String state = (String) obj.get("state");
					String m_status = (String) obj.get("m_state");
					String jindu = (String) obj.get("jindu");
					String weidu = (String) obj.get("weidu");
					String juli = (String) obj.get("juli");
					String ruserid = (String) obj.get("ruserid");
					String p_way = (String) obj.get("p_way");//付款方式
					String mobile = (String) obj.get("mobile");
					item.setMobile(mobile);
					item.setJuli(juli);
					item.setTaskstatus(state);
					item.setM_status(m_status);
					item.setTaskpaymoney(money);
					item.setLefttime(lefttime);
					item.setUsername(pusername);
					item.setJindu(jindu);
					item.setWeidu(weidu);
					item.setTaskprovideruserid(puserid);
					item.setTaskname(title);
					item.setTaskcontent(descr);
					item.setTasklid(taskid);
					item.setTaskacuserid(ruserid);
					item.setPayway(p_way);
					// The status text is worked out before the item joins a list, so the adapter
					// shows the final text.
					initDetailInfo(item);
					if("REQQTAG_HISPUBLICEDTASKLIST".equals(tag)){
						
					}
					if ("REQQTAG_PUBLICEDTASKLIST".equals(tag)||"REQQTAG_HISPUBLICEDTASKLIST".equals(tag)) {
						mylist.add(item);
					} else if ("REQQTAG_ACCEPTEDTASKLIST".equals(tag)||"REQQTAG_HISACCEPTEDTASKLIST".equals(tag)){
						myAcclist.add(item);
					}
				}
				// One refresh message is sent per reply, after all its items are added.
				if ("REQQTAG_PUBLICEDTASKLIST".equals(tag)||"REQQTAG_HISPUBLICEDTASKLIST".equals(tag)) {
					handler.sendEmptyMessage(3);
				} else if ("REQQTAG_ACCEPTEDTASKLIST".equals(tag)||"REQQTAG_HISACCEPTEDTASKLIST".equals(tag)){
					handler.sendEmptyMessage(4);
				}
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = tag;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener mypublistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position comes from the published ListView, whose adapter wraps mylist, so it
			// indexes that list directly. Rows whose getOver() is "true" do not open.
			TaskInfo item = mylist.get(position);
			if (item != null&&!item.getOver().equals("true")) {
				Intent intent = new Intent(MainActivity.this,
						TaskDetailActivity.class);
				Bundle bd = new Bundle();
				// The whole TaskInfo goes to TaskDetailActivity as a Parcelable under "taskflag".
				bd.putParcelable("taskflag", item);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemClickListener myaclistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// This works the same as the published listener but indexes myAcclist, which backs the
			// accepted tab's list.
			TaskInfo item = myAcclist.get(position);
			if (item != null&&!item.getOver().equals("true")) {
				Intent intent = new Intent(MainActivity.this,
						TaskDetailActivity.class);
				Bundle bd = new Bundle();
				bd.putParcelable("taskflag", item);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}
	};

	/**
	 * 任务列表适配器
	 */
	public class ListItemAdapter extends BaseAdapter {
		private Context localct;
		private ArrayList<TaskInfo> localdata;

		public ListItemAdapter(Context ct, ArrayList<TaskInfo> list) {
			localct = ct;
			localdata = list;
		}

		@Override
		public int getCount() {
			return localdata != null ? localdata.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return localdata != null ? localdata.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (localdata == null)
				return null;
			TaskInfo item = localdata.get(position);

			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(localct).inflate(
					R.layout.task_listitem, parent, false);
			TextView tipview = (TextView) view
					.findViewById(R.id.detail_item_paymoneytip);
			TextView titlev = (TextView) view
					.findViewById(R.id.detail_item_taskname);
			TextView des = (TextView) view.findViewById(R.id.detail_item_des);
			TextView money = (TextView) view
					.findViewById(R.id.detail_item_paymoney);
			TextView lefttime = (TextView) view
					.findViewById(R.id.detail_item_payovertimer);
			tipview.setText(item.getM_status());
			titlev.setText(item.getTaskname());
			des.setText(item.getTaskcontent());
			money.setText("￥:" + item.getTaskpaymoney());
			lefttime.setText(item.getLefttime());
			return view;
		}
	}

	// 按标签页请求对应的任务列表
	private void getData(int id) {
		// Each tab sends two requests, current and history, to the same listener. The tags on the
		// replies tell DealData which list to fill.
		if (R.id.tab_bar_tab1 == id) {
			NetManager.getInstance(this).GetPubList(listener);
			NetManager.getInstance(this).getHisPub(listener);
		} else if (R.id.tab_bar_tab2 == id) {
			NetManager.getInstance(this).GetAccList(listener);
			NetManager.getInstance(this).getHisAcc(listener);
		}
	}
	
	// 点击主页面底边btn按钮
	private void Focustbottombtn(View v) {
		// The first bottom button matches no branch, so selecting it starts nothing.
		CurrentB = v;
		if (CurrentB == tvBotton2) {
			Intent intent = new Intent(MainActivity.this, PublistActivity.class);
			startActivityForResult(intent, 1);
		} else if (CurrentB == tvBotton4) {

			Intent intent = new Intent(MainActivity.this,
					PersionInfoActivity.class);
			// REORDER_TO_FRONT brings an existing profile screen forward instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (CurrentB == tvBotton3) {
			Intent intent = new Intent(MainActivity.this, BrowseActivity.class);
			startActivity(intent);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_bt1:
		case R.id.down_bt2:
		case R.id.down_bt3:
		case R.id.down_bt4:
			Focustbottombtn(v);
			break;
		case R.id.tab_bar_tab1:
		case R.id.tab_bar_tab2:
			TextNotine.setVisibility(View.GONE);
			// Clicking the tab already shown only hides the notice and does not reload.
			if (CurrentTAB != v) {
				if (CurrentTAB != null) {
					CurrentTAB.setBackgroundResource(R.drawable.top_btn_normal_left);
					ListView temv = (ListView) CurrentTAB.getTag();
					temv.setVisibility(View.GONE);
				}
				CurrentTAB = v;
				CurrentTAB.setBackgroundResource(R.drawable.top_btn_highlight);
				ListView temv = (ListView) CurrentTAB.getTag();
				temv.setVisibility(View.VISIBLE);
				// The dialog is shown before the requests go out, and pareJson or an error message
				// hides it.
				ShowProgress(true);
				getData(CurrentTAB.getId());
			}
			break;
		}
	}

	RequestListener listener = new RequestListener() {

		@Override
		public void onProgress(int progress, String tag) {
		}

		@Override
		public void onData(byte[] data, final String tag) {
			try {
				// Bytes are decoded as UTF-8 on the calling thread. Only parsing and list changes
				// move to the UI thread.
				final String message = new String(data, "utf-8");
				// 回复在网络线程上到达，列表要在界面线程上改
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							pareJson(message, tag);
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
		public void onError(Object msg, String tag) {
			// The error object travels in obj and becomes part of the alert text, shown on the UI
			// thread through the handler.
			Message meg = new Message();
			meg.what = Constant.NETERR_REQ;
			meg.obj = msg;
			handler.sendMessage(meg);
		}
	};

	/**
	 * 更新主界面数据
	 */
	private void UpdataUi() {
		// Reloads whichever tab is current. It is called from onResume, after initUi has set
		// CurrentTAB.
		ShowProgress(true);
		getData(CurrentTAB.getId());
	}
}
