/*
 * Stand-in for Google Maps v1 (com.google.android.maps, the Maps add-on that came with the
 * device): only what the app calls. It keeps the map state and the overlays; it draws no tiles.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
