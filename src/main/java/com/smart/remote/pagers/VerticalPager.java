package com.smart.remote.pagers;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pages stacked top to bottom, paged by vertical drags and flings.
 */
public class VerticalPager extends BasePager {

    public VerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
