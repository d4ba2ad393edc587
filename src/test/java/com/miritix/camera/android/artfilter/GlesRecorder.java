/*
 * Shadows GLES20 for Robolectric: glBindFramebuffer stores the framebuffer in bound, glGetIntegerv
 * returns it for GL_FRAMEBUFFER_BINDING, and each glDrawArrays appends it to draws. A test can
 * then see which framebuffer every draw went to. Texture names are tracked from glGenTextures
 * until glDeleteTextures. All state is static and shared across tests, and reset clears bound and
 * draws but leaves textures.
 */
package com.miritix.camera.android.artfilter;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Robolectric's GL stand-in, also noting the framebuffer each draw call went to and the textures alive.
 */
@Implements(GLES20.class)
public class GlesRecorder extends ShadowGLES20 {

    /**
     * The last framebuffer bound; 0, GL's default binding, at start and after reset.
     */
    static int bound;
    static final List<Integer> draws = new ArrayList<>();
    /** Texture names made and not deleted yet. */
    public static final Set<Integer> textures = Collections.synchronizedSet(new HashSet<Integer>());

    static void reset() {
        bound = 0;
        draws.clear();
    }

    static int lastDraw() {
        // Throws an IndexOutOfBoundsException when nothing has been drawn since reset.
        return draws.get(draws.size() - 1);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        bound = framebuffer;
    }

    @Implementation
    protected static void glGetIntegerv(int name, int[] params, int offset) {
        if (name == GLES20.GL_FRAMEBUFFER_BINDING) {
            // Other queries leave params as they were.
            params[offset] = bound;
        }
    }

    @Implementation
    protected static void glGenTextures(int n, int[] names, int offset) {
        // The parent shadow fills in the names first; only then are they recorded.
        ShadowGLES20.glGenTextures(n, names, offset);
        for (int i = 0; i < n; i++) {
            textures.add(names[offset + i]);
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) {
            // Removing a name that was never recorded does nothing.
            textures.remove(names[offset + i]);
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // Only the framebuffer bound at call time is logged; mode, first and count are dropped.
        draws.add(bound);
    }
}
