// Stand-in for MagicIndicator's CommonNavigator (not served here). The app only declares a field
// of this type, so the stand-in is the navigator view itself without the indicator parts.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.widget.FrameLayout;

/** A tab navigator view (placeholder type for MagicIndicator's). */
public class CommonNavigator extends FrameLayout {
    public CommonNavigator(Context context) {
        super(context);
    }
}
