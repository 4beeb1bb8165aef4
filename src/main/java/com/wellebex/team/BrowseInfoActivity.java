/*
 * Shows one task, passed in the launching intent's "browse" extra, as text fields and a map
 * marker, together with a marker for the user's own position. The user's location comes either
 * from the value cached in CommTool or from a later GPSLocation callback. Either way it goes to
 * NetManager.queryOffsetLocation, and OffsetRequestListener turns the JSON reply into offset
 * coordinates for the "my position" layer. Accepting the task goes through a confirm dialog and
 * NetManager.AcceptTask. Overlay redraws, toasts and navigation all go through uiCallback by
 * message code: 1 redraws, 2 reports failure, 3 reports success and returns to MainActivity, 4
 * opens AnswerTaskListActivity.
 */
package com.wellebex.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellebex.dataitem.BrowseItem;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;
import com.wellebex.tool.GPSLocation;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseInfoActivity extends MapActivity implements
		GPSLocation.NotifyGpsLocationImpl, JsonPareser {

	private static final String TAG = "ProjectInfoActivity";
	private TextView itemTitle, itemContent, itemzfb, itemPrice, itemStoptime;
	private Button BtSendMessage, BtActask;
	private MapView mapView;
	/**
	 * Receives replies to the offset-location query; onData passes the UTF-8 body to
	 * pareJsonOffset.
	 */
	private OffsetRequestListener offsetRequestlistener = new OffsetRequestListener();
	private ProgressDialog progressDia;

	private GPSLocation gpsLocation = null;
	private Drawable myMarker = null;
	private Drawable taskMarker = null;

	private View popView;
	/** 任务覆盖物 */
	private TaskOverlay taskfunPlaces;

	// 用户当前定位的覆盖物
	private InterestingLocations myfunPlaces;

	private Location location;
	private BrowseItem browseItem = null;

	/** 定位偏移后的lat，lng */
	private double offset_lat = 0;
	private double offset_lng = 0;
	/**
	 * Starts as the task's offset position in initTaskOverlay, then is replaced by the user's
	 * offset position in pareJsonOffset; message 1 centres the map on whichever is current.
	 */
	private GeoPoint myPoint = null;
	/**
	 * Handles the AcceptTask reply: the body is decoded as UTF-8 and handed to pareJson, and a
	 * network error posts message 2. Decoding or JSON errors are only printed, so no handler
	 * message follows them.
	 */
	RequestListener listener = new RequestListener() {
		public void onData(byte data[], String tag) {
			try {
				pareJson(new String(data, "utf-8"), "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onProgress(int process, String tag) {
		}

		public void onError(Object e, String tag) {
			uiCallback.sendEmptyMessage(2);
		}
	};

	/**
	 * Created while the activity is constructed, so it runs on the main thread; network callbacks
	 * post message codes here rather than touching views themselves.
	 */
	private Handler uiCallback = new Handler() {
		public void handleMessage(Message msg) {
			// Every code hides the progress dialog, so any accept reply that reaches the handler
			// ends the loading state.
			showDia(false);
			switch (msg.what) {
			case 1:// 定位更新
				Log.d("ken_map", "线程Name是：" +Thread.currentThread().getName());
				// 先取下上次加的覆盖物，每次重画只留这两层
				mapView.getOverlays().clear();
				mapView.getOverlays().add(myfunPlaces);
				// The task layer is null when no BrowseItem was passed, so only the my-position
				// layer is drawn.
				if (taskfunPlaces != null)
					mapView.getOverlays().add(taskfunPlaces);
				mapView.getController().setCenter(myPoint);
				
				break;
			case 2:
				Toast.makeText(BrowseInfoActivity.this, "接受任务失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(BrowseInfoActivity.this, "接受任务成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(BrowseInfoActivity.this,
						MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
				// new one; finish() then removes this screen, so Back cannot return to a task that
				// was already accepted.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("tabindex", "2");
				startActivity(intent);
				finish();
				break;
			case 4:
				 Bundle bundle = new Bundle(); 
				// The item goes along both as the serializable "browse" extra and as its id,
				// converted to a string, under "id".
				bundle.putSerializable("browse", browseItem);
				Intent tintent = new Intent(BrowseInfoActivity.this,
						AnswerTaskListActivity.class);
				tintent.putExtra("id",browseItem.getId()+"");
				tintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				tintent.putExtras(bundle);
				startActivity(tintent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.project_info_with_gmaps);
		Serializable obj = this.getIntent().getSerializableExtra("browse");

		// Any other extra leaves browseItem null, and the screen then shows placeholders and no
		// task marker.
		if (obj instanceof BrowseItem)
			browseItem = (BrowseItem) obj;
		// initUI creates mapView, myMarker and myfunPlaces, which the location replies update, so
		// it must run before initLocation.
		initUI();
		initLocation();
	}

	private void initTaskOverlay() {
		if (browseItem != null) {

			offset_lat = browseItem.getLatitudeOffset();
			offset_lng = browseItem.getLongitudeOffset();

			// GeoPoint takes microdegrees as ints: for example 39.9 * 1E6 gives 39900000, and the
			// cast drops any fraction.
			myPoint = new GeoPoint((int) (offset_lat * 1E6),
					(int) (offset_lng * 1E6));

			taskMarker = this.getResources().getDrawable(R.drawable.marker_normal);

			// A drawable needs bounds before an overlay can draw it; this sets them to the
			// marker's intrinsic size.
			taskMarker.setBounds(0, 0, taskMarker.getIntrinsicWidth(), taskMarker
					.getIntrinsicHeight());
			taskfunPlaces = new TaskOverlay(taskMarker);
			// popView must already exist at this point, which is why initUI calls initPopview
			// first.
			taskfunPlaces.setPara(this, mapView, popView);

			GeoPoint gPoint = new GeoPoint(
					(int) (browseItem.getLatitudeOffset() * 1E6),
					(int) (browseItem.getLongitudeOffset() * 1E6));

			OverlayItem olItem = new OverlayItem(gPoint, browseItem
					.getItemTitle(), "￥:" + browseItem.getItemPrice());

			taskfunPlaces.addOverlayItem(olItem);

		}
	}

	private void initPopview() {

		popView = super.getLayoutInflater().inflate(R.layout.overlay_pop, null);
		// The popup is attached to the map at the bottom-centre with no geo point and stays hidden
		// until it is used; TaskOverlay receives it through setPara.
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);

	}

	private void initLocation() {

		// A non-empty info string means CommTool already holds a location, so it is used at once.
		// Otherwise GPSLocation is started and reports back later through notifyNewLocation.
		String location_info = CommTool.getInstance().getLocationInfo(this,
				1);

		if (location_info.length() > 0) {
			location = CommTool.getInstance().getLocation();
			// If the info string is non-empty but no Location is cached, no query is sent and the
			// my-position layer stays empty.
			if (location != null) {
				NetManager.getInstance(null).queryOffsetLocation(location,
						offsetRequestlistener);
			}

		} else {
			gpsLocation = new GPSLocation(this);
			gpsLocation.setNotifyGpsLocationImpl(this);
			gpsLocation.initLocation();
		}

	}

	/**
	 * 显示/关闭显示框
	 * 
	 * @param show
	 */
	private void showDia(boolean show) {
		if (show)
			progressDia.show();
		else
			progressDia.hide();
	}

	protected void initUI() {
		itemTitle = (TextView) this.findViewById(R.id.item_title);
		if (browseItem != null)
			itemTitle.setText(browseItem.getItemTitle());
		progressDia = new ProgressDialog(this);
		progressDia.setMessage("加载数据...");
		itemContent = (TextView) this.findViewById(R.id.item_content);
		if (browseItem != null)
			itemContent.setText(browseItem.getItemContent());
		itemzfb = (TextView) this.findViewById(R.id.item_pway);
		// An online pay method shows the pay_zfb string and cash shows pay_cash; a null item, a
		// null pay method or any other value keeps the "unknown status" text.
		String payway = browseItem != null ? browseItem.getItemPayway() : null;
		String zfbtext = "未知状态";
		if (payway != null) {
			if (Constant.PAYMETHORD_ONLINE.equals(payway)){
				zfbtext = getApplication().getString(
						R.string.pay_zfb);

			}else if (Constant.PAYMETHORD_CASH.equals(payway))
				zfbtext = getApplication().getString(
						R.string.pay_cash);
		}
		itemzfb.setText(zfbtext);
		itemPrice = (TextView) this.findViewById(R.id.item_price);
		if (browseItem != null)
			itemPrice.setText("￥:" + browseItem.getItemPrice());
		itemStoptime = (TextView) this.findViewById(R.id.item_stoptime);
		if (browseItem != null)
			itemStoptime.setText(browseItem.getItemStoptime());
		BtSendMessage = (Button) this.findViewById(R.id.btn_provide);
		BtActask = (Button) this.findViewById(R.id.project_btn_acctask);
		BtActask.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 没有任务时，接受和留言都无事可做
				if (browseItem == null)
					return;
				AlertDialog.Builder db = new AlertDialog.Builder(
						BrowseInfoActivity.this);
				db.setMessage("温馨提示 任务接受后不能更改，请谨慎对待！");
				db.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 接受任务型
						showDia(true);
						// The id is sent as a string along with the provider id; the reply arrives
						// in listener, and the progress dialog stays up until the handler gets a
						// code.
						NetManager.getInstance(null).AcceptTask(
								browseItem.getId() + "",
								browseItem.getProviderid(), listener);

					}
				});
				db.setNegativeButton("取消",new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {

					}
				});
				db.show();
			}

		});
		BtSendMessage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Message 4 is sent only when there is an item, since the handler reads its id.
				if (browseItem != null)
					uiCallback.sendEmptyMessage(4);
			}

		});

		mapView = (MapView) findViewById(R.id.browse_map);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(15);

		initPopview();
		// Runs after mapView and popView are set, because TaskOverlay.setPara receives both.
		initTaskOverlay();

		myMarker = this.getResources().getDrawable(R.drawable.marker_my_position);
		myMarker.setBounds(0, 0, myMarker.getIntrinsicWidth(), myMarker
				.getIntrinsicHeight());
		myfunPlaces = new InterestingLocations(myMarker);
		// myfunPlaces is still empty here, so this first redraw shows only the task marker,
		// centred on the task.
		uiCallback.sendEmptyMessage(1);
	}

	private void newLocation() {
		NetManager.getInstance(null).queryOffsetLocation(location,
				offsetRequestlistener);
	}

	@Override
	protected void onDestroy() {

		// gpsLocation exists only if initLocation took the GPS branch.
		if (gpsLocation != null)
			gpsLocation.onDestroy();
		// dismiss(), unlike hide() in showDia, removes the dialog's window before the activity
		// goes away.
		progressDia.dismiss();

		super.onDestroy();
	}

	/**
	 * Null locations are ignored. A new location is stored here and in CommTool so that other code
	 * can read the cached value, and then it is sent for offsetting.
	 */
	public void notifyNewLocation(Location location) {

		if (location != null) {

			this.location = location;
			CommTool.getInstance().setLocation(location);
			newLocation();
			Log.e(TAG, "notifyNewLocation -> " + location.getLatitude()
					+ "   :  " + location.getLongitude());
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void pareJson(String jsondata, String tag) throws JSONException {
		// "0" means failure and "1" means success; any other reply posts nothing, and the tag is
		// not used.
		if (jsondata.equals("0"))
			uiCallback.sendEmptyMessage(2);
		else if (jsondata.equals("1"))
			uiCallback.sendEmptyMessage(3);
	}

	/**
	 * 解析偏移后的定位坐标，并更新我的位置覆盖物
	 * 
	 * @param jsondata
	 * @throws JSONException
	 */
	public void pareJsonOffset(String jsondata) throws JSONException {
		Log.e(TAG, "pareJson -> jsondata = " + jsondata);
		// The reply must be a JSON array; only the first object's "lat" and "lng" are read, and an
		// empty array leaves everything unchanged.
		JSONArray jsonArray = new JSONArray(jsondata);
		if (jsonArray.length() > 0) {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			offset_lat = jsonObject.getDouble("lat");
			offset_lng = jsonObject.getDouble("lng");
			myPoint = new GeoPoint((int) (offset_lat * 1E6),
					(int) (offset_lng * 1E6));

			// The layer is cleared and reused, so it always holds exactly one my-position item.
			if (myfunPlaces == null) {
				myfunPlaces = new InterestingLocations(myMarker);
			} else {
				myfunPlaces.clear();
			}
			myfunPlaces.addOverlayItem(new OverlayItem(myPoint, "我的位置", "我的位置"));
			uiCallback.sendEmptyMessage(1);
			Log.e("ken", "offset_lat = " + offset_lat + "   offset_lng = "
					+ offset_lng);
		}
	}

	/**
	 * Errors and progress are ignored, so a failed query leaves the last known position in place.
	 */
	public class OffsetRequestListener implements RequestListener {

		public void onData(byte[] data, String tag) {
			try {
				pareJsonOffset(new String(data, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onProgress(int process, String tag) {
		}

		public void onError(Object e, String tag) {
		}

	}

}
