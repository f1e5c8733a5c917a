/*
 * Declares what a sliding-menu activity offers: setting the behind view, showing content or menus,
 * toggling, and reaching its SlidingMenu.
 */
package com.solvetra.o2o.users.library.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.solvetra.o2o.users.library.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

    /**
     * Overloads take a view with layout params, a bare view, or an int resource id.
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    public void setBehindContentView(View v);

    public void setBehindContentView(int resId);

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void toggle();

    public SlidingMenu getSlidingMenu();

    public void setSlidingActionBarEnabled(boolean b);

}
