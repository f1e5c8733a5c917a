/*
 * Reads a Scroller's current velocity through one static call.
 */
package com.solvetra.o2o.users.library.gridview;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {

    /**
     * TargetApi only silences lint, so callers must check the SDK level first.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }

}
