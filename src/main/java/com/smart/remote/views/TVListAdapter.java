/*
 * Feeds a list view with one row per TV, showing the TV's name above its IP address. A selected TV
 * gets a gray row with black text, and any other TV gets a transparent row with white and gray
 * text. add skips any TV whose MAC already appears in the list. Both add and clearItemList change
 * the shared list in place and then tell the view to redraw.
 */
package com.smart.remote.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.TV;

import java.util.List;

/**
 * 
 * Tv List adapter that shows the created tv remotes in a list
 *
 */
public class TVListAdapter extends BaseAdapter {

	/**
	 * Hold the text views of the row last filled in getView, which the color step below then
	 * styles.
	 */
	TextView topText;
	TextView bottomText;

	private List<TV> items;

	private Context context;

	/**
	 * Constructor initializes the tv remote items and context
	 */
	public TVListAdapter(List<TV> items, Context context) {
		super();
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public TV getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View converterView, ViewGroup parent) {
		View row = converterView;
		// converterView is non-null when the list view hands back a row that scrolled away, so a
		// new row is inflated only when there is none to reuse.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.searchrow, null);
		}
		TV tv = items.get(position);
		String tvName = null;
		String tvIp = null;
		if (tv != null) {
			tvName = tv.getName();
			tvIp = tv.getIpAddress();

			topText = (TextView) row.findViewById(R.id.toptext);
			bottomText = (TextView) row.findViewById(R.id.bottomtext);
			topText.setText(tvName);
			bottomText.setText(tvIp);

		}
		// Selection only changes colors; the same row layout serves both states.
		if (getItem(position).isSelected()) {

			row.setBackgroundColor(context.getResources().getColor(R.color.gray));
			topText.setTextColor(Color.BLACK);
			bottomText.setTextColor(Color.BLACK);
		} else {
			if (!getItem(position).isSelected()) {

				row.setBackgroundColor(Color.TRANSPARENT);
				topText.setTextColor(Color.WHITE);
				bottomText.setTextColor(Color.GRAY);
			}
		}

		return row;
	}

	public void add(TV object) {
		// A duplicate is dropped quietly, with no redraw.
		if (isTVUnique(object) == false) {
			return;
		}

		// items is the list given to the constructor, so callers holding it see the new TV too.
		items.add(object);
		this.notifyDataSetChanged();
	}

	/**
	 * A TV counts as unique only if no stored TV has a MAC equal to it, ignoring case. A stored
	 * TV whose MAC is unknown matches none.
	 */
	private boolean isTVUnique(TV object) {
		for (TV tv : items) {
			if (tv.getMacAddress() != null
					&& tv.getMacAddress().equalsIgnoreCase(
							object.getMacAddress())) {
				return false;
			}
		}
		return true;
	}

	public void clearItemList() {
		items.clear();
		notifyDataSetChanged();
	}

}
