package com.miritix.camera.android.artfilter;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * A filter whose fragment shader is stored as an encrypted asset. The assets and the key to them
 * are not part of this code and no decoder is kept here, so the pass draws its input unchanged.
 */
public class DecryptGpuImageFilter extends GPUImageFilter {

    public DecryptGpuImageFilter(String assetPath) {
        super();
    }
}
