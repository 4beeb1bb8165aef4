/*
 * Groups app-wide helpers behind one lazily created instance plus static methods: location state,
 * input checks, toasts, dialing, timestamps and ampersand escaping. gpslistener stores the first
 * fix as longitude and latitude text in jindu and weidu and posts GPSSUCCESS_REQ to mycallback.
 * setLocation keeps the first Location and starts a background NetManager lookup while
 * Constant.Province is empty. getLocationInfo reads the stored text first and queries
 * LocationManager only when it is empty.
 */
package com.wellebex.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.wellebex.net.NetManager;
import com.wellebex.team.GpsService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一些工具类
 *
 */
public class CommTool {
	 private static CommTool instance=null; 
	 private Location location;
	 private GPSLocation gpsLocation;
	 /**
	  * Static and shared by all callers; StartGps dereferences it, so setAppContext must run first
	  * or StartGps throws NullPointerException.
	  */
	 private static Context AppContext=null;
	 
	 /**
	  * Separator that reveString and ConventString swap with "&amp;".
	  */
	 private static String mTransTag="&";//分隔符

	/**
	 * Coordinates kept as text: jindu receives the longitude and weidu the latitude, both empty
	 * until a fix or a setter fills them.
	 */
	private String jindu="",weidu="";
	/**
	 * Receives GPSSUCCESS_REQ from gpslistener; it must be assigned before a location arrives,
	 * since the listener sends to it without a null check.
	 */
	Handler mycallback;
	/***
	 * 定位回调：首次得到经纬度后通知并停止定位
	 */
	GPSLocation.NotifyGpsLocationImpl gpslistener=new GPSLocation.NotifyGpsLocationImpl(){
		@Override
		public void notifyNewLocation(Location location) {
			// Stores only while jindu has at most two characters, so the first real fix wins: a
			// longitude of 120.5 becomes "120.5", which is longer and blocks later updates.
			if(jindu.length()<=2){
				if(jindu.length()>2){
					mycallback.sendEmptyMessage(Constant.GPSSUCCESS_REQ);
					CutGPS();
				}else if(location!=null){
					jindu=""+location.getLongitude();
					weidu=""+location.getLatitude();
					mycallback.sendEmptyMessage(Constant.GPSSUCCESS_REQ);
					CutGPS();
				}
			}
		}
	};
	public String getJindu() {
		return jindu;
	}
	
	public static Context getAppContext() {
		return AppContext;
	}
	public static void setAppContext(Context appContext) {
		AppContext = appContext;
	}
	public void setJindu(String jindu) {
		this.jindu = jindu;
	}
	public String getWeidu() {
		return weidu;
	}
	public static void log(String tag,String out){
			Log.d(tag,out);
	}
	
	public static void StartGps(){
		Intent intent=new Intent();
		intent.setClass(AppContext, GpsService.class);
		AppContext.startService(intent);

	}
	public void setWeidu(String weidu) {
		this.weidu = weidu;
	}
	/***
	 * 框架使用单例模式，可以在任意地方调用CommTool.getInstance().getLocation()可以获取当前GPS
	 * @return
	 */
	public Location getLocation() {
		return location;
	}
	 /***
	  * 刷新位置，经纬度
	  * @param location
	  */
	 public void setLocation(Location location) {
		 // Keeps the first non-null Location for good; later calls only retry the province lookup
		 // from the stored one while Constant.Province is still empty.
		 if(this.location==null){
			 this.location = location;  
			 if(this.location!=null&&Constant.Province.length()<=0){
				 double lat= location.getLatitude();//获得纬度    
				 double lng= location.getLongitude();//获得经度
				 // Latitude comes first, e.g. 30.5 and 120.25 give "30.5,120.25".
				 getPosition(lat+","+lng);
			 }
		 }
		 else{
			 if(Constant.Province.length()<=0){
				 double lat= this.location.getLatitude();//获得纬度    
				 double lng= this.location.getLongitude();//获得经度
				 getPosition(lat+","+lng);
			 }
		 }
	 }
	 /***
	  * 传入经纬度获取【省份 城市】
	  * @param latlng 经纬度
	  */
	 public void getPosition(final String latlng){
		    // Runs the network request on a new thread so the caller returns at once; any result
		    // is handled inside NetManager.
		    new Thread() {
		        public void run()
		        {
		        	NetManager.getInstance(null).getURL(latlng);
		        };
		    }.start();
	 }
	 
