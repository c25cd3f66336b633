package com.smart.remote.wear;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the watch pager: only the views. MainActivity finds the buttons by id and wires them.
 */
public abstract class FragmentPage extends Fragment {

	private static final String ARG_PAGE = "page";
	private static final String ARG_TITLE = "title";

	private final int layoutResId;

	FragmentPage(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	static <T extends FragmentPage> T withArguments(T fragment, int page, String title) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layoutResId, container, false);
	}
}
