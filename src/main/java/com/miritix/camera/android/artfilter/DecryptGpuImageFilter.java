package com.miritix.camera.android.artfilter;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;

/**
 * A filter whose fragment shader is stored as an encrypted asset. The assets and the key to them
 * are not part of this code and no decoder is kept here, so while the asset cannot be decrypted
 * the pass draws its input unchanged.
 */
public class DecryptGpuImageFilter extends GPUImageFilter {

    /**
     * The asset as stored (encrypted), or null when it is missing.
     */
    protected final String encryptedShader;

    public DecryptGpuImageFilter(String assetPath) {
        super();
        encryptedShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), assetPath);
    }
}
