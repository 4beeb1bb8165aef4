/*
 * Shows nearby items fetched from the server, either as a list that can be sorted or as markers on
 * a map. Startup uses a position saved in CommTool, or starts GPSLocation and waits for
 * notifyNewLocation. Either way, NetManager.queryBrowse answers through onData, which hands the
 * UTF-8 text to pareJson on the UI thread to refill datas. Buttons sort datas in place or switch
 * to the map; the map asks for an offset position, and that reply, via OffsetRequestListener and
 * pareJsonOffset, rebuilds both overlays. isMapViewPage decides whether fresh data redraws the
 * list or the map, and handler message codes 0, 1 and 5 switch the visible views.
 */
package com.wellebex.team;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.wellebex.dataitem.BrowseItem;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;
import com.wellebex.tool.GPSLocation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces itself, so this one instance receives button clicks, list
 * taps, browse replies and GPS fixes.
 */
public class BrowseActivity extends MapActivity implements View.OnClickListener,
		JsonPareser, RequestListener, AdapterView.OnItemClickListener,
		GPSLocation.NotifyGpsLocationImpl {

	private static final String TAG = "BrowseActivity";

	private ListView listView;
	private BaseAdapter adapter;
	private ArrayList<BrowseItem> datas;
	private Button btn_browse_distance;
	private Button btn_browse_price;
	private Button btn_browse_stoptime;
	private Button btn_browse_map;
	private MapView mapView;
	private View popView;

	private GPSLocation gpsLocation;
	// 当前位置的位置信息
	private Location location;
	/**
	 * A separate listener keeps offset replies away from onData, which would try to parse them as
	 * a browse list.
	 */
	private OffsetRequestListener offsetRequestlistener = new OffsetRequestListener();

	/**
	 * Set by the map button and cleared by the sort buttons. pareJson reads it to choose between
	 * refreshing the adapter and rebuilding the map.
	 */
	private boolean isMapViewPage = false;

	/**
	 * Map centre and "my position" marker point, in microdegrees; rebuilt on each
	 * getInterestingLocations call.
	 */
	private GeoPoint myPoint = null;
	/**
	 * Degrees, seeded from Constant in onCreate and replaced by pareJsonOffset.
	 * getInterestingLocations uses them only when offset_lat is above zero.
	 */
	private double offset_lat = 0;
	private double offset_lng = 0;

	InterestingLocations myLocation = null; //辅助图标
	TaskOverlay tskLocation = null; // 辅助图标

	Drawable myMarker = null; 	
	Drawable tskMarker = null;	
	
	/**
	 * The highlighted tab; onClick deselects it before selecting the newly pressed button, so only
	 * one stays selected.
	 */
	Button selectButton = null;  //当前选中的按钮

	TextView tvNotask;

	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No break ends this case, so after showing the map it falls into case 0 and the list
			// adapter is notified too.
			case 1: // 刷新地图，随后继续刷新列表
				if(mapView!=null) {
					listView.setVisibility(View.GONE);
					mapView.setVisibility(View.VISIBLE);
					mapView.setBuiltInZoomControls(true);
					mapView.getController().setZoom(15);					
					if(myPoint==null) {
						// Used only if no point was built yet, which centres the map on latitude
						// 0, longitude 0.
						myPoint=new GeoPoint( (int)(0*1E6),(int)(0*1E6));
					}
					mapView.getController().setCenter(myPoint);
				}
			case 0:// 刷新路边
				 
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;


			// Empty-result state: hides both list and map and shows the "no task" text.
			case 5:
				listView.setVisibility(View.GONE);
				mapView.setVisibility(View.GONE);
				tvNotask.setVisibility(View.VISIBLE);
				break;
				
			}
		}

	};
	/**   
	 * 进行隐藏标题栏操作   
	 *   
	 */  
	@Override   
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);   
	    requestWindowFeature(Window.FEATURE_NO_TITLE);   
	    setContentView(R.layout.nh_browse);  
		datas = new ArrayList<BrowseItem>();

		// Set before initLocation, because a stored position can start a request whose reply may
		// need these offsets.
		offset_lng = Double.parseDouble(Constant.SJINDU);
		offset_lat = Double.parseDouble(Constant.SWEIDU);
		initUi();
		initLocation();
	}
	
	

	/**
	 * 初始化当前位置信息
	 */
	private void initLocation() {
		String jindu = CommTool.getInstance().getLocationInfo(BrowseActivity.this,
				1);
		String weidu = CommTool.getInstance().getLocationInfo(BrowseActivity.this,
				2);
		// A non-empty stored string means a position is already known, so the query goes out at
		// once; otherwise GPS must deliver a fix first.
		if (jindu.length() > 0) {
			location = CommTool.getInstance().getLocation();
			NetManager.getInstance(null).queryBrowse(weidu, jindu, this);
		} else {
			gpsLocation = new GPSLocation(this);
			gpsLocation.setNotifyGpsLocationImpl(this);
			gpsLocation.initLocation();
		}
	}

	/**
	 * 初始化pop
	 */
	private void initPopview() {
		// Added to the map bottom-centred with no GeoPoint and kept hidden; TaskOverlay receives
		// it through setPara.
		popView = super.getLayoutInflater().inflate(R.layout.overlay_pop, null);
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));		
		popView.setVisibility(View.GONE);
	}
	

	/**
	 * 发送路边查询请求
	 */
	private void request() {
		double lat = 0;
		double lng = 0;
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		// Without a location the request sends "0.0" for both values, since a double concatenated
		// with "" prints like that.
		NetManager.getInstance(null).queryBrowse(lat + "", lng + "", this);

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// 还没定到位就离开时，也要停掉定位
		if (gpsLocation != null)
			gpsLocation.onDestroy();
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	protected void initUi() {
		listView = (ListView) findViewById(R.id.browse_list);
		listView.setOnItemClickListener(this);
		mapView =  (MapView)findViewById(R.id.nh_browse_map);
		adapter = new BrowseAdapter();
		listView.setAdapter(adapter);
		tvNotask = (TextView) findViewById(R.id.nb_browse_tvnotask);
		
		btn_browse_distance = (Button) findViewById(R.id.btn_browse_distance);
		btn_browse_distance.setOnClickListener(this);
		btn_browse_price = (Button) findViewById(R.id.btn_browse_price);
		btn_browse_price.setOnClickListener(this);
		btn_browse_distance = (Button) findViewById(R.id.btn_browse_distance);
		btn_browse_distance.setOnClickListener(this);
		btn_browse_stoptime = (Button) findViewById(R.id.btn_browse_stoptime);
		btn_browse_stoptime.setOnClickListener(this);
		btn_browse_map = (Button) findViewById(R.id.btn_browse_map);
		btn_browse_map.setOnClickListener(this);
		
		myMarker = getResources().getDrawable(R.drawable.marker_my_position);
		// Bounds from the intrinsic size let the drawable draw at its natural size from the
		// origin.
		myMarker.setBounds(0, 0, myMarker.getIntrinsicWidth(), myMarker.getIntrinsicHeight());
		
		tskMarker = getResources().getDrawable(R.drawable.marker_normal);
		tskMarker.setBounds(0, 0, tskMarker.getIntrinsicWidth(), tskMarker.getIntrinsicHeight());
		
		//新建popview
		initPopview();
		
		
	}

	/**
	 * 实现类，路边信息listView的适配器
	 * 
	 */
	private class BrowseAdapter extends BaseAdapter {



		public int getCount() {
			// Null-safe, so the list shows zero rows before onCreate fills datas.
			return datas != null ? datas.size() : 0;
		}

		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			return datas != null && datas.size() > position ? datas
					.get(position) : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			BrowseItem browseInfo = null;
			if (datas != null && datas.size() > position) {
				browseInfo = datas.get(position);
			}
			if (browseInfo != null) {
				// Reuses a recycled row when the list offers one and inflates only when none is
				// given.
				if (convertView == null) {
					convertView = View.inflate(BrowseActivity.this,
							R.layout.nh_browse_item, null);
				}
				
				
				//itemtitle
				TextView itemTitle = (TextView) convertView
						.findViewById(R.id.item_title);
				itemTitle.setText(browseInfo.getItemTitle());
				//itemcontent
				TextView itemContent = (TextView) convertView
						.findViewById(R.id.item_content);
				itemContent.setText(browseInfo.getItemContent());
				//距离
				TextView itemDistance = (TextView) convertView
						.findViewById(R.id.item_distance);
				itemDistance.setText("距离:" + browseInfo.getItemDistance() + "m");
				//价格
				TextView itemPrice = (TextView) convertView
						.findViewById(R.id.item_price);

				itemPrice.setText("￥:" + browseInfo.getItemPrice());
				//停车时间
				TextView itemStoptime = (TextView) convertView
						.findViewById(R.id.item_stoptime);

				itemStoptime.setText(browseInfo.getItemStoptime());

				view = convertView;
				
			}

			// Stays null when position has no item.
			return view;
		}

	}

	
	/**
	 * 按钮点击处理：排序或切换到地图
	 */
	public void onClick(View v) {		
		 if (v instanceof Button) { 
			 	
	            if (selectButton != null) { 
	                selectButton.setSelected(false); 
	            } 	

	            selectButton = (Button) v; 
	            selectButton.setSelected(true); 	  
	        } 
		
		// Tabs other than the map do nothing on an empty list except show the empty message; the
		// map is still allowed so it can show your own position.
		if( (R.id.btn_browse_map!=selectButton.getId())&&(datas==null || datas.size()==0) ) {
			handler.sendEmptyMessage(5);
			return ;
		}
		
		
		switch (v.getId()) {
			case R.id.btn_browse_distance:
				isMapViewPage = false;
				listView.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.GONE);

				sort(R.id.btn_browse_distance);
				break;
	
	
			case R.id.btn_browse_price:
				isMapViewPage = false;
				listView.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.GONE);
				sort(R.id.btn_browse_price);
				break;
	
			case R.id.btn_browse_stoptime:
				isMapViewPage = false;
				listView.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.GONE);
				sort(R.id.btn_browse_stoptime);
				break;
	
			case R.id.btn_browse_map:
				tvNotask.setVisibility(View.GONE);
				
				isMapViewPage = true;
				turnToMapView(); 
				// The reply arrives through offsetRequestlistener and rebuilds the map again with
				// the new offset.
				NetManager.getInstance(null).queryOffsetLocation(
						location, offsetRequestlistener);
					
				break;
		}
	}

	/**
	 * 对路边进行排序
	 * 
	 * @param sortType
	 *            排序规则
	 */
	private void sort(int sortType) {
		switch (sortType) {
		case R.id.btn_browse_distance:
			// Sorts datas in place, so positions used by the adapter and onItemClick follow the
			// new order.
			Collections.sort(datas, BrowseItem.sortDistance);
			break;

		case R.id.btn_browse_price:
			Collections.sort(datas, BrowseItem.sortPrice);
			break;

		case R.id.btn_browse_stoptime:
			Collections.sort(datas, BrowseItem.sortTime);
			break;
		}
		tvNotask.setVisibility(View.GONE);
		handler.sendEmptyMessage(0);
	}

	/**
	 * 在图上画出所有的任务
	 */
	private void getInterestingLocations() {
		// Any exception in this block is caught and dropped, so later steps are skipped and the
		// map keeps whatever overlays were already added.
		try {
			double lat = 0;
			double lng = 0;
			
			if(offset_lat>0) {
				// Degrees become the integer microdegrees GeoPoint needs; for example 39.9 becomes
				// 39900000.
				lat = offset_lat * 1E6;
				lng = offset_lng * 1E6;
			} 

			if(myLocation==null) {	
				myLocation = new InterestingLocations(myMarker );
			} 
			// The overlay objects are reused across calls, so they are cleared first to avoid
			// stacking old points.
			myLocation.clear();
			myPoint = new GeoPoint((int)lat, (int)lng);

			myLocation.addOverlayItem(new OverlayItem(myPoint, "我的位置",		"我的位置"));

			// turnToMapView removes this overlay before calling here, so it is never in the list
			// twice.
			mapView.getOverlays().add(myLocation);
			
			
			if(tskLocation==null) {
				tskLocation = new TaskOverlay(tskMarker);
				// setPara runs only when the overlay is first made, so it keeps this mapView and
				// popView.
				tskLocation.setPara(this, mapView, popView);
			}
			tskLocation.clear();

			for (int i = 0; i < datas.size(); i++) {
				BrowseItem bi = datas.get(i);
				// Markers use the offset coordinates from the reply, not the plain latitude and
				// longitude.
				GeoPoint point = new GeoPoint((int) (bi.getLatitudeOffset()  * 1e6),
						(int) (bi.getLongitudeOffset() * 1e6));

				tskLocation.addOverlayItem(new OverlayItem(point, bi
						.getItemTitle(), "￥:" + bi.getItemPrice()));
			}
			// The task overlay is attached only when it holds at least a first item.
			if (tskLocation.getItem(0) != null)
				mapView.getOverlays().add(tskLocation);

		} catch (Exception e) {
		}

	}
	
	/**
	 * 任务点击监听器
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		if (datas != null && datas.size() > position) {
			BrowseItem browseItem = datas.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("browse", browseItem);
			Intent intent = new Intent(this, BrowseInfoActivity.class);
			// Brings an existing detail activity to the front instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
     * 用于请求位置偏移信息的监听
     * 
     */
    public class OffsetRequestListener implements RequestListener {

		public void onData(byte[] data, String tag) {
			try {
				// Decoded here but parsed inside runOnUiThread, because pareJsonOffset changes
				// overlays and views.
				final String message = new String(data, "utf-8");
				// 地图覆盖物要在界面线程上重建
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							pareJsonOffset(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		public void onError(Object msg, String tag) {
			
		}

		public void onProgress(int totalsize, String tag) {

		}
    }

    /**
     * 转换地图视图，把当前任务显示在地图中
     */
    private void turnToMapView() {

        if(myLocation!=null)	{
        	List<Overlay> listoverlay=mapView.getOverlays();
            if(listoverlay!=null) {
            	// Both overlays are removed before getInterestingLocations adds them back, keeping
            	// one copy of each.
            	listoverlay.remove(myLocation);
            }
        }		
        if(tskLocation!=null)	{
        	List<Overlay> listoverlay=mapView.getOverlays();
            if(listoverlay!=null) {
            	listoverlay.remove(tskLocation);
            }
        }
        getInterestingLocations();
        handler.sendEmptyMessage(1);
    }
    
	public void pareJson(String jsondata, String tag) throws JSONException {

		// Parsing comes first, so malformed text throws before datas is touched and the old list
		// stays.
		JSONArray jsonArray = new JSONArray(jsondata);
		
		// A short body such as "[]" (length 2) means no results, so the empty message is shown;
		// the loop below then adds nothing.
		if (jsondata.length() < 5){
			handler.sendEmptyMessage(5);
		}

		// Each reply replaces the whole list rather than adding to it.
		datas.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			BrowseItem browseItem = new BrowseItem();
			browseItem.setId(jsonObject.getInt("id"));
			browseItem.setLatitude(jsonObject.getDouble("weidu"));
			browseItem.setLongitude(jsonObject.getDouble("jindu"));
			browseItem.setItemTitle(jsonObject.getString("title"));
			browseItem.setItemContent(jsonObject.getString("descr"));
			browseItem.setItemPayway(jsonObject.getString("p_way"));
			browseItem.setItemState(jsonObject.getInt("state"));
			browseItem.setItemXS(jsonObject.getString("m_state"));
			browseItem.setProviderid(jsonObject.getString("puserid"));
			browseItem.setRuserid(jsonObject.getString("ruserid"));
			
			//设置偏移
			browseItem.setLatitudeOffset(jsonObject.getDouble("weidupy"));
			browseItem.setLongitudeOffset(jsonObject.getDouble("jindupy"));
			
			// Distance is filled only when a position is known; otherwise it keeps the BrowseItem
			// default.
			if (location != null) {
				browseItem.setItemDistance(location.getLatitude(), location
						.getLongitude());
			}
			browseItem.setItemPrice(jsonObject.getString("money"));
			browseItem.setItemStoptime(jsonObject.getString("lefttime"));
			datas.add(browseItem);
		}


		// On the list page only the adapter is notified; on the map page the overlays are rebuilt
		// from the new data.
		if ( !isMapViewPage ){
			handler.sendEmptyMessage(0);
		} else {
			turnToMapView();
		}
	}
    
    /**
     * 解析json获取偏移信息
     * 
     * @param jsondata
     */
    public void pareJsonOffset(String jsondata) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsondata);

		// Only the first element is read; an empty array keeps the previous offsets.
		if(jsonArray.length()>0)	{
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			offset_lat = jsonObject.getDouble("lat");
			offset_lng = jsonObject.getDouble("lng");
		} 
	
		turnToMapView();
    }


	/**
	 * 当定位发生变化时，重新请求数据
	 */
	public void notifyNewLocation(Location location) {
		if (location != null) {
			this.location = location;
			CommTool.getInstance().setLocation(location);
			// One fix is enough: GPS is stopped after the first non-null location.
			gpsLocation.onDestroy();
			
			// Offsets are requested only while the map is showing, since only the map uses them.
			if(isMapViewPage) {
				NetManager.getInstance(null).queryOffsetLocation(
						location, offsetRequestlistener);	
			}
	
			request();
			
		}

	}

	public void onData(byte[] data, String tag) {
		try {
			// Replies arrive on the network side, so parsing, which changes datas and views, is
			// posted to the UI thread.
			final String message = new String(data, "utf-8");
			// 回复在网络线程上到达，列表和地图要在界面线程上改
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						pareJson(message, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Errors are ignored, so a failed request leaves the current list and views unchanged.
	 */
	public void onError(Object msg, String tag) {

	}

	public void onProgress(int totalsize, String tag) {

	}

}
