package com.smart.remote.wear;

import com.ElneRix.R;

/**
 * Watch program page: program up/down and power.
 */
public class FragmentProgram extends FragmentPage {

	public FragmentProgram() {
		super(R.layout.fragment_program);
	}

	public static FragmentProgram newInstance(int page, String title) {
		return withArguments(new FragmentProgram(), page, title);
	}
}
