package com.solvetra.o2o.users.library.swipebacklayout.lib.app;

import com.solvetra.o2o.users.library.swipebacklayout.lib.SwipeBackLayout;

/**
 * Interface for manipulate {@link SwipeBackLayout}
 * 用于操作滑动布局的接口
 */
public interface SwipeBackActivityBase {
    /**
     * @return the SwipeBackLayout associated with this activity.
     */
    public SwipeBackLayout getSwipeBackLayout();

    /**
     * Turns swipe-to-go-back on or off for the associated SwipeBackLayout.
     */
    public void setSwipeBackEnable(boolean enable);

    /**
     * Scroll out contentView and finish the activity
     * 滚动窗体并关闭该Activity
     */
    public void scrollToFinishActivity();
}
