/*
 * One test builds a group from a list holding a filter and a nested group. It checks that the
 * nested filters are flattened in order, and that drawing gives every filter but the last a
 * framebuffer of the group. It also checks that a removed filter is left out of the group's
 * destroy.
 */
package com.miritix.camera.android.filter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterGroupTest {

    @Test
    public void flattensNestedGroupsChainsFramebuffersAndKeepsRemovedFilter() {
        GPUImageFilter first = new GPUImageFilter();
        GPUImageFilter second = new GPUImageFilter();
        GPUImageFilter third = new GPUImageFilter();
        GPUImageFilter last = new GPUImageFilter();
        GPUImageFilterGroup inner = new GPUImageFilterGroup(null);
        inner.addFilter(second);
        inner.addFilter(third);
        GPUImageFilterGroup group = new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(Arrays.asList(first, inner)));
        group.addFilter(last);
        // The nested group is replaced in place by its own filters: first, second, third, then the
        // added last.
        assertEquals(Arrays.asList(first, second, third, last), group.getMergedFilters());

        group.init();
        group.onOutputSizeChanged(8, 4);
        FloatBuffer quad = FloatBuffer.wrap(new float[8]);
        group.onDraw(1, quad, quad);
        // Every filter but the last draws into a framebuffer of the group's own; the last one into
        // the caller's (the default one here).
        assertNotEquals(0, first.frameBufferBaseId);
        assertNotEquals(first.frameBufferBaseId, third.frameBufferBaseId);
        assertEquals(0, last.frameBufferBaseId);
        assertEquals(8, third.getOutputWidth());

        group.removeFilter(third);
        // Removing null leaves the list unchanged.
        group.removeFilter(null);
        assertEquals(Arrays.asList(first, second, last), group.getMergedFilters());
        group.destroy();
        assertFalse(first.mIsInitialized);
        assertFalse(second.mIsInitialized);
        // Third was removed before destroy, so it keeps its initialized flag while the others are
        // cleared.
        assertTrue(third.mIsInitialized);
    }
}
