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
import com.miritix.camera.android.artfilter.gpu.ArtFilterChain;
import com.miritix.camera.android.artfilter.layered.SwitchableArtFilter;
import com.miritix.camera.android.artfilter.layered2.WatercolorArtFilter;
import com.miritix.camera.android.artfilter.multistage.SketchArtFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNotNull;

/**
 * ArtFilterFactory and CompressedArtFilter join the build with FilterThumbAdapter, whose names
 * they read (it waits for the home screen); until then the pom leaves this test out of the
 * test build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlesRecorder.class)
public class CompressedArtFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Class<?> type(String name) {
        try {
            return Class.forName("com.miritix.camera.android.artfilter." + name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private ArtFilter compressed(int index, boolean scaleDown) throws Exception {
        return (ArtFilter) type("postprocess.CompressedArtFilter")
                .getConstructor(Context.class, int.class, boolean.class).newInstance(context, index, scaleDown);
    }

    @Before
    public void builtWithTheThumbnailStrip() {
        assumeNotNull(type("postprocess.CompressedArtFilter"));
    }

    @Test
    public void factoryBuildsTheEffectOfEachName() throws Exception {
        String[] names = (String[]) type("thumb.FilterThumbAdapter").getField("filterNames").get(null);
        Method create = type("factory.ArtFilterFactory").getMethod("createFilter", Context.class, int.class);
        List<Class<?>> expected = Arrays.<Class<?>>asList(WaveArtFilter.class, CartoonArtFilter.class,
                WatercolorArtFilter.class, ShadeChainFilter.class, OverlayChainFilter.class, Paint2ArtFilter.class,
                ArtFilterChain.class, SwitchableArtFilter.class, SwitchableArtFilter.class, CompositeArtFilter.class,
                RetroArtFilter.class, GrainArtFilter.class, SwitchableArtFilter.class, SketchArtFilter.class,
                com.miritix.camera.android.artfilter.compositing.CompositeArtFilter.class);
        assertEquals(expected.size(), names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], expected.get(i), create.invoke(null, context, i).getClass());
        }

        // A name with no case gives null; an index outside the strip throws.
        String first = names[0];
        names[0] = "Unknown";
        try {
            assertNull(create.invoke(null, context, 0));
        } finally {
            names[0] = first;
        }
        try {
            create.invoke(null, context, names.length);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
        }
    }

    @Test
    public void largeFramesRunScaledDownAndSmallOnesAtFullSize() throws Exception {
        float budget = (Float) type("postprocess.CompressedArtFilter").getField("pixelBudget").get(null);
        ArtFilter filter = compressed(0, true);
        GPUImageFilter effect = ReflectionHelpers.getField(filter, "artFilter");
        filter.onOutputSizeChanged(4000, 3000);
        int width = effect.getOutputWidth();
        int height = effect.getOutputHeight();
        assertTrue(width * height <= budget && width * height > budget * 0.98f);
        assertEquals(4 / 3f, width / (float) height, 0.01f);
        assertEquals(4000, filter.getOutputWidth());

        int side = (int) Math.sqrt(budget / 2);
        filter.onOutputSizeChanged(side, side);
        assertEquals(side, effect.getOutputWidth());

        ArtFilter unscaled = compressed(0, false);
        unscaled.onOutputSizeChanged(4000, 3000);
        assertEquals(4000, ((GPUImageFilter) ReflectionHelpers.getField(unscaled, "artFilter")).getOutputWidth());
    }

    @Test
    public void eachEffectsLastPassDrawsIntoTheWrappersFramebuffer() throws Exception {
        for (int i = 0; i < 15; i++) {
            ArtFilter filter = compressed(i, true);
            ArtFilterTest.draw(filter, 640, 480);
            int output = ((int[]) ReflectionHelpers.getField(filter, "outputFramebuffer"))[0];
            List<Integer> draws = GlesRecorder.draws;
            // The effect's last pass, then the wrapper's own draw back at full size.
            assertEquals("effect " + i, output, (int) draws.get(draws.size() - 2));
            assertEquals(0, GlesRecorder.lastDraw());
        }
    }
}
