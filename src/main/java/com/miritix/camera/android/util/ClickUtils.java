/*
 * Debounces clicks with static state shared by all callers: a click counts as repeated when it has
 * the same id as the last accepted click and comes within the interval, 500 ms by default. Only
 * accepted clicks update the stored time and id, and isFastClick uses -1 as the id.
 */
package com.miritix.camera.android.util;

import com.miritix.camera.android.log.LogUtils;

public class ClickUtils {

    private static long lastClickTime;

    private static long intervalMillis = 500;

    private static int lastClickId = -1;

    public static boolean isFastClick() {
        return isRepeatedClick(-1, intervalMillis);
    }

    public static boolean isFastClickOn(int id) {
        return isRepeatedClick(id, intervalMillis);
    }

    public static boolean isRepeatedClick(int viewId, long intervalMillis) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Taps on one id at t, t+300 and t+600 ms give false, true, false, since the rejected tap
        // does not move the stored time. A click on another id always passes.
        if (lastClickId == viewId && lastClickTime > 0 && timeD < intervalMillis) {
            LogUtils.warn("isFastDoubleClick", "短时间内按钮多次触发");
            return true;
        }
        lastClickTime = time;
        lastClickId = viewId;
        return false;
    }
}
