package com.miritix.camera.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ClickUtils' fast-click rule. Time passing is played by moving the last accepted click back. */
@RunWith(RobolectricTestRunner.class)
public class ClickUtilsTest {

    @Before
    public void resetLastClick() throws Exception {
        field("lastClickTime").set(null, 0L);
        field("lastClickId").set(null, -1);
    }

    @Test
    public void sameIdWithin500msIsFast_andABlockedTapDoesNotRestartTheWindow() throws Exception {
        assertFalse(ClickUtils.isFastClickOn(7));
        elapse(400);
        assertTrue(ClickUtils.isFastClickOn(7));
        // only 150 ms after the blocked tap, but 550 ms after the accepted one
        elapse(150);
        assertFalse(ClickUtils.isFastClickOn(7));
        assertTrue(ClickUtils.isFastClickOn(7));
    }

    private static void elapse(long millis) throws Exception {
        Field time = field("lastClickTime");
        time.set(null, (Long) time.get(null) - millis);
    }

    private static Field field(String name) throws Exception {
        Field field = ClickUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
