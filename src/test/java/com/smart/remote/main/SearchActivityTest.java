package com.smart.remote.main;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ElneRix.R;
import com.smart.remote.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	@Test
	public void detectionListsBothStandInTVs() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.tvSearchList);
		StandIns.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
	}
}
