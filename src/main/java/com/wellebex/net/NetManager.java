/*
 * Builds and queues the app's server requests through one shared NetClient, and resolves a place
 * name from coordinates. getInstance keeps a single instance and stores the first non-null Context
 * in appContext, which savePreference, GotoLogon and the location-based methods all need. Most
 * methods follow the same path: make a Request for an endpoint, fill params, set method and
 * contentType, attach the caller's listener, and hand it to mNetClient.sendPacket; the reply
 * reaches the listener, often with a tag. getURL writes the place fields in Constant that pubTask
 * later sends. closeNet saves the last position, stops the client and clears the singleton.
 */
package com.wellebex.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.dataitem.TaskInfo;
import com.wellebex.team.NahanActivity;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetManager {
	private NetClient mNetClient;
	/**
	 * Shared singleton; it is reset to null by closeNet so the next getInstance builds a fresh
	 * NetClient.
	 */
	private static NetManager instance = null;
	/**
	 * Set only when the singleton is created, so it keeps the Context passed to that first
	 * successful getInstance call.
	 */
	private static Context appContext = null;
	/**
	 * A null context never creates an instance and just returns the current one, which is null
	 * before the first real call or after closeNet.
	 */
	public static NetManager getInstance(Context context){
		if(context == null)
			return instance;
		if(instance == null){
			appContext = context;
			instance = new NetManager(context);
		}
		return instance;
	}
	private void initProp() {
	}
	
	/**
	 * Stores CommTool's current jindu and weidu so they outlive the session; commit writes
	 * synchronously before closeNet stops the client.
	 */
	private void savePreference(){
		SharedPreferences.Editor editor = appContext.getSharedPreferences("lositioninfo", Context.MODE_PRIVATE).edit();
		editor.putString("jindu", CommTool.getInstance().getJindu());
		editor.putString("weidu", CommTool.getInstance().getWeidu());
		editor.commit();
	}
	
	/**
	 * A direct call builds and starts another NetClient but leaves appContext untouched, so
	 * methods that use appContext depend on getInstance having run first.
	 */
	public NetManager(Context context){
        initProp();
		mNetClient = new NetClient(context, new NetClientConfig());
		mNetClient.start();
	}
	/*
	 * 重新登录
	 */
	public void GotoLogon(){
    	// Uses the Context stored by getInstance, so this fails if no instance was ever created
    	// with a real context.
    	Intent it = new Intent(appContext, NahanActivity.class);
		it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    	appContext.startActivity(it);
	}
	/*
	 * 登录
	 */
	public void Logon(String username,String pass,RequestListener listener) {
		// Sends username, password and the fixed "ly" value; the reply comes only to the given
		// listener, with an empty tag.
		Request request = new Request("http://server.example/m_login.do",mNetClient);
		request.params.put("username", username);
		request.params.put("password", pass);
		request.params.put("ly", "android");
        // 密码放在表单里提交，不出现在地址中
        request.method = Request.POST;
        request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 注册
	 */
	public void Zhuce(String username,String pass,String eamil,String mobile,RequestListener listener) {
		Request request = new Request("http://server.example/mb_regeist.do",mNetClient);
		request.params.put("username", username);
		// The same password fills both password1 and password2.
		request.params.put("password1", pass);
		request.params.put("password2", pass);
		request.params.put("email", eamil);
		request.params.put("mobile", mobile);
        request.method = Request.POST;
        request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 浏览任务
	 */
	public void queryBrowse(String lat,String lng,RequestListener listener) {
		Request request = new Request("http://server.example/mb_query.do",mNetClient);
		// The tag is passed back to the listener so one listener can tell this reply apart from
		// others.
		request.setRequestTag("REQQTAG_BROSETASK");
		request.params.put("r", "f");
		request.params.put("ly", "az");
		request.params.put("id", RequestProcessor.SessionUserId);
		// lat goes into "w" and lng into "j"; concatenating with "" turns a null argument into the
		// text "null".
		request.params.put("w", ""+lat);
		request.params.put("j", ""+lng);
        // method is not set, so the Request default GET is used.
        request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 支付接口
	 */
	public void SubAlixInfo(String taskid,String puserid,String money,String trade_status,RequestListener listener) {
		Request request = new Request("http://server.example/m_add.do",mNetClient);
		request.setRequestTag("REQQTAG_SUBPAYOK");
		request.params.put("r", "ali");
		request.params.put("id", RequestProcessor.SessionUserId);
		// trade_no is the task id with a suffix, for example taskid "42" gives "42_mob", while
		// out_trade_no carries the bare id.
		request.params.put("trade_no", taskid+"_mob");
		request.params.put("out_trade_no", taskid);
		request.params.put("total_fee", money);
		request.params.put("buyer_email", "");
		request.params.put("trade_status", "1");
        request.method = Request.GET;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 切换城市
	 */
	public void queryOffsetLocation(Location location,RequestListener listener) {
		String jindu="";
		String weidu="";
		if(location==null)
		{
			// With no fix, falls back to stored values: index 1 gives jindu (longitude) and index
			// 2 gives weidu (latitude), matching the branch below.
			jindu = CommTool.getInstance().getLocationInfo(appContext, 1);
			weidu = CommTool.getInstance().getLocationInfo(appContext, 2);
		}else{
			jindu = ""+location.getLongitude();
			weidu = ""+location.getLatitude();
		}
		// An empty longitude only shows a toast; the request below is still sent with the empty
		// values.
		if(jindu.length()<=0)
		{
			CommTool.showToast(appContext, "正在定位请等待..", Toast.LENGTH_SHORT);
		}
		
		Request request = new Request("http://server.example/m_offset.do",mNetClient);
		// weidu goes out as "lat" and jindu as "lng".
		request.params.put("lat", ""+weidu);
		request.params.put("lng", ""+jindu);
        request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 回去行政区
	 */
	public void getURL(String latlng) {  
        // latlng is placed straight into the geocode query, and results are asked for in Chinese.
        String path = "http://maps.google.com/maps/api/geocode/json?latlng="+latlng+"&sensor=true&language=zh-CN"; 
        StringBuffer resultData = new StringBuffer();  
        URL url = null;  
        try {  
            url = new URL(path);  
        } catch (MalformedURLException ex) {  
            Log.e("DEBUG", "MalformedURLException");  
        }  
          
        // If the URL could not be built, resultData stays empty and the JSON parse below fails and
        // is caught.
        if (url != null)  
        {  
            try {  
		        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		        urlConn.setDoInput(true);
		        urlConn.setRequestMethod("GET");
		        urlConn.setUseCaches(false);
		        urlConn.setInstanceFollowRedirects(true);
		        //设置请求头  
		        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
		        urlConn.connect();	
		
			    // Reads the whole body line by line, adding a newline after each, before any
			    // parsing starts.
			    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));  
			    String inputLine = null;  
		
			    while ((inputLine = reader.readLine()) != null) {  
						resultData.append(inputLine + "\n");  
			    }  
            reader.close();  
        	urlConn.disconnect();         
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        } 

		String data=resultData.toString();
		
	    // Blocking network I/O runs on the calling thread, and nothing is returned; the only
	    // output is the Constant fields set below.
	    try {
    		if(data==null)data="";
			// These locals persist across results, so a field found in an earlier result can be
			// combined with fields from a later one.
			String Province="";
			String Route="";
			String City="";
			String SubCity="";
			JSONObject mapobj = new JSONObject(data); 
			JSONArray  jsonresult = mapobj.getJSONArray("results"); 
			JSONObject  obj;
			JSONArray subobj;
			JSONObject objlevel1;
			int len = jsonresult.length();
			String type;
			String long_name;
			for(int i=0;i<len;i++)
			{
				obj= jsonresult.getJSONObject(i);
				subobj = obj.getJSONArray("address_components"); 
				int sublen = subobj.length();
				for(int j=0;j<sublen;j++)
				{
					objlevel1= subobj.getJSONObject(j);
					// The types value is read as a string and matched by substring, so the order
					// of the checks below matters.
					type = objlevel1.getString("types");
					long_name = objlevel1.getString("long_name");
					if(type.indexOf("country")>=0)
					{
						continue;
					}
					if(type.indexOf("administrative_area_level_1")>=0)
					{
						Province = long_name;
					}else if(type.indexOf("sublocality")>=0)
					{
				    	SubCity = long_name;
					}else if(type.indexOf("locality")>=0)
					{
				    	City = long_name;
					}else if(type.indexOf("route")>=0)
					{
						Route = long_name;
					}	
				}
				// Stops at the first result where both Route and SubCity are known; if none
				// qualifies, Constant keeps its previous values.
				if(Route.length()>0&&SubCity.length()>0) 
				{
					Constant.Province=Province;//省
					Constant.City=City;//市
					Constant.SubCity=SubCity;//县
					Constant.Route=Route;//镇
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}
	/*
	 * 接任务
	 */
	public void answeTask(String uid,double l_latitude,double l_longitude,RequestListener listener){
		// Same endpoint and "r" value as queryBrowse, but with the caller's uid, no tag and double
		// coordinates, e.g. 31.5 becomes "31.5".
		Request request = new Request("http://server.example/mb_query.do",mNetClient);
	    request.params.put("r","f");
	    request.params.put("id", uid);
	    request.params.put("w", ""+l_latitude);
	    request.params.put("j", ""+l_longitude);
	    request.contentType= Request.COMMON;
	    request.addListener(listener);
	    mNetClient.sendPacket(request);
	}
    /**
     * Returns false without sending anything when no longitude is available; true means the
     * request was queued, not that it succeeded.
     */
    public boolean pubTask(TaskInfo item,Location location,RequestListener listener){
		// Stored coordinates are read first as the default, in case no Location is passed.
		String jindu = CommTool.getInstance().getLocationInfo(appContext, 1);
		String weidu = CommTool.getInstance().getLocationInfo(appContext, 2);

        Request request = new Request("http://server.example/m_add.do",mNetClient);
        request.params.put("r","fabu");
        request.params.put("title", item.getTaskname());
        request.params.put("p_way", item.getPayway());
        request.params.put("desc", item.getTaskcontent());
        
        // These come from Constant, which getURL fills; if it never matched a result, whatever
        // Constant already holds is sent.
        request.params.put("sheng", Constant.Province);
        request.params.put("shi", Constant.City);
        request.params.put("xian", Constant.SubCity);
        request.params.put("zhen",Constant.Route);
        
        request.params.put("enddate", item.getTaskpubtime());
        request.params.put("puserid", RequestProcessor.SessionUserId);
        request.params.put("money", item.getTaskpaymoney());
        request.params.put("jindu", jindu);
        request.params.put("weidu", weidu);
 
		// A live Location overrides the stored coordinates.
		if(location!= null)
		{
				weidu =""+location.getLatitude();
				jindu = ""+location.getLongitude();
		}
        // Putting the same keys again replaces the earlier HashMap entries, so only these final
        // values are sent.
        request.params.put("jindu", ""+jindu);
        request.params.put("weidu", ""+weidu);
        // The check runs after the override, so a stored value that is empty passes when a
        // Location was supplied.
        if(request.params.get("jindu").length()<=0)
        {
        	CommTool.showToast(appContext, "暂时无法定位您的位置，任务无法发布", Toast.LENGTH_LONG);
        	return false;
        }
        request.method = Request.POST;
        request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
        return true;
     }
	/*
	 * 发布任务列表
	 */
    public void GetPubList(RequestListener listener) {
		Request request  = new Request("http://server.example/mb_query.do",mNetClient);
		request.setRequestTag("REQQTAG_PUBLICEDTASKLIST");
        request.params.put("r","p");
        request.params.put("id", RequestProcessor.SessionUserId);
        request.method = Request.POST;
        request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 接的任务列表
	 */
     public void GetAccList(RequestListener listener) {
		Request request  = new Request("http://server.example/mb_query.do",mNetClient);
		request.setRequestTag("REQQTAG_ACCEPTEDTASKLIST");
		request.params.put("r","r");
        request.params.put("id", RequestProcessor.SessionUserId);
        request.method = Request.POST;
		request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 确定问题
	 */
	public void TaskOK(TaskInfo item,RequestListener listener){
		Request request  = new Request("http://server.example/m_add.do",mNetClient);
		request.setRequestTag("REQQTAG_TASKOK");
		// TaskOK and TaskFailure send the same task fields and differ only in "r" and the request
		// tag.
		request.params.put("r","finish");
		request.params.put("taskid", item.getTasklid());
		request.params.put("ruserid", item.getTaskacuserid());
		request.params.put("puserid", item.getTaskprovideruserid());
		request.params.put("payway", item.getPayway());
		request.params.put("money", item.getTaskpaymoney());
		request.params.put("or_state", item.getTaskstatus());
        request.method = Request.POST;
        request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 问题失败
	 */
	public void TaskFailure(TaskInfo item,RequestListener listener) {
		Request request  = new Request("http://server.example/m_add.do",mNetClient);
		request.setRequestTag("REQQTAG_TASKFAULTE");
		request.params.put("r","wtg");
		request.params.put("taskid", item.getTasklid());
		request.params.put("ruserid", item.getTaskacuserid());
		request.params.put("puserid", item.getTaskprovideruserid());
		request.params.put("payway", item.getPayway());
		request.params.put("money", item.getTaskpaymoney());
		request.params.put("or_state", item.getTaskstatus());
        request.method = Request.POST;
        request.contentType= Request.COMMON;
        request.addListener(listener);
        mNetClient.sendPacket(request);
	}
	/*
	 * 查看任务
	 */
	public void LookTask(String taskid,RequestListener listener) {
		Request queryBBS  = new Request("http://server.example/mb_query.do",mNetClient);
		queryBBS.setRequestTag("REQQTAG_LOOKTASK");
		queryBBS.params.put("r","t");
		// Here "id" carries the task id rather than the session user id.
		queryBBS.params.put("id", taskid);
		queryBBS.method = Request.POST;
		queryBBS.contentType= Request.COMMON;
		queryBBS.addListener(listener);
		mNetClient.sendPacket(queryBBS);
	}
	/*
	 * 确定接任务
	 */
	public void AcceptTask(String taskid,String puserid,RequestListener listener) {
		Request queryBBS  = new Request("http://server.example/m_add.do",mNetClient);
		queryBBS.params.put("r","taketask");
		queryBBS.params.put("taskid", taskid);
		// The accepting user is always the session user; the publisher id comes from the caller.
		queryBBS.params.put("ruserid", RequestProcessor.SessionUserId);
		queryBBS.params.put("puserid", puserid);
		queryBBS.method = Request.POST;
		queryBBS.contentType= Request.COMMON;
		queryBBS.addListener(listener);
		mNetClient.sendPacket(queryBBS);
	}
	/*
	 * 任务插入评论
	 */
	public void CommentPub(String taskid,String des,RequestListener listener) {
		Request queryBBS  = new Request("http://server.example/m_add.do",mNetClient);
		queryBBS.params.put("r","c");
		queryBBS.params.put("descr", des);
		queryBBS.params.put("taskid", taskid);
		// The commenter is taken from the session user id.
		queryBBS.params.put("puserid", RequestProcessor.SessionUserId);
		queryBBS.method = Request.POST;
		queryBBS.contentType= Request.COMMON;
		queryBBS.addListener(listener);
		mNetClient.sendPacket(queryBBS);
	}
	/*
	 * 取消任务
	 */
	public void CancelTask(String taskid,String puserid,RequestListener listener) {
		Request queryBBS  = new Request("http://server.example/m_add.do",mNetClient);
		queryBBS.params.put("r","qx");
		queryBBS.params.put("taskid", taskid);
		// puserid is filled from the session user id.
		queryBBS.params.put("puserid", RequestProcessor.SessionUserId);
		queryBBS.method = Request.POST;
		queryBBS.contentType= Request.COMMON;
		queryBBS.addListener(listener);
		mNetClient.sendPacket(queryBBS);
	}
	/*
	 * 提现
	 */
	public void CashRequest(String je,String zfb,RequestListener listener){
		Request deposit = new Request("http://server.example/m_add.do",mNetClient);
		deposit.params.put("r","tixian");
		deposit.params.put("alipay", zfb);
		deposit.params.put("money", je);
		deposit.params.put("id", RequestProcessor.SessionUserId);
		deposit.method = Request.POST;
		deposit.contentType= Request.COMMON;
		deposit.addListener(listener);
		mNetClient.sendPacket(deposit);
	}
	/**
	* 退出程序
	*/
	public void closeNet() {
		// The order matters: the position is saved while appContext is still usable, then the
		// client stops, then the singleton is cleared so getInstance rebuilds it.
		this.savePreference();
		mNetClient.stop();
		instance = null;
	}
	/*
	 * 修改地址
	 */
	public void UpdateAddress(String sh,String s,String x,String z,RequestListener listener){
		Request address = new Request("http://server.example/m_add.do",mNetClient);
		address.params.put("r","adres");
		address.params.put("puserid", RequestProcessor.SessionUserId);
		address.params.put("sheng", sh);
		address.params.put("shi", s);
		address.params.put("xian", x);
		address.params.put("zhen", z);
        address.method = Request.POST;
        address.contentType= Request.COMMON;
        address.addListener(listener);
        mNetClient.sendPacket(address);
	}
	/*
	 * 找回密码
	 */
	public void ResetPassword(String name,String email,RequestListener listener){
		// Identifies the account by username and email only; no session id is sent.
		Request setpass = new Request("http://server.example/m_findpad.do",mNetClient);
		setpass.params.put("to_address",email);
		setpass.params.put("username", name);
        setpass.method = Request.POST;
        setpass.contentType= Request.COMMON;
        setpass.addListener(listener);
        mNetClient.sendPacket(setpass);
	}
	/*
	 * 修改手机号
	 */
	public void UpdatePhone(String num,RequestListener listener){
		Request modify = new Request("http://server.example/m_add.do",mNetClient);
		modify.params.put("r", "m");
		// This endpoint takes the user under "userid" rather than "id".
		modify.params.put("userid", RequestProcessor.SessionUserId);
		modify.params.put("mobile", num);
        modify.method = Request.POST;
        modify.contentType= Request.COMMON;
        modify.addListener(listener);
        mNetClient.sendPacket(modify);
    }
	/*
	 * 接的任务反馈
	 */
	public void feedback(String feedback,RequestListener listener) {
		Request query  = new Request("http://server.example/m_add.do",mNetClient);
		query.params.put("r", "fk");
		query.params.put("id", RequestProcessor.SessionUserId);
		query.params.put("c", feedback);
        query.method = Request.POST;
        query.contentType= Request.COMMON;
        query.addListener(listener);
        mNetClient.sendPacket(query);
	}
	/*
	 * 获取用户信息
	 */
	public void getAccountInf(RequestListener listener) {
		Request query  = new Request("http://server.example/mb_query.do",mNetClient);
		// Same query as getOtherAccountInfo; only the id source differs.
		query.params.put("r", "acc");
		query.params.put("id", RequestProcessor.SessionUserId);
        query.method = Request.POST;
        query.contentType= Request.COMMON;
        query.addListener(listener);
        mNetClient.sendPacket(query);
	}
	/*
	 *获取别人的用户信息
	 */
	public void getOtherAccountInfo(String qid,RequestListener listener) {
		Request query  = new Request("http://server.example/mb_query.do",mNetClient);
		query.params.put("r", "acc");
		query.params.put("id", qid);
        query.method = Request.POST;
        query.contentType= Request.COMMON;
        query.addListener(listener);
        mNetClient.sendPacket(query);
	}
	/*
	 * 获取最近的任务列表
	 */
    public void GetNearTask(RequestListener listener) {
		Request query  = new Request("http://server.example/mb_query.do",mNetClient);
        query.params.put("r","f");
        // Uses stored coordinates only: index 1 for "j" and index 2 for "w", the same key mapping
        // queryBrowse uses.
        query.params.put("j", CommTool.getInstance().getLocationInfo(appContext, 1));
        query.params.put("w", CommTool.getInstance().getLocationInfo(appContext, 2));
        query.params.put("id",RequestProcessor.SessionUserId);
        query.method = Request.POST;
        query.contentType= Request.COMMON;
        query.addListener(listener);
        mNetClient.sendPacket(query);
    }
    /*
     * 获取指定的任务应答列表
     */
    public void getTaskResponse(String taskid,RequestListener listener) {
		Request query  = new Request("http://server.example/mb_query.do",mNetClient);
        query.params.put("r","tf");
        query.params.put("id", taskid);
        query.method = Request.POST;
        query.contentType= Request.COMMON;
        query.addListener(listener);
        mNetClient.sendPacket(query);
    }
    /*
     * 确认修改密码
     */
    public void ChangePassword(String new_pass,RequestListener listener){
    	 Request query  = new Request("http://server.example/mb_editpw.do",mNetClient);
         query.params.put("id", RequestProcessor.SessionUserId);
         // The new password fills both p1 and p2.
         query.params.put("p1", new_pass);
         query.params.put("p2", new_pass);
         query.method = Request.POST;
         query.contentType= Request.COMMON;
         query.addListener(listener);
         mNetClient.sendPacket(query);
    }
    /*
     * 获取历史发布列表
     */
    public void getHisPub(RequestListener listener) {
  		Request query  = new Request("http://server.example/mb_query.do",mNetClient);
  		// Tagged so the listener can tell the history list apart from the current publish list.
  		query.setRequestTag("REQQTAG_HISPUBLICEDTASKLIST");
          query.params.put("r","hp");
          query.params.put("id", RequestProcessor.SessionUserId);
          query.method = Request.POST;
          query.contentType= Request.COMMON;
          query.addListener(listener);
          mNetClient.sendPacket(query);
    }
    /*
     * 获取历史接受或拒绝的列表
     */
    public void getHisAcc(RequestListener listener) {
  		Request query  = new Request("http://server.example/mb_query.do",mNetClient);
  		query.setRequestTag("REQQTAG_HISACCEPTEDTASKLIST");
          query.params.put("r","hr");
          query.params.put("id", RequestProcessor.SessionUserId);
          query.method = Request.POST;
          query.contentType= Request.COMMON;
          query.addListener(listener);
          mNetClient.sendPacket(query);
    }
    /*
     * 修改支付宝
     */
    public void BindAlipay(String aliaccount,RequestListener listener){
  		Request query  = new Request("http://server.example/m_add.do",mNetClient);
         query.params.put("r","zfb");
         query.params.put("id", RequestProcessor.SessionUserId);
         query.params.put("zfb",aliaccount);
         query.method = Request.POST;
         query.contentType= Request.COMMON;
         query.addListener(listener);
         mNetClient.sendPacket(query);
    }

}
