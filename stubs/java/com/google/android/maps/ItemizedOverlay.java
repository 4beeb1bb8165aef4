/*
 * Stand-in for Google Maps v1 (com.google.android.maps, the Maps add-on that came with the
 * device): only what the app calls. It keeps the map state and the overlays; it draws no tiles.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Overlay of items drawn with one marker. populate() takes the items from createItem; a tap
 * goes to the item nearest to it, within a marker's size.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow flag is ignored and every item gets the default marker; the library uses each
		// item's own marker and makes a separate shadow pass.
		for (Item item : items) {
			Point point = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(point.x, point.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		// A tap counts within the marker's larger side of an item's point, while the library tests
		// the tap against the marker's bounds.
		int radius = Math.max(defaultMarker.getIntrinsicWidth(), defaultMarker.getIntrinsicHeight());
		long best = (long) radius * radius;
		int nearest = -1;
		for (int i = 0; i < items.size(); i++) {
			Point point = projection.toPixels(items.get(i).getPoint(), null);
			long dx = point.x - tap.x;
			long dy = point.y - tap.y;
			if (dx * dx + dy * dy <= best) {
				best = dx * dx + dy * dy;
				nearest = i;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
