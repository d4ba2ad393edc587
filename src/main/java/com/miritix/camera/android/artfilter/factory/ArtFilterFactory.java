/*
 * Builds an art filter for a thumbnail position. The index is looked up in
 * FilterThumbAdapter.filterNames, and the display name found there picks the class. Every call
 * creates a new instance, so the caller owns it and nothing is cached.
 */
package com.miritix.camera.android.artfilter.factory;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.gpu.ArtFilterChain;
import com.miritix.camera.android.artfilter.layered2.WatercolorArtFilter;
import com.miritix.camera.android.artfilter.blend.WaveArtFilter;
import com.miritix.camera.android.artfilter.effects.overlay.OverlayChainFilter;
import com.miritix.camera.android.artfilter.effects.shade.ShadeChainFilter;
import com.miritix.camera.android.artfilter.effect.cartoon.CartoonArtFilter;
import com.miritix.camera.android.artfilter.effect.retro.RetroArtFilter;
import com.miritix.camera.android.artfilter.multistage.SketchArtFilter;
import com.miritix.camera.android.artfilter.dualstage.Paint2ArtFilter;
import com.miritix.camera.android.artfilter.layered.SwitchableArtFilter;
import com.miritix.camera.android.artfilter.composite.CompositeArtFilter;
import com.miritix.camera.android.artfilter.effects.grain.GrainArtFilter;
import com.miritix.camera.android.artfilter.thumb.FilterThumbAdapter;

public class ArtFilterFactory {

    /**
     * index must be a valid position in filterNames, because an index outside the array throws
     * before any filter is built.
     */
    public static ArtFilter createFilter( Context context, int index) {
        // Stays null when the name matches no case, so callers must handle a null result.
        ArtFilter artFilter = null;
        // A string switch compares with equals, so names must match the adapter entries exactly,
        // including case and spaces such as "Paint 1" or "POP 2".
        switch (FilterThumbAdapter.filterNames[index]) {
            case "Oil" :
                // Cases go by display label, and the chosen class name often differs from it, as
                // with "Oil" giving ShadeChainFilter.
                artFilter = new ShadeChainFilter(context);
                break;
            case "Cartoon":
                artFilter = new CartoonArtFilter(context);
                break;
            case "Wave":
                artFilter = new WaveArtFilter(context);
                break;
            case "Watercolor":
                artFilter = new WatercolorArtFilter(context);
                break;
            case "Paint 1":
                artFilter = new OverlayChainFilter(context);
                break;
            case "Paint 2":
                artFilter = new Paint2ArtFilter(context);
                break;
            case "Comics":
                artFilter = new CompositeArtFilter(context);
                break;
            case "POP 1":
                // "POP 1", "POP 2" and "Gold" all build SwitchableArtFilter and differ only in the
                // index passed on. That class therefore receives the same thumbnail position that
                // was looked up here.
                artFilter = new SwitchableArtFilter(context, index);
                break;
            case "POP 2":
                artFilter = new SwitchableArtFilter(context, index);
                break;
            case "Retro":
                artFilter = new RetroArtFilter(context);
                break;
            case "Grain":
                artFilter = new GrainArtFilter(context);
                break;
            case "Gold":
                artFilter = new SwitchableArtFilter(context, index);
                break;
            case "Coal":
                artFilter = new ArtFilterChain(context);
                break;
            case "Scribble":
                // Scribble has no class of its own: it runs the other, layered CompositeArtFilter.
                artFilter = new com.miritix.camera.android.artfilter.compositing.CompositeArtFilter(context);
                break;
            case "Sketch":
                artFilter = new SketchArtFilter(context);
                break;
        }
        return artFilter;
    }
}