	 /**
	  * Joins the first geocoder match with newlines: address lines, locality, postal code,
	  * country; a missing part appears as "null". Returns an empty string when nothing matches or
	  * the lookup throws.
	  */
	 public static String getAddressbyGeoPoint(Context ct, double geoLatitude, double geoLongitude) {  
         String strReturn = "";  
         try {  
           Geocoder gc = new Geocoder(ct, Locale.getDefault());  
           List<Address> lstAddress = gc.getFromLocation(geoLatitude,  
               geoLongitude, 1);  
           if (lstAddress == null) {  
             strReturn = "";  
           } else {  
             StringBuilder sb = new StringBuilder();  
             if (lstAddress.size() > 0) {  
               Address adsLocation = lstAddress.get(0);  
               for (int i = 0; i <= adsLocation.getMaxAddressLineIndex(); i++) {  
                 sb.append(adsLocation.getAddressLine(i)).append("\n");  
               }  
               sb.append(adsLocation.getLocality()).append("\n");  
               sb.append(adsLocation.getPostalCode()).append("\n");  
               sb.append(adsLocation.getCountryName());  
             }  
             strReturn = sb.toString();  
           }  
         } catch (Exception e) {  
           e.printStackTrace();  

         }  
         return strReturn;  
	}  

	/**
	 * Type 0 shows a short toast, any other type a long one; both are centered vertically.
	 */
	public static Toast showToast(Context context,CharSequence  mess,int type){
		 Toast toast;
		 if(type==0){
			 toast= Toast.makeText(context, mess, Toast.LENGTH_SHORT);
		        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); // 控制toast显示的位置 
		 }else{
			 toast= Toast.makeText(context, mess, Toast.LENGTH_LONG);
			 toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); // 控制toast显示的位置 
		 }
		 toast.show();
		 return toast;
	}
	/***
	 * 验证用户名失败，返回false
	 * @param username
	 * @return
	 */
	 public static boolean Checkusername(String username){

		boolean isok=true;
		// Accepts six or more ASCII letters, digits or underscores with no upper limit; e.g.
		// "ab_123" passes and "ab-123" fails at the hyphen.
		if(username==null||username.length()<6){
			return false;
		}else{
			char[] data=username.toCharArray();
			int i=0;
			while(i<data.length){
				int ch=data[i];
				if((ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z')||ch=='_'||(ch>='0'&&ch<='9')){
					i++;
				}else{
					isok=false;
					break;
				}
			}
			return isok;
			 
		 }
		 
	 }
	 /***
	  * 验证邮箱失败，返回flase
	  * @param email
	  * @return
	  */
	 public static boolean checkemail(String email){
		 boolean isok=true;
		 if(email==null||email.length()==0){
			 return false;
		 }else{
			 int aindex=email.indexOf("@");
			 // 取最后一个点，名字里可以带点，如 first.last@mail.example
			 int point=email.lastIndexOf(".");
			 int len=email.length();
			 if(aindex<=0||point<=0){
				 isok=false;
			 }else{
				 if(point==len-1){
					 isok=false;
				 }else{
					 if(point<=aindex+1){
						 isok=false;
					 }
				 }
				 
			 }
			 return isok;
		 }
	 }
	 /***
	  * 验证密码失败返回false
	  * @param pass
	  * @param repass
	  * @return
	  */
	 public static boolean checkpassword(String pass,String repass){
		 boolean isok=true;
		 // repass must also be non-null and non-empty; pass must be 6 to 12 ASCII letters or
		 // digits, so underscores allowed in Checkusername are rejected here.
		 if(pass==null||repass==null||repass.length()<=0||pass.length()<=0){
			 return false;
		 }else{
			 if(pass.length()<6){
				 return false;
			 }else{
				 if(pass.length()>12){
				 return false;
				 }else{
					 char[] data=pass.toCharArray();
						int i=0;
						while(i<data.length){
							int ch=data[i];
							if((ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z')||(ch>='0'&&ch<='9')){
								i++;
							}else{
								isok=false;
								break;
							}
						}
						return isok;	 
				 }
				 
			 }
		 }
		
	 }
	 /***
	  * 验证手机号码失败，返回false
	  * @param mobile
	  * @return
	  */
	 public static boolean checkMobile(String mobile){
		 // Exactly 11 characters starting with '1', then the platform's global-number check; e.g.
		 // "13812345678" passes.
		 if(mobile==null ||mobile.length()<=0 ||mobile.length()!=11 || !mobile.startsWith("1")){
			 return false;
		 }
		return  PhoneNumberUtils.isGlobalPhoneNumber(mobile);

	 }
	 public static boolean isMobileNO(String mobiles) {  
         // Eleven digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or 5 to 9, then
         // eight more; "15812345678" matches, "15412345678" does not.
         Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
         Matcher m = p.matcher(mobiles);  
         return m.matches();  
     }  
	
	 /***
	  * 选择对话框，未实现，始终返回null
	  * @param context
	  * @param mess 弹出信息
	  * @param icon 图标
	  * @param content 项view
	  * @return
	  */
	 public  static AlertDialog.Builder showAlertDialog(Context context,CharSequence  mess,int icon,View content){
		return null;
		 
	 }

	/***
	 * 取消gps
	 */
	 private void CutGPS(){
		 if(gpsLocation!=null)
			 gpsLocation.onDestroy();
	 }
	 
	 public void CallPeople(Context context,String phonenum){
		 // ACTION_DIAL only opens the dialer with the number filled in; numbers failing
		 // isGlobalPhoneNumber are ignored silently.
		 if(PhoneNumberUtils.isGlobalPhoneNumber(phonenum)){
			 context.startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phonenum)));
		 }
	 }
	 /**
	  * type 1 means longitude, any other value latitude. Without stored text it reads and stores
	  * the last known position from the best enabled provider; it returns "" with no position, no
	  * permission, or no provider, since a null provider makes getLastKnownLocation throw
	  * IllegalArgumentException.
	  */
	 public String getLocationInfo(Context context,int type){
		 String r="";
		 if(type==1){//经度
			 if(jindu.length()>0)
				 return ""+jindu;
		 }else{//纬度
			if( weidu.length()>0)
				return ""+weidu;
		 }
		 try{
		      LocationManager locationManager;
		      
		      // Retrieve a reference to the system Location Manager
		      locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		      Criteria criteria = new Criteria();
		      criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度
		      criteria.setAltitudeRequired(false);//无海拔要求
		      criteria.setBearingRequired(false);//无方位要求
		      criteria.setCostAllowed(true);//允许产生资费
		      criteria.setPowerRequirement(Criteria.POWER_LOW); //低功耗
		      String provider = locationManager.getBestProvider(criteria, true);
		      Location location = locationManager.getLastKnownLocation(provider);
		      if (location != null) {

					if (type == 1) {
						r=jindu = "" + location.getLongitude();// 经度
						setJindu(r);
					} else {
						r=weidu = "" + location.getLatitude();// 纬度
						setWeidu(r);
					}
				}
		 }catch(SecurityException ex){
			 //no permission
		 }catch(IllegalArgumentException ex){
			 
		 }
		
	 return r;
	 }
	 public static CommTool getInstance(){  
	        if(instance==null){  
	            instance=new CommTool();  
	        }  
	        return instance;  
	    }
	 
	 public  String getNowTime(){
		 SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		 return format.format(Calendar.getInstance().getTime());
	 }
	 /***
		 *  * 转换字符&为向后台识别的字符
		 *  * @param src 待替换的字符串
		 *  * @return
		 *  
		 */
		public  String reveString(String src){
			String value=src;
			// When the first '&' is past index 0, every '&' becomes "&amp;". replaceAll takes a
			// regex, and '&' has no special meaning in one.
			if(src!=null&&src.indexOf(mTransTag)>0){
				 // E.g. "a&b&c" becomes "a&amp;b&amp;c" while "&ab" is returned unchanged; running
				 // it twice turns "a&amp;b" into "a&amp;amp;b".
				 value=src.replaceAll(mTransTag, "&amp;");
			}
			return value;
		}
		
		/***
		 * 
		 * @param  value 待替换的字符串
		 * @return
		 */
		public  String ConventString(String value){
			String s=value;
			// Reverses reveString under the same index rule: "a&amp;b" becomes "a&b", but a string
			// starting with "&amp;" is returned as is.
			if(value!=null&&value.indexOf("&amp;")>0){
				s=value.replaceAll("&amp;", mTransTag);
			}
			return s;
		}
}
