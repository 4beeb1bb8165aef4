/*
 * Shows one task's details, its comments and the action buttons allowed by its pay method, status
 * and the user's role. A RequestListener takes every server reply and runs pareJson on the UI
 * thread. pareJson routes on the reply tag and posts numbered messages to the handler, which
 * redraws the screen. midBtn and midBtn2 get their view id reassigned at run time, and onClick
 * dispatches on that id. initDetailInfo redraws the buttons each time message 6 arrives.
 * RequestStatus carries a pending cancel or acceptance between a click and its reply.
 */
package com.wellebex.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.adaptor.CommentAdaptor;
import com.wellebex.alipay.AlixMain;
import com.wellebex.dataitem.BrowseItem;
import com.wellebex.dataitem.CommentItem;
import com.wellebex.dataitem.TaskInfo;
import com.wellebex.dataitem.UserInfo;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends CommonActivity implements View.OnClickListener, JsonPareser {
	/**
	 * midBtn and midBtn2 are given these values as view ids, so onClick can tell which action the
	 * shared button stands for.
	 */
	private static final int BUTID_CANCEL = 3;
	private static final int BUTID_PAY = 2;
	private static final int BUTID_TASKFUILTE = 5;
	private static final int BUTID_TASKOK = 4;
	TextView tvTitle;
	TextView TvTaskname;
	TextView TvTaskDes;
	TextView TvPayMony;
	TextView TvPayType;
	TextView TvOvertime;
	TextView TvLooks;
	TextView tvTip;
	ListView Reponsetlist;
	CommentAdaptor adaptor;
	UserInfo myinfo;
	TaskInfo mTaskItem;// 要显示的对象
	private Button midBtn;
	private Button midBtn2;
	private Button Btdial;
	private Button Btmes;
	private ProgressDialog progress;
	/**
	 * Backs the comment adapter; pareJson refills it and message 1 tells the adapter to redraw.
	 */
	private ArrayList<CommentItem> localist = new ArrayList<CommentItem>();
	/**
	 * Holds 1 normally; it is set to 3 when a cancel or acceptance choice is confirmed, and that
	 * makes the next reply in pareJson's fallback branch close the screen.
	 */
	private int RequestStatus = 1;
	/**
	 * Runs on the thread that built the activity; pareJson posts codes here instead of touching
	 * views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The count shown is the refilled list size; for example, three parsed comments
				// show "3条留言".
				int nums = localist.size();
				TvLooks.setText(nums + "条留言");
				Reponsetlist.setVisibility(View.VISIBLE);
				adaptor.notifyDataSetChanged();
				break;
			case 2:
				TvLooks.setText("0条留言");
				break;
			case 3:
				String mess = (String) msg.obj;
				Toast.makeText(TaskDetailActivity.this, mess, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				ShowDia(false);
				break;
			// Sent by pareJson while RequestStatus is 3; it closes the screen after the toast.
			case 5:
				Toast.makeText(TaskDetailActivity.this, "本任务已经取消了", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 6:
				UpdateUi();
				break;
			case Constant.ALIXOK_REQ:
				// 说明支付已经成功
				// 需要请求网络把订单的情况也提交给接口
				midBtn.setText("验收通过");
				midBtn.setVisibility(View.VISIBLE);
				midBtn.setId(BUTID_TASKOK);
				midBtn2.setText("验收未通过");
				midBtn2.setVisibility(View.VISIBLE);
				midBtn2.setId(BUTID_TASKFUILTE);
				// Reports the paid order to the server; when its reply reaches pareJson as
				// REQQTAG_SUBPAYOK with "1", the status becomes "2" and the buttons are redrawn.
				NetManager.getInstance(null).SubAlixInfo(mTaskItem.getTasklid(), mTaskItem.getTaskacuserid(), mTaskItem.getTaskpaymoney(), mTaskItem.getTaskstatus(), listener);
				Toast.makeText(TaskDetailActivity.this, "恭喜你！支付成功！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				String tag = msg.obj + "";
				// arg1 carries the integer that pareJson parsed from the reply body.
				int repcode = msg.arg1;
				if ("REQQTAG_TASKOK".equals(tag)) {
					if (repcode == 1) {
						CommTool.showToast(TaskDetailActivity.this, "任务提交成功", Toast.LENGTH_LONG);
						midBtn.setVisibility(View.GONE);
						midBtn2.setVisibility(View.GONE);
					} else if (repcode == 0) {
						CommTool.showToast(TaskDetailActivity.this, "任务提交失败", Toast.LENGTH_LONG);
						// A result of 0 returns before finish(), so the user stays on the screen
						// and can try again.
						return;
					}
				} else if ("REQQTAG_TASKFAULTE".equals(tag)) {
					if (repcode == 1) {
						CommTool.showToast(TaskDetailActivity.this, "操作成功", Toast.LENGTH_LONG);
						midBtn.setVisibility(View.GONE);
						midBtn2.setVisibility(View.GONE);
					} else if (repcode == 0) {
						CommTool.showToast(TaskDetailActivity.this, "操作失败", Toast.LENGTH_LONG);
						return;
					}
				}
				// Reached on a result of 1 or any code other than 0, and also for any other tag.
				finish();
				break;
			}
		}

	};
	/**
	 * Progress and error callbacks do nothing, so a failed request leaves the screen as it was.
	 */
	RequestListener listener = new RequestListener() {

		@Override
		public void onProgress(int rate, String tag) {

		}

		@Override
		public void onError(Object e, String tag) {

		}

		@Override
		public void onData(byte[] data, final String tag) {
			try {
				// The reply body is decoded as UTF-8 before parsing; a JSONException inside
				// pareJson is printed and the reply is dropped.
				final String mess = new String(data, "utf-8");
				// 回复在网络线程上到达，列表要在界面线程上改
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							pareJson(mess, tag);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The progress dialog is only hidden here, never dismissed.
	 */
	private void ShowDia(boolean show) {
		if (show) {
			progress.show();
		} else {
			progress.hide();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// mTaskItem must be set before initUi, because initUi reads it straight away.
		mTaskItem = intent.getParcelableExtra("taskflag");
		myinfo = ((WeiApplication) getApplication()).getUserData();
		setContentView(R.layout.task_detail);
		initUi();
	}

	protected void onResume() {
		super.onResume();
		// Fetches the comments again on every resume, for example after returning from
		// AnsweTaskActivity, so new messages appear.
		NetManager.getInstance(null).getTaskResponse(mTaskItem.getTasklid(), listener);
	}

	/**
	 * Picks a branch by request tag; any tag not named below is parsed as the comment list.
	 */
	public void pareJson(String jsondata, String tag) throws JSONException {
		// Posted first so the progress dialog hides whatever the reply holds.
		handler.sendEmptyMessage(4);
		if ("REQQTAG_SUBPAYOK".equals(tag)) {
			// Only the exact body "1" counts as success; any other body leaves the status
			// unchanged.
			if (jsondata.equals("1")) {
				mTaskItem.setTaskstatus("2");
				handler.sendEmptyMessage(6);
			}

		} else if ("REQQTAG_TASKOK".equals(tag) || "REQQTAG_TASKFAULTE".equals(tag)) {
			// 验收的回复已到，之后的留言回复不再当作取消
			RequestStatus = 1;
			// The body must be a bare integer, or a NumberFormatException is thrown.
			int result = Integer.parseInt(jsondata);
			Message msg = new Message();
			msg.what = 7;
			msg.obj = tag;
			msg.arg1 = result;
			handler.sendMessage(msg);
		} else if ("REQQTAG_LOOKTASK".equals(tag)) {
			// 查看任务详情回来的
			JSONArray jsonarray = new JSONArray(jsondata);
			// Each element overwrites the mobile and status, so the last element wins, and every
			// element posts a redraw.
			int len = jsonarray.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = (JSONObject) jsonarray.get(i);
				obj.getString("m_state");
				String state = obj.getString("state");
				String mobile = obj.getString("mobile");
				mTaskItem.setMobile(mobile);
				mTaskItem.setTaskstatus(state);
				handler.sendEmptyMessage(6);
			}

		} else {
			// A pending cancel or acceptance closes the screen once this reply comes in, even if
			// comments are parsed below.
			if (RequestStatus == 3) {
				handler.sendEmptyMessage(5);
			}
			// Bodies shorter than five characters, such as "0" or "[]", are treated as having no
			// comments.
			if (jsondata.length() >= 5) {
				JSONArray jsonarray = new JSONArray(jsondata);
				int len = jsonarray.length();
				// Cleared only after the body has parsed as an array; a missing key throws midway
				// and leaves the list part filled.
				localist.clear();
				for (int i = 0; i < len; i++) {
					JSONObject obj = (JSONObject) jsonarray.get(i);
					CommentItem item = new CommentItem();
					item.setDes(obj.getString("descr"));
					item.setSendusername(obj.getString("pusername"));
					item.setId(obj.getString("id"));
					item.setInsetttime(obj.getString("insertdate"));
					item.setTaskid(obj.getString("taskid"));
					item.setSenduserid(obj.getString("puserid"));
					localist.add(item);
				}
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}

		}
	}

	/**
	 * The midBtn and midBtn2 cases match the ids assigned in initDetailInfo or in the
	 * payment-success message; the call and message buttons keep their layout ids.
	 */
	public void onClick(View v) {
		if (v.getId() == BUTID_CANCEL) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("任务取消");
			ab.setMessage("您确定要取消本任务吗?");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Set before sending, so the reply lands in pareJson's fallback branch with
					// the close pending.
					RequestStatus = 3;
					NetManager.getInstance(null).CancelTask(mTaskItem.getTasklid(), mTaskItem.getTaskprovideruserid(), listener);
				}

			});
			ab.setNegativeButton("取  消", null);
			ab.show();
		} else if (v.getId() == BUTID_PAY) {
			// AlixMain gets the handler, which is where the Constant.ALIXOK_REQ message is
			// handled.
			AlixMain alix = new AlixMain(TaskDetailActivity.this, handler);
			alix.SetData(mTaskItem);
		} else if (v.getId() == BUTID_TASKOK) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("任务成功");
			ab.setMessage("您确定本任务通过验收?");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					NetManager.getInstance(null).TaskOK(mTaskItem, listener);
					// Set after the request, but the REQQTAG_TASKOK reply sets it back to 1.
					RequestStatus = 3;
				}

			});
			ab.setNegativeButton("取消", null);
			ab.show();
		} else if (v.getId() == BUTID_TASKFUILTE) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("任务失败");
			ab.setMessage("您确定本任务没有通过验收?");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					NetManager.getInstance(null).TaskFailure(mTaskItem, listener);
					RequestStatus = 3;

				}

			});
			ab.setNegativeButton("取消", null);
			ab.show();
		} else if (v.getId() == R.id.task_detail_tel) {
			String mobile = mTaskItem.getMobile();
			// An empty number shows a toast instead of dialing.
			if (mobile.length() <= 0) {
				Toast.makeText(this, "对不起,对方没有绑定手机！", Toast.LENGTH_SHORT).show();
			} else {
				CommTool.getInstance().CallPeople(this, mobile);
			}
		} else if (v.getId() == R.id.task_detail_message) {
			BrowseItem browseItem = new BrowseItem();
			String taskid = mTaskItem.getTasklid();
			int intid = 0;
			// An empty id goes out as 0; a non-numeric id throws NumberFormatException.
			if (taskid.length() > 0) {
				intid = Integer.parseInt(taskid);
			}
			browseItem.setId(intid);
			Bundle bundle = new Bundle();
			bundle.putSerializable("browse", browseItem);
			Intent intent = new Intent(this, AnsweTaskActivity.class);
			// Brings an existing AnsweTaskActivity forward instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * Runs on message 6, after a reply has changed the status or mobile.
	 */
	private void UpdateUi() {
		TvOvertime.setText(mTaskItem.getLefttime());
		initDetailInfo();
	}

	/**
	 * Chooses the tip text from four status-indexed tables by pay method and by whether the
	 * current user published the task.
	 */
	private void initDetailInfos() {
		int taskstatus = 0;
		String tips = mTaskItem.getM_status();
		boolean bMe = true;
		String payway = mTaskItem.getPayway();
		String over = mTaskItem.getLefttime();
		// An empty status string counts as 0.
		if (mTaskItem.getTaskstatus().length() > 0) {
			taskstatus = Integer.parseInt(mTaskItem.getTaskstatus());
		}
		if (!mTaskItem.getTaskprovideruserid().equals(myinfo.getUserid())) {
			bMe = false;
		}
		// An expired task overrides every table; for any other pay method the tip keeps the
		// m_status value.
		if (over.equals(Constant.STimeOver)) {
			tips = "任务已经结束";
		} else {
			if (payway.equals(Constant.PAYMETHORD_ONLINE)) {
				if (bMe) {
					// For example, an online task published by me with status "2" shows
					// Constant.alixpubm[2].
					tips = Constant.alixpubm[taskstatus];
				} else {
					tips = Constant.alixrecm[taskstatus];
				}
			} else if (payway.equals(Constant.PAYMETHORD_CASH)) {
				if (bMe) {
					tips = Constant.cashpubm[taskstatus];
				} else {
					tips = Constant.cashrecm[taskstatus];
				}
			}
		}
		tvTip.setText(tips);
	}

	/**
	 * Sets the pay-type label and the button states; it never restores a button hidden by an
	 * earlier call unless a later branch sets it visible again.
	 */
	private void initDetailInfo() {
		int taskstatus = 0;
		String payway = mTaskItem.getPayway();
		String over = mTaskItem.getLefttime();
		initDetailInfos();
		if (mTaskItem.getTaskstatus().length() > 0) {
			taskstatus = Integer.parseInt(mTaskItem.getTaskstatus());
		}
		if (payway.equals(Constant.PAYMETHORD_CASH)) {
			TvPayType.setText("本任务现金支付");
		} else if (payway.equals(Constant.PAYMETHORD_ONLINE)) {
			TvPayType.setText("本任务支付宝付款");
		}
		// The dial button is hidden while the task is still in the just-published state.
		if (taskstatus == Constant.Task_State_Provide) {
			Btdial.setVisibility(View.GONE);

		}
		if (over.equals(Constant.STimeOver)) {
			midBtn.setVisibility(View.GONE);
			midBtn2.setVisibility(View.GONE);
			Btmes.setVisibility(View.GONE);
			Btdial.setVisibility(View.GONE);
		} else {
			if (taskstatus > Constant.Task_State_CheckSuc) {
				// 任务状态大于3时隐藏所有按钮
				midBtn.setVisibility(View.GONE);
				midBtn2.setVisibility(View.GONE);
				Btmes.setVisibility(View.GONE);
				Btdial.setVisibility(View.GONE);
			}
			// 此任务是谁发布的
			if (mTaskItem.getTaskprovideruserid().equals(myinfo.getUserid())) {
				// The publisher can cancel in the published state; for cash they confirm the
				// face-to-face deal, and for online payment they pay and then pass or fail
				// acceptance.
				if (payway.equals(Constant.PAYMETHORD_CASH)) {
					// 说明是现金交易
					if (taskstatus == Constant.Task_State_Provide) {
						// 显示取消任务
						midBtn.setText("取消任务");
						midBtn.setVisibility(View.VISIBLE);
						midBtn.setId(BUTID_CANCEL);
					} else if (taskstatus == Constant.Task_State_Agree) {
						// 显示成功完成
						midBtn.setText("任务当面交易完成");
						midBtn.setVisibility(View.VISIBLE);
						midBtn.setId(BUTID_TASKOK);
					} else if (taskstatus == Constant.Task_State_CheckSuc) {
						// 任务已经完成按钮不显示了
						midBtn.setVisibility(View.GONE);
						midBtn2.setVisibility(View.GONE);
						Btmes.setVisibility(View.GONE);
						Btdial.setVisibility(View.GONE);
					}
				} else if (payway.equals(Constant.PAYMETHORD_ONLINE)) {
					// 支付宝交易
					if (taskstatus == Constant.Task_State_Provide) {
						// 显示取消任务
						midBtn.setText("取消任务");
						midBtn.setVisibility(View.VISIBLE);
						midBtn.setId(BUTID_CANCEL);
					} else if (taskstatus == Constant.Task_State_Agree) {
						// 支付的按钮
						midBtn.setText("协议已达成请用支付宝付款");
						midBtn.setVisibility(View.VISIBLE);
						midBtn.setId(BUTID_PAY);
					} else if (taskstatus == Constant.Task_State_Paid) {
						midBtn.setText("验收通过");
						midBtn.setVisibility(View.VISIBLE);
						midBtn.setId(BUTID_TASKOK);
						midBtn2.setText("验收未通过");
						midBtn2.setVisibility(View.VISIBLE);
						midBtn2.setId(BUTID_TASKFUILTE);
					} else if (taskstatus == Constant.Task_State_CheckSuc) {
						// 任务已经完成按钮不显示了
						Btmes.setVisibility(View.GONE);
						Btdial.setVisibility(View.GONE);
					}
				}
			} else {
				// Others see status text only when the task is newly published or they are its
				// acceptor; cash tasks show them nothing.
				if (taskstatus == Constant.Task_State_Provide || mTaskItem.getTaskacuserid().equals(myinfo.getUserid())) {
					if (payway.equals(Constant.PAYMETHORD_CASH)) {
						// 现金交易
						// 这是别人的任务。我无法取消。也无法操作。
					} else if (payway.equals(Constant.PAYMETHORD_ONLINE)) {
						if (taskstatus == Constant.Task_State_Agree) {
							midBtn.setText("等待对方付款");
							// These texts are status only; disabling them keeps onClick from
							// firing for an id they never got.
							midBtn.setEnabled(false);
							midBtn.setClickable(false);
							midBtn.setVisibility(View.VISIBLE);
						} else if (taskstatus == Constant.Task_State_Paid) {
							midBtn.setText("对方已经付款请按时完成任务吧^_^");
							midBtn.setEnabled(false);
							midBtn.setClickable(false);
							midBtn.setVisibility(View.VISIBLE);
						}

					}
				}

			}
		}
	}

	/**
	 * Binds views, fills them from the task passed in, asks the server for fresh details and then
	 * draws the buttons.
	 */
	protected void initUi() {
		progress = new ProgressDialog(this);
		tvTip = (TextView) findViewById(R.id.detail_item_paymoneytip);
		tvTitle = (TextView) findViewById(R.id.normaltitle_tv);
		TvTaskname = (TextView) findViewById(R.id.detail_item_taskname);
		TvTaskDes = (TextView) findViewById(R.id.detail_item_des);
		TvPayMony = (TextView) findViewById(R.id.detail_item_paymoney);
		TvOvertime = (TextView) findViewById(R.id.detail_item_payovertimer);
		TvLooks = (TextView) findViewById(R.id.detail_item_looks);
		Reponsetlist = (ListView) findViewById(R.id.task_detail_listid);
		midBtn = (Button) findViewById(R.id.task_detail_midbtn);
		midBtn2 = (Button) findViewById(R.id.task_detail_midbtn2);
		Btdial = (Button) findViewById(R.id.task_detail_tel);
		Btmes = (Button) findViewById(R.id.task_detail_message);
		midBtn2.setOnClickListener(this);
		Btdial.setOnClickListener(this);
		Btmes.setOnClickListener(this);
		midBtn.setOnClickListener(this);
		adaptor = new CommentAdaptor(localist, this);
		Reponsetlist.setAdapter(adaptor);
		TvTaskname.setText(mTaskItem.getTaskname());
		TvTaskDes.setText(mTaskItem.getTaskcontent());
		TvPayMony.setText("￥:" + mTaskItem.getTaskpaymoney());
		TvOvertime.setText(mTaskItem.getLefttime());
		Btmes.setVisibility(View.VISIBLE);
		Btdial.setVisibility(View.VISIBLE);
		// TvPayType has to be bound before initDetailInfo below, which writes to it.
		TvPayType = (TextView) findViewById(R.id.taskdetail_paytype);
		// The reply arrives as REQQTAG_LOOKTASK and redraws the screen with the server's status
		// and mobile.
		NetManager.getInstance(null).LookTask(mTaskItem.getTasklid(), listener);
		initDetailInfo();
	}

}
