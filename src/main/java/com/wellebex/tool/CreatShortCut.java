/*
 * Talks to the launcher in two ways. hasShortcut queries the launcher's favorites provider for a
 * title. createShorcut broadcasts the install action with an intent that opens WelcomeActivity.
 */
package com.wellebex.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.wellebex.team.WelcomeActivity;

/**
 * 桌面快捷方式：向桌面程序查询和创建
 */
public class CreatShortCut {
	private static final String LAUNCHER_FAVORITES = "content://com.android.launcher2.settings/favorites?notify=true";
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * 桌面上是否已经有这个名字的快捷方式；桌面程序不回答时当作没有
	 */
	public boolean hasShortcut(Context context, String name) {
		Cursor c = context.getContentResolver().query(Uri.parse(LAUNCHER_FAVORITES),
				new String[] { "title" }, "title=?", new String[] { name }, null);
		// A launcher without this provider returns no cursor, and that counts as having no
		// shortcut.
		if (c == null) {
			return false;
		}
		boolean has = c.getCount() > 0;
		// The cursor is closed as soon as its count has been read.
		c.close();
		return has;
	}

	/**
	 * 请桌面程序创建快捷方式，点击后打开欢迎界面
	 */
	public void createShorcut(Activity activity, String name, int icon) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launch intent names WelcomeActivity explicitly, so the shortcut opens that screen
		// the way the app's launcher entry does.
		launch.setClass(activity, WelcomeActivity.class);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// false asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, icon));
		activity.sendBroadcast(shortcut);
	}
}
