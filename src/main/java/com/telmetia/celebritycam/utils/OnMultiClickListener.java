/*
 * Click listener that ignores a second click on the same view within 500 ms of the last accepted
 * one and passes every other click to onMultiClick.
 */
package com.telmetia.celebritycam.utils;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {

    /**
     * Milliseconds; compared with the gap between System.currentTimeMillis() values.
     */
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private long mLastClickTime;
    /**
     * Starts at -1 so that the first click is tracked from here on.
     */
    private int mViewId = -1;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        int viewId = view.getId();
        if (mViewId == viewId) {
            if ((currentTime - mLastClickTime) < MIN_CLICK_DELAY_TIME) {
                return;
            }
        } else {
            // A click on a different view is accepted at once and becomes the view that is
            // tracked.
            mViewId = viewId;
        }
        mLastClickTime = currentTime;
        onMultiClick(view);
    }

    protected abstract void onMultiClick(View view);
}
