/*
 * Draws task locations on a Google map and shows a bubble for the tapped one. Items go into a list
 * that createItem and size read, and populate must run after each change. setPara has to be called
 * before any tap, since onTap moves the shared popup view inside the map view.
 */
package com.wellebex.team;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

 public class TaskOverlay extends ItemizedOverlay<OverlayItem> {
 /**
  * The only store of items; createItem and size read it by index.
  */
 private List<OverlayItem> locations = new ArrayList<OverlayItem>();
 private Drawable marker;
 private Context mContext;
 private MapView mapView;
 private View  popView;
 /**
  * 构造函数默认需要传入默认资源
  * @param defaultMarker 必须的默认marker资源
  */
 public TaskOverlay(Drawable defaultMarker) {
		super(defaultMarker);
		marker = defaultMarker;
	}
 
 /**
  * Supplies the map and bubble view that onTap uses; without this call a tap fails on null fields.
  */
 public void setPara(Context m,MapView map,View pop){
     mContext=m;
     mapView=map;
     popView=pop;
 }
 /**
  * 在每个item的位置画一个红色的小圆点
  */
 @Override
 public void draw(Canvas canvas, MapView mapView, boolean shadow) {
     Projection projection = mapView.getProjection();
     // Each item's geographic point is projected to screen pixels, and a red dot of radius 5 is
     // drawn there.
     for (int index = size() - 1; index >= 0; index--) { 
         OverlayItem overLayItem = getItem(index);  //获取在添加Overlay时添加的OverlayItem
             //将地理坐标转换为像素坐标
             Point point = projection.toPixels(overLayItem.getPoint(),null);                    
             Paint      paintCircle = new Paint();  
             paintCircle .setColor(Color.RED);  
             canvas.drawCircle(point.x, point.y, 5.0F, paintCircle); //描点
     }
     // The default marker drawing comes after the dots, and boundCenterBottom then sets the
     // marker's bounds so its bottom center sits on the point.
     super.draw(canvas, mapView, shadow);
	// 调整一个drawable边界，使它的底部中心为Item的underlying point（关键）
		boundCenterBottom(marker);
 }

 @Override
 protected OverlayItem createItem(int i) {
     return locations.get(i);
 }

 @Override
 public int size() {
     return locations.size();
 }
 
 @Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}
 /**
  * 点击某个item时在其位置显示气泡，并填入标题和内容
  */
 @Override
 protected boolean onTap(int i) {
	   // The popup's layout params must be MapView.LayoutParams; the bubble is moved to the item's
	   // point and shows its title and snippet.
	   setFocus(locations.get(i));
       MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
       geoLP.point = locations.get(i).getPoint();
       mapView.updateViewLayout(popView, geoLP); 
       popView.setVisibility(View.VISIBLE); 
       TextView textView1 = (TextView) mapView.findViewById(R.id.map_bubbleTitle);
       TextView textView2 = (TextView) mapView.findViewById(R.id.map_bubbleText);
       textView1.setText(locations.get(i).getTitle());
       textView2.setText(locations.get(i).getSnippet());
	return true;
       }
    
 public void addOverlayItem(OverlayItem overlayItem) {
         locations.add(overlayItem);
         // populate makes the base overlay read the new size and items.
         populate();   //这句不要忘记
 }
 public void clear(){
     if(locations!=null)
         locations.clear();
     // Calling populate after clearing makes the overlay drop the old markers.
     populate();
 }
}
