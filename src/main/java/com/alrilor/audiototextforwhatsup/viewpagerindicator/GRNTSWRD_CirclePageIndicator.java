package com.alrilor.audiototextforwhatsup.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * The circle indicator under the tutorial pager, as the main screen's layout names it.
 */
public class GRNTSWRD_CirclePageIndicator extends CirclePageIndicator {

    public GRNTSWRD_CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
