/*
 * Reuses TaskOverlay's drawing for the user's own position but replaces its tap handling.
 */
package com.wellebex.team;

import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;

/**
 * 我的位置覆盖物：和任务覆盖物一样画点，但没有气泡，点击只取得焦点
 */
public class InterestingLocations extends TaskOverlay {

	public InterestingLocations(Drawable defaultMarker) {
		super(defaultMarker);
	}

	@Override
	protected boolean onTap(int i) {
		// Focus moves to the tapped item, and returning true reports the tap as handled.
		setFocus(getItem(i));
		return true;
	}
}
