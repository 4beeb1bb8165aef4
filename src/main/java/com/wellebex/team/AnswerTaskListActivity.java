/*
 * Shows the answers for the task passed in the "browse" extra and reloads them each time the
 * screen resumes, including on return from AnsweTaskActivity, which the send button opens. GetData
 * shows the progress dialog and asks NetManager for the task's answers; onData decodes the reply
 * as UTF-8 and runs pareJson on the UI thread. pareJson refills localist, the list the adapter was
 * built over, and signals handler either to refresh the list or to show the empty tip. onError
 * passes the error text to handler, which shows it as a toast.
 */
package com.wellebex.team;

import android.app.ProgressDialog;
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
import com.wellebex.dataitem.BrowseItem;
import com.wellebex.dataitem.CommentItem;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.tool.CommTool;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerTaskListActivity extends CommonActivity  implements JsonPareser,View.OnClickListener,RequestListener{

	CommentAdaptor listadaptor;
	private static final String TAG="AnswerTaskListActivity";
	/**
	 * Shared with listadaptor, so changes made here appear after notifyDataSetChanged; only
	 * pareJson changes it.
	 */
	private ArrayList<CommentItem> localist = new ArrayList<CommentItem>();
	
		ListView mylist;
		private BrowseItem browseItem=null;
		
		
		 TextView tip;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Serializable ob=this.getIntent().getSerializableExtra("browse");
			if(ob instanceof BrowseItem){
				browseItem=(BrowseItem) ob;
			}
			
			initUi();
		}
		
		Button Btsend;	
		@Override
		protected void onResume() {
			super.onResume();
			// Fetching in onResume rather than onCreate refreshes the list after an answer has
			// been posted in AnsweTaskActivity.
			GetData();
		}
		

		public ProgressDialog pd;
		
		private void GetData(){
			showDia(true);
			NetManager.getInstance(null).getTaskResponse(browseItem.getId()+"", this);
			
		}
		
		
		@Override
		public void onClick(View v) {
			// Passes the same BrowseItem under the "browse" key, which AnsweTaskActivity reads to
			// get the task id.
			if(v==Btsend){
				
				Intent intent=new Intent(this,AnsweTaskActivity.class);
				Bundle bd= new Bundle();
				bd.putSerializable("browse", browseItem);
				intent.putExtras(bd);
				startActivity(intent);
				
			}
		}
		
		/**
		 * Message kinds for handler; onError sends ERROR with the error object as obj.
		 */
		private static final int Succ=0,Stop=1,ERROR=2,NULLDATA=4;
		private Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Succ:
					tip.setVisibility(View.GONE);
					listadaptor.notifyDataSetChanged();
					break;
				case Stop:
					showDia(false);
					break;
				case ERROR:
					
					showDia(false);
					// msg.obj is turned into text by concatenation, so a null message shows as
					// "null".
					CommTool.showToast(AnswerTaskListActivity.this, msg.obj+"", Toast.LENGTH_LONG);

					break;
				case NULLDATA:
					tip.setVisibility(View.VISIBLE);
					
					break;
				default:
					break;
				}
				
			};
		};
		

	
		@Override
		public void pareJson(String jsondata,String tag) throws JSONException {
		
			// The dialog is hidden first, so a parse failure further down still clears it; that
			// exception is caught and logged in onData.
			handler.sendEmptyMessage(Stop);
			JSONArray jsonarray=new JSONArray(jsondata);
			int len=jsonarray.length();
			// An empty array only shows the tip; localist is not cleared, so rows from an earlier
			// load stay in the list.
			if(len!=0){
				localist.clear();
				for(int i=0;i<len;i++){
					// Each element must be an object with all six keys; a missing key throws
					// JSONException and leaves localist partly refilled without a refresh.
					JSONObject obj=(JSONObject) jsonarray.get(i);
					CommentItem item=new CommentItem();
					item.setDes(obj.getString("descr"));
					item.setSendusername(obj.getString("pusername"));
					item.setId(obj.getString("id"));
					item.setInsetttime(obj.getString("insertdate"));
					item.setTaskid(obj.getString("taskid"));
					item.setSenduserid(obj.getString("puserid"));
					
					localist.add(item);
					
				}
				handler.sendEmptyMessage(Succ);
			}else{
				
				handler.sendEmptyMessage(NULLDATA);
				
			}
			
		}
		
		

		@Override
		protected void onDestroy() {
			// Dismisses the dialog so it is not left attached once the activity ends.
			pd.dismiss();
			super.onDestroy();
		}

		@Override
		protected void initUi() {
			
			this.setContentView(R.layout.anwserlist);
			((TextView)this.findViewById(R.id.normaltitle_tv)).setText("应答列表");
			
			tip=(TextView)	this.findViewById(R.id.anwse_list_tv);
			listadaptor = new CommentAdaptor(localist, this);
		
			
			pd=new ProgressDialog(this);
			pd.setMessage("加载数据...");
			
			Btsend=(Button)this.findViewById(R.id.zhuce_btzhuce2);
			
			
			Btsend.setOnClickListener(this);
			
			mylist=(ListView)this.findViewById(R.id.task_detail_listid2);
			mylist.setAdapter(listadaptor);
		}
		
		/**
		 * hide keeps the same dialog object for reuse by the next GetData call, which is why only
		 * onDestroy dismisses it.
		 */
		private void showDia(boolean show){
			if(show){
				pd.show();
			}else{
				pd.hide();
			}
		}
		
		
		@Override
		public void onData(byte[] data,final String tag) {
			try {
				final String message = new String(data, "utf-8");
				// 回复在网络线程上到达，列表要在界面线程上改
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							pareJson(message,tag);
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
		public void onError(Object msg,String tag) {
			
			// onError may be called off the UI thread, so the message goes through handler, which
			// hides the dialog and shows the text as a long toast.
			Message mmsg = new Message();
			mmsg.what = ERROR;
			mmsg.obj = msg;
			handler.sendMessage(mmsg);
			
		}

}
