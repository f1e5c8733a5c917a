/*
 * Returns the screen width in pixels from the default display, unless the static width field holds
 * a nonzero value, which is returned instead.
 */
package com.solvetra.o2o.users.util;

import android.content.Context;
import android.view.WindowManager;

import com.solvetra.o2o.users.core.MyApplication;

/**
 * 窗口工具类
 */

public class WindowManagerUtil {
    /**
     * Zero means query the display.
     */
    public static int width = 0;

    /**
     * 获取屏幕宽度
     */
    public static int getWidth() {
        int scrnWidth = 0;
        // The queried width is not stored back here, so each call queries again.
        if (width == 0) {
            WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            scrnWidth = wm.getDefaultDisplay().getWidth();
            if (scrnWidth == 0) {
                // A zero reading falls back to 60.
                scrnWidth = 60;
            }
        } else {
            scrnWidth = width;
        }
        return scrnWidth;
    }
}
