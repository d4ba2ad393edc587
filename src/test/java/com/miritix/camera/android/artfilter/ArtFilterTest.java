/*
 * Checks GPU filter chains without a real GL context by shadowing GLES with GlesRecorder, whose
 * draws list holds one framebuffer id per draw. draw runs a filter's init sequence, resets the
 * recorder, then draws one full-screen quad from texture 1. One test checks that all 15 strip
 * effects send their last pass to the framebuffer they are given, with and without GL extensions.
 * Another traces a nested chain through its own framebuffers into the bound one. A third checks
 * that the factory picks its chain from the static isSupportGLExtensions flag, which every test
 * shares.
 */
package com.miritix.camera.android.artfilter;

import android.content.Context;

import com.miritix.camera.android.artfilter.blend.WaveArtFilter;
import com.miritix.camera.android.artfilter.composite.CompositeArtFilter;
import com.miritix.camera.android.artfilter.dualstage.Paint2ArtFilter;
import com.miritix.camera.android.artfilter.effect.cartoon.CartoonArtFilter;
import com.miritix.camera.android.artfilter.effect.retro.RetroArtFilter;
import com.miritix.camera.android.artfilter.effects.grain.GrainArtFilter;
import com.miritix.camera.android.artfilter.effects.overlay.OverlayChainFilter;
import com.miritix.camera.android.artfilter.effects.shade.ShadeChainFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.artfilter.gpu.ArtFilterChain;
import com.miritix.camera.android.artfilter.layered.SwitchableArtFilter;
import com.miritix.camera.android.artfilter.layered2.WatercolorArtFilter;
import com.miritix.camera.android.artfilter.multistage.SketchArtFilter;
import com.miritix.camera.android.artfilter.postprocess.ContrastChainFilter;
import com.miritix.camera.android.artfilter.postprocess.GaussianChainFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlesRecorder.class)
public class ArtFilterTest {

    /**
     * Framebuffer id given to each effect; the final recorded draw must equal exactly this value.
     */
    private static final int TARGET = 4242;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Resets the recorder's draws and bound framebuffer before each test.
        GlesRecorder.reset();
    }

    @After
    public void noExtensions() {
        // The flag is static and outlives the test, so it is switched back off for the tests that
        // follow.
        GPUImageFilter.isSupportGLExtensions = false;
    }

    /**
     * Every effect of the thumbnail strip, in its order, built as the factory builds it.
     */
    private Map<String, ArtFilter> effects() {
        // Insertion order follows the strip, and each call builds new filters, so each extension
        // pass starts fresh.
        Map<String, ArtFilter> effects = new LinkedHashMap<>();
        effects.put("Wave", new WaveArtFilter(context));
        effects.put("Cartoon", new CartoonArtFilter(context));
        effects.put("Watercolor", new WatercolorArtFilter(context));
        effects.put("Oil", new ShadeChainFilter(context));
        effects.put("Paint 1", new OverlayChainFilter(context));
        effects.put("Paint 2", new Paint2ArtFilter(context));
        effects.put("Coal", new ArtFilterChain(context));
        effects.put("POP 1", new SwitchableArtFilter(context, 7));
        effects.put("POP 2", new SwitchableArtFilter(context, 8));
        effects.put("Comics", new CompositeArtFilter(context));
        effects.put("Retro", new RetroArtFilter(context));
        effects.put("Grain", new GrainArtFilter(context));
        effects.put("Gold", new SwitchableArtFilter(context, 12));
        effects.put("Sketch", new SketchArtFilter(context));
        effects.put("Scribble", new com.miritix.camera.android.artfilter.compositing.CompositeArtFilter(context));
        return effects;
    }

    private static FloatBuffer buffer(float... values) {
        // Each float takes 4 bytes, and native byte order suits GL. position(0) rewinds after put
        // so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    static void draw(GPUImageFilter filter, int width, int height) {
        filter.onInit();
        filter.onInitialized();
        filter.onOutputSizeChanged(width, height);
        // Resetting after setup means only draws made by onDraw are counted.
        GlesRecorder.reset();
        // Corners (-1,-1), (1,-1), (-1,1), (1,1) cover the whole viewport as a strip, with texture
        // corners 0 to 1 in the same order.
        filter.onDraw(1, buffer(-1, -1, 1, -1, -1, 1, 1, 1), buffer(0, 0, 1, 0, 0, 1, 1, 1));
    }

    @Test
    public void everyEffectDrawsItsLastPassIntoTheFramebufferItIsGiven() {
        for (boolean extensions : new boolean[] {false, true}) {
            GPUImageFilter.isSupportGLExtensions = extensions;
            for (Map.Entry<String, ArtFilter> effect : effects().entrySet()) {
                effect.getValue().setLastOutputFramebufferId(TARGET);
                draw(effect.getValue(), 64, 48);
                String name = effect.getKey() + (extensions ? " (GL extensions)" : "");
                // More than two draws shows each effect runs several passes, not a single stage.
                assertTrue(name, GlesRecorder.draws.size() > 2);
                assertEquals(name, TARGET, GlesRecorder.lastDraw());
            }
        }
    }

    @Test
    public void chainDrawsItsStagesThroughItsOwnFramebuffersIntoTheBoundOne() {
        // Three stages give three draws. The nested chain's first stage draws into its own
        // framebuffer, its second into the outer chain's framebuffer, and the outer chain's last
        // stage into the bound framebuffer.
        ArtFilter chain = new ArtFilter();
        ArtFilter nested = new ArtFilter();
        nested.addFilter(new GPUImageFilter());
        nested.addFilter(new GPUImageFilter());
        chain.addFilter(nested);
        chain.addFilter(new GPUImageFilter());
        chain.onInit();
        chain.onInitialized();
        chain.onOutputSizeChanged(64, 48);
        // Set after setup, so the chain draws its final stage into whatever is bound when onDraw
        // runs.
        GlesRecorder.bound = 77;
        chain.onDraw(1, buffer(-1, -1, 1, -1, -1, 1, 1, 1), buffer(0, 0, 1, 0, 0, 1, 1, 1));

        // The nested chain's last stage lands in the outer chain's framebuffer, the outer one's in 77.
        assertEquals(3, GlesRecorder.draws.size());
        int nestedOwn = GlesRecorder.draws.get(0);
        int outerOwn = GlesRecorder.draws.get(1);
        // Both intermediate framebuffers are real ids and distinct, so no stage reads from the
        // buffer it writes to.
        assertTrue(nestedOwn > 0 && outerOwn > 0);
        assertNotEquals(nestedOwn, outerOwn);
        assertEquals(77, GlesRecorder.lastDraw());
    }

    @Test
    public void smoothingChainFollowsGlExtensionSupport() {
        GPUImageFilter.isSupportGLExtensions = true;
        // The flag is read when the filter is created: GaussianChainFilter with extensions,
        // ContrastChainFilter without.
        assertTrue(SupportAwareFilterFactory.createFilter(context, 2f) instanceof GaussianChainFilter);
        GPUImageFilter.isSupportGLExtensions = false;
        assertTrue(SupportAwareFilterFactory.createFilter(context, 2f) instanceof ContrastChainFilter);
    }
}
