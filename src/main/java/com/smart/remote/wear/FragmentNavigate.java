/*
 * Inflates the navigate layout as one watch pager page.
 */
package com.smart.remote.wear;

import com.ElneRix.R;

/**
 * Watch navigation page: arrows and OK.
 */
public class FragmentNavigate extends FragmentPage {

	/**
	 * Public and argument-free so Android can recreate this fragment later.
	 */
	public FragmentNavigate() {
		super(R.layout.fragment_navigate);
	}

	public static FragmentNavigate newInstance(int page, String title) {
		return withArguments(new FragmentNavigate(), page, title);
	}
}
