package com.miritix.camera.android.artfilter;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;

import java.io.IOException;
import java.util.Arrays;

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
        encryptedShader = hasAsset(assetPath)
                ? ShaderUtils.readAssetFile(CameraApp.getApplication(), assetPath) : null;
    }

    private static boolean hasAsset(String assetPath) {
        int slash = assetPath.lastIndexOf('/');
        try {
            String[] names = CameraApp.getApplication().getAssets().list(assetPath.substring(0, slash));
            return names != null && Arrays.asList(names).contains(assetPath.substring(slash + 1));
        } catch (IOException e) {
            return false;
        }
    }
}
