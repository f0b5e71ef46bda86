// Stand-in for MarqueeView's Utils (com.sunfusheng:marqueeview, not served here): dip2px only.
package com.sunfusheng.marqueeview;

import android.content.Context;

/** Unit conversion. */
public class Utils {
    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
