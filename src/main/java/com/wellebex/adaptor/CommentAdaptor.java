/*
 * Turns each CommentItem into one list row, with the sender and time on one line and the comment
 * text below it. getCount, getItem and getView read the list the caller owns each time they run.
 */
package com.wellebex.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.dataitem.CommentItem;
import com.wellebex.team.R;

import java.util.ArrayList;

/**
 * 留言列表适配器，持有调用者的列表，notifyDataSetChanged 后显示其变化
 */
public class CommentAdaptor extends BaseAdapter {
	/**
	 * The list is not copied, so whatever the caller adds or clears shows up in the next getCount
	 * and getView.
	 */
	private ArrayList<CommentItem> localdata;
	private Context localct;

	public CommentAdaptor(ArrayList<CommentItem> list, Context ct) {
		localdata = list;
		localct = ct;
	}

	@Override
	public int getCount() {
		return localdata.size();
	}

	@Override
	public Object getItem(int position) {
		return localdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds both TextViews, so only a new row is inflated; passing
		// parent with false takes its layout params without attaching the view, which the ListView
		// does itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(localct).inflate(R.layout.commentitem, parent, false);
		}
		CommentItem item = localdata.get(position);
		TextView time = (TextView) convertView.findViewById(R.id.comment_item_time);
		TextView des = (TextView) convertView.findViewById(R.id.comment_item_des);
		// Sender and time share one line with two spaces between them, e.g. "name  time".
		time.setText(item.getSendusername() + "  " + item.getInsetttime());
		des.setText(item.getDes());
		return convertView;
	}
}
