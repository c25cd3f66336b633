package com.smart.remote.wear;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElneRix.R;

/**
 * Watch volume page: volume up/down and mute.
 * Only the views: MainActivity finds the buttons by id and wires them.
 */
public class FragmentVolume extends Fragment {

	private static final String ARG_PAGE = "page";
	private static final String ARG_TITLE = "title";

	public static FragmentVolume newInstance(int page, String title) {
		FragmentVolume fragment = new FragmentVolume();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_volume, container, false);
	}
}
