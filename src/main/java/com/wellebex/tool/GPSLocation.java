/*
 * Obtains one device position through LocationManager and hands it to a NotifyGpsLocationImpl
 * callback. setNotifyGpsLocationImpl must be called before initLocation, because every update is
 * forwarded without a null check. initLocation opens the location settings screen when neither the
 * GPS nor the network provider is on, then forwards the network provider's last known position if
 * any, or else registers locationListener. The listener forwards the first non-null update and
 * then calls onDestroy; a disabled provider forwards null instead.
 */
package com.wellebex.tool;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * 经纬度
 *
 */
public class GPSLocation { 
	 
	      private static final String TAG = "GPSLocation";  
	      private Context context;  
	      private LocationManager locationManager;  
	      /**
	       * Set only by getProvider, to the best enabled provider name or null.
	       */
	      private String provider;  
	      private LocationListener llistener;
	      // location listener  
	      private final LocationListener locationListener = new LocationListener() {  
	    	  
	            // Unregistering right after the first fix makes this a one-shot request.
	            public void onLocationChanged(Location location) {  
	                Log.e(TAG, "onLocationChanged +++ ");  
	                if (location != null) {  
	                    // 编写响应位置更新变化的业务逻辑  
	                    updateWithNewLocation(location);  
	                    onDestroy();
	                }  
	            }  
	  
	            // Forwards null; the receiver must handle it, as CommTool's listener does by
	            // ignoring it.
	            public void onProviderDisabled(String provider) {  
	                Log.e(TAG, "onProviderDisabled +++ ");  
	                updateWithNewLocation(null);  
	            }  
	  
	            public void onProviderEnabled(String provider) {  
	               
	            }  
	  
	            public void onStatusChanged(String provider, int status,  
	                    Bundle extras) {  
	  
	            }  
	      };  
	  
	      public GPSLocation(Context context) {  
	            this.context = context;  
	      }  
	      /** 
	       * 初始化地理位置信息 
	       */  
	      public void initLocation() {  
	            locationManager = (LocationManager) context  
	                        .getSystemService(Context.LOCATION_SERVICE);  
	            //优先使用网络 
	            String provider=LocationManager.NETWORK_PROVIDER;
	          
	            // Opening the settings screen does not wait for the user, so the lookup below runs
	            // at once even if location is still off.
	            openGPS();   
	            Location location = locationManager.getLastKnownLocation(provider);  
	            if (location != null) {  
	                updateWithNewLocation(location);  
	            } else {  
	                 // Minimum interval 300000 ms (5 * 60 * 1000, five minutes) and minimum
	                 // distance 100 metres; this overload needs a Looper on the calling thread and
	                 // location permission, or it throws.
	                 locationManager.requestLocationUpdates(provider, 5 * 60 * 1000, 100,  
	                               locationListener);  
	            }  
	  
	      }  
	      /** 
	       * 调用您设备上的GPS服务，首先检查系统中的 GPS 设置,如果没被激活（enabled） 则打开位置的设置介面 
	       */  
	      private void openGPS() {  
	        
	            // Returns when either provider is on, although initLocation reads only the network
	            // provider.
	            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)||locationManager
	            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)){  
	            	  return;  
	            }  
	            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
	            // GpsService 不是 Activity，从它打开设置界面要新建任务
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(intent);  
	      }  
	      /** 
	      * 使用标准选择接口 
	      * @return 
	      */  
	      private String getProvider() {  
	            // 构建位置查询条件  
	            Criteria criteria = new Criteria();  
	            // 查询精度：高  
	            criteria.setAccuracy(Criteria.ACCURACY_FINE);  
	            // 是否查询海拨：否  
	            criteria.setAltitudeRequired(false);  
	            // 是否查询方位角 : 否  
	            criteria.setBearingRequired(false);  
	            // 是否允许付费：是  
	            criteria.setCostAllowed(true);  
	            // 电量要求：低  
	            criteria.setPowerRequirement(Criteria.POWER_LOW);  
	            // 返回最合适的符合条件的provider，第2个参数为true说明 , 如果只有一个provider是有效的,则返回当前provider  
	            provider = locationManager.getBestProvider(criteria, true);  
	            // Null when no enabled provider meets the criteria.
	            return provider;  
	      }  
	  
	      /** 
	      * 更新地理位置信息 
	      *  
	      * @param location 
	      *              地理位置信息 
	      */  
	      private void updateWithNewLocation(Location location) {  
	            String latLongString = "";  
	            if (location != null) {  
	                 double lat = location.getLatitude();// 纬度  
	                 double lng = location.getLongitude();// 经度  
	                 latLongString = " 纬度 :" + lat + "/n 经度 :" + lng;  
	                 // Both branches forward to the callback, so it receives null when no location
	                 // is available.
	                 notifyGpsLocationImpl.notifyNewLocation(location);
	            } else {  
	                 latLongString = " 无法获取地理信息 ";  
	                 notifyGpsLocationImpl.notifyNewLocation(location);
	            }  
	            Log.e(TAG, "updateWithNewLocation" + latLongString);  
	      }  
	  
	      /** 
	      * 方法描述：根据经纬度获取地理位置 
	      *  
	      * @param location 
	      *            地理位置信息 
	      * @return 地址列表 
	      */  
	      public List<Address> getAddressbyGeoPoint(Location location) {  
	        
	            // Stays null when location is null or the geocoder throws, e.g. an IOException
	            // with no network; otherwise holds at most one address.
	            List<Address> result = null;  
	            try {  
	                 if (location != null) {   
	                      Geocoder gc = new Geocoder(context, Locale.getDefault());   
	                      result = gc.getFromLocation(location.getLatitude(), location.getLongitude(),   
	                                1);  
	                 }  
	            } catch (Exception e) {  
	                 e.printStackTrace();  
	            }          
	            return result;  
	      }  
	      
	      private NotifyGpsLocationImpl notifyGpsLocationImpl ;
	      
	      public NotifyGpsLocationImpl getNotifyGpsLocationImpl() {
	    		return notifyGpsLocationImpl;
	      }

	      public void setNotifyGpsLocationImpl(
	    		NotifyGpsLocationImpl notifyGpsLocationImpl) {
	    	  this.notifyGpsLocationImpl = notifyGpsLocationImpl;
	      } 	
	      public interface NotifyGpsLocationImpl{
	    	  public void notifyNewLocation(Location location);
	      }
	      /**
	       * removeUpdates runs first so the listener is released even if the test-provider call
	       * throws; any exception, including a NullPointerException when initLocation never ran,
	       * is only logged, so repeated calls do no harm.
	       */
	      public void onDestroy() {
	    	    try {  
	    	           if (locationListener != null) {
	    	                locationManager.removeUpdates(locationListener);
	    	           }
	    	           locationManager.setTestProviderEnabled(provider, false);
                  } catch (Exception e) {  
                       Log.e(TAG, "onDestroy Exception " + e.getMessage());  
                  }  
	      }
	    	
}
