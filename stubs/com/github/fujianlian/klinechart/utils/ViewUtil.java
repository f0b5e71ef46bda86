// Stand-in for KChartLib's ViewUtil (com.github.fujianlian:klinechart, not served here): Dp2Px only.
package com.github.fujianlian.klinechart.utils;

import android.content.Context;

/** Unit conversion. */
public class ViewUtil {
    /** dp to pixels, rounded. */
    public static int Dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
