package com.smart.remote.pagers;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pages side by side from left to right, paged by horizontal drags and flings.
 */
public class HorizontalPager extends BasePager {

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
