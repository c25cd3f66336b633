package com.smart.remote.wear;

import com.ElneRix.R;

/**
 * Watch volume page: volume up/down and mute.
 */
public class FragmentVolume extends FragmentPage {

	public FragmentVolume() {
		super(R.layout.fragment_volume);
	}

	public static FragmentVolume newInstance(int page, String title) {
		return withArguments(new FragmentVolume(), page, title);
	}
}
