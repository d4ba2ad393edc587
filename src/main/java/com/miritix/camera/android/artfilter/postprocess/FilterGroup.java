package com.miritix.camera.android.artfilter.postprocess;

import com.miritix.camera.android.artfilter.ArtFilter;

/**
 * A smoothing chain (see SupportAwareFilterFactory): its stages run in order and the last one
 * draws into the framebuffer the caller gives it through setLastOutputFramebufferId.
 */
public class FilterGroup extends ArtFilter {

    /**
     * True for a chain built on the GL-extension (float texture) passes.
     */
    protected boolean isExtension;

    public FilterGroup() {
        super();
    }

    @Override
    protected boolean isExtensionFramebuffer() {
        return isExtension && isSupportGLExtensions;
    }
}
