package com.smart.remote.wear;

import com.ElneRix.R;

/**
 * Watch buttons page: back (long press exit) and home.
 */
public class FragmentButtons extends FragmentPage {

	public FragmentButtons() {
		super(R.layout.fragment_buttons);
	}

	public static FragmentButtons newInstance(int page, String title) {
		return withArguments(new FragmentButtons(), page, title);
	}
}
