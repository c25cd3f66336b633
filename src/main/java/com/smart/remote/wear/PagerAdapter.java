/*
 * Supplies the four pages of a view pager, building a new fragment for each position from 0 to 3,
 * while getCount caps the pager at those four positions.
 */
package com.smart.remote.wear;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

public class PagerAdapter extends FragmentPagerAdapter {
	String TAG = "PagerAdapter";

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		// Stays null for any position outside 0 to 3; getCount returning 4 keeps the pager from
		// asking for such positions.
		Fragment fragment = null;
		switch (i) {
		case 0:
			Log.d(TAG,"getitem 0 FragmentProgram");
			fragment = FragmentProgram.newInstance(0, "page 0");
			break;
		case 1:
			Log.d(TAG,"getitem 1 FragmentVolume");
			fragment =FragmentVolume.newInstance(1, "page 1");
			break;
		case 2:
			Log.d(TAG,"getitem 2 FragmentPortal");
			fragment =FragmentNavigate.newInstance(2, "page 2");
			break;
		case 3:
			Log.d(TAG,"getitem 3 FragmentPortal");
			fragment =FragmentButtons.newInstance(3, "page 3");
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}

}
