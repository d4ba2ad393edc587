/*
 * Picks a post-processing filter group from GPUImageFilter.isSupportGLExtensions: a
 * GaussianChainFilter using blurSize when the flag is set, otherwise a ContrastChainFilter that
 * does not take blurSize.
 */
package com.miritix.camera.android.artfilter.factory;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.ContrastChainFilter;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GaussianChainFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;

public class SupportAwareFilterFactory {
    public static FilterGroup createFilter(Context context, float blurSize) {
        if (GPUImageFilter.isSupportGLExtensions) {
            return new GaussianChainFilter( context , blurSize);
        } else {
            return new ContrastChainFilter(context);
        }
    }

}
