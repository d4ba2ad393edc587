package com.miritix.camera.android.artfilter.postprocess;

import com.miritix.camera.android.artfilter.ArtFilter;

/**
 * A smoothing chain (see SupportAwareFilterFactory): its stages run in order and the last one
 * draws into the target framebuffer the caller gives it.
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

    public void setTargetFramebufferId(int framebufferId) {
        setLastOutputFramebufferId(framebufferId);
    }

    public void setTargetFramebuffer(int framebufferId) {
        setLastOutputFramebufferId(framebufferId);
    }

    public void setFramebufferId(int framebufferId) {
        setLastOutputFramebufferId(framebufferId);
    }
}
