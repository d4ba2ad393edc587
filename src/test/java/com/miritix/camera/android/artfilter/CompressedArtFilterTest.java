/*
 * Checks that ArtFilterFactory builds the right effect class for each position in
 * FilterThumbAdapter.filterNames, and that CompressedArtFilter shrinks its inner effect only when
 * scaling is on and the frame is over CompressedArtFilter.pixelBudget. The inner effect sits in
 * the private artFilter field, so the tests read it by reflection to see the size it is really
 * given. The last test draws all 15 effects through the wrapper. It then reads GlesRecorder.draws,
 * the framebuffer each glDrawArrays went to, to find where the effect's last pass landed.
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
import com.miritix.camera.android.artfilter.factory.ArtFilterFactory;
import com.miritix.camera.android.artfilter.gpu.ArtFilterChain;
import com.miritix.camera.android.artfilter.layered.SwitchableArtFilter;
import com.miritix.camera.android.artfilter.layered2.WatercolorArtFilter;
import com.miritix.camera.android.artfilter.multistage.SketchArtFilter;
import com.miritix.camera.android.artfilter.postprocess.CompressedArtFilter;
import com.miritix.camera.android.artfilter.thumb.FilterThumbAdapter;
import com.miritix.camera.android.filter.core.GPUImageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** ArtFilterFactory and CompressedArtFilter, which read FilterThumbAdapter's names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlesRecorder.class)
public class CompressedArtFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void factoryBuildsTheEffectOfEachName() {
        String[] names = FilterThumbAdapter.filterNames;
        // One expected class per name, in the strip's order; three positions share
        // SwitchableArtFilter, and the last entry is the CompositeArtFilter from the compositing
        // package, not the composite one imported above.
        List<Class<?>> expected = Arrays.<Class<?>>asList(WaveArtFilter.class, CartoonArtFilter.class,
                WatercolorArtFilter.class, ShadeChainFilter.class, OverlayChainFilter.class, Paint2ArtFilter.class,
                ArtFilterChain.class, SwitchableArtFilter.class, SwitchableArtFilter.class, CompositeArtFilter.class,
                RetroArtFilter.class, GrainArtFilter.class, SwitchableArtFilter.class, SketchArtFilter.class,
                com.miritix.camera.android.artfilter.compositing.CompositeArtFilter.class);
        // Checking the count first makes an added or removed name fail here, rather than as a
        // wrong class or an index error in the loop.
        assertEquals(expected.size(), names.length);
        for (int i = 0; i < names.length; i++) {
            // The factory takes an index and looks the name up itself, as the edit of names[0]
            // below shows; the name is the failure message, so a mismatch says which entry went
            // wrong.
            assertEquals(names[i], expected.get(i), ArtFilterFactory.createFilter(context, i).getClass());
        }

        // A name with no case gives null; an index outside the strip throws.
        String first = names[0];
        // filterNames is a static array that the factory reads, so this edit is visible to it and
        // must be undone.
        names[0] = "Unknown";
        try {
            assertNull(ArtFilterFactory.createFilter(context, 0));
        } finally {
            // Restored even when the assertion fails, so later tests in the same JVM still see the
            // real first name.
            names[0] = first;
        }
        // names.length is one past the last valid index, and the factory indexes the array
        // directly, so it throws rather than returning null.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ArtFilterFactory.createFilter(context, names.length));
    }

    @Test
    public void largeFramesRunScaledDownAndSmallOnesAtFullSize() {
        float budget = CompressedArtFilter.pixelBudget;
        ArtFilter filter = new CompressedArtFilter(context, 0, true);
        // The wrapper reports the frame size, while this inner effect holds the size it actually
        // renders at.
        GPUImageFilter effect = ReflectionHelpers.getField(filter, "artFilter");
        filter.onOutputSizeChanged(4000, 3000);
        int width = effect.getOutputWidth();
        int height = effect.getOutputHeight();
        // A 4000x3000 frame is 12000000 pixels; keeping 4:3 and filling at least 98% of the budget
        // means each side is scaled by about sqrt(budget / 12000000).
        assertTrue(width * height <= budget && width * height > budget * 0.98f);
        assertEquals(4 / 3f, width / (float) height, 0.01f);
        assertEquals(4000, filter.getOutputWidth());

        // A square of half the budget's area is under the budget, so it must reach the effect
        // unchanged; the int cast only lowers the area further.
        int side = (int) Math.sqrt(budget / 2);
        filter.onOutputSizeChanged(side, side);
        assertEquals(side, effect.getOutputWidth());

        // With false as the third argument, the same 12-megapixel frame reaches the effect at its
        // full 4000 width.
        ArtFilter unscaled = new CompressedArtFilter(context, 0, false);
        unscaled.onOutputSizeChanged(4000, 3000);
        assertEquals(4000, ((GPUImageFilter) ReflectionHelpers.getField(unscaled, "artFilter")).getOutputWidth());
    }

    @Test
    public void eachEffectsLastPassDrawsIntoTheWrappersFramebuffer() {
        // 15 is the number of names checked in the first test.
        for (int i = 0; i < 15; i++) {
            ArtFilter filter = new CompressedArtFilter(context, i, true);
            ArtFilterTest.draw(filter, 640, 480);
            // The wrapper's framebuffer name, the one the effect should render into.
            int output = ((int[]) ReflectionHelpers.getField(filter, "outputFramebuffer"))[0];
            List<Integer> draws = GlesRecorder.draws;
            // The effect's last pass, then the wrapper's own draw back at full size.
            assertEquals("effect " + i, output, (int) draws.get(draws.size() - 2));
            // The last draw went to framebuffer 0, GL's default binding, and the one before it to
            // the wrapper's framebuffer; only the last two entries are read, so earlier draws in
            // the list do not matter.
            assertEquals(0, GlesRecorder.lastDraw());
        }
    }
}
