/*
 * Shows a map with traffic and street view layers and a my-location overlay that pans to the user
 * on the first position fix. onCreate builds the map, then calls SetMyLocation, which needs the
 * MapView already found. Location updates are turned back on in onResume and off in onStop.
 * initPoint centers the map and adds a marker drawn by PositionOverlay.
 */
package com.wellebex.team;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

public class MyMapActivity extends MapActivity {
	
	private static final int ZoomLevel = 13;
	private MapView map = null;
	private MapController mapCon;
	private MyLocationOverlay mMyLocationOverlay;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.task_mapshow);
		map = (MapView)findViewById(R.id.task_mapshow_mapv);
		map.setTraffic(true);
		map.setSatellite(false);
		map.setStreetView(true);
		map.setBuiltInZoomControls(true);
		mapCon = map.getController();
		SetMyLocation();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 回到本界面时重新打开 onStop 关掉的定位
		if (mMyLocationOverlay != null) {
			mMyLocationOverlay.enableMyLocation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping updates here keeps location off while the screen is hidden, and onResume turns
		// it back on.
		if (mMyLocationOverlay != null) {
			mMyLocationOverlay.disableMyLocation();
		}
	}
	
	public void initPoint(double jindu,double weidu){
		int x = 39906033;
		int y = 116397700;
		GeoPoint geoPoint = new GeoPoint(x,y);
		mapCon.setCenter(geoPoint);
		mapCon.setZoom(ZoomLevel);
		List<Overlay> overlays = map.getOverlays();
		// The marker is appended to the overlay list, so it draws after, and above, the location
		// overlay that SetMyLocation added.
		overlays.add(new PositionOverlay(geoPoint,MyMapActivity.this,R.drawable.marker_normal));
		
	}
	@Override
	protected boolean isRouteDisplayed() {
		// No route is shown, so MapActivity is told false.
		return false;
	}
	
	private void SetMyLocation(){
		mMyLocationOverlay = new MyLocationOverlay(this, map);
		// The callback runs once, on the first fix, and moves the camera to that position.
		mMyLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
			map.getController().animateTo(mMyLocationOverlay.getMyLocation());
			}
			});
		mMyLocationOverlay.enableMyLocation();
		map.getOverlays().add(mMyLocationOverlay);
		map.getController().setZoom(ZoomLevel);
		map.setClickable(true);
		map.setEnabled(true);
	}
	
	// 用于在地图上画点
	class PositionOverlay extends Overlay {
		private GeoPoint geoPoint;
		private Context context;
		private int drawable;

		public PositionOverlay(GeoPoint geoPoint, Context context, int drawable) {
			this.geoPoint = geoPoint;
			this.context = context;
			this.drawable = drawable;
		}

		// 这个方法用于自定义一些绘图，更多的绘图功能请查阅 android.graphics.Canvas
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Projection projection = mapView.getProjection();
			Point point = new Point();
			// 将经纬度画成屏幕坐标
			projection.toPixels(this.geoPoint, point);
			// The marker bitmap is decoded again on every draw call.
			Bitmap bitmap = BitmapFactory.decodeResource(this.context
					.getResources(), this.drawable);
			// The bitmap's bottom center lands on the point. For example, a 32 by 40 bitmap at
			// (100, 200) is drawn from (84, 160).
			canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y
					- bitmap.getHeight(), null);
			super.draw(canvas, mapView, shadow);
		}
	}
	
}
