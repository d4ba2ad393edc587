package com.miritix.camera.android.edit.beauty.hair.resource;

import com.miritix.camera.android.edit.beauty.hair.HairEditFragment;
import com.miritix.hairseg.HairSegmenter;

import java.io.File;

/**
 * Prepares the hair-segmentation model folder (HairEditFragment.autoHairDir) once storage is
 * granted, and loads the model from it off the main thread. Safe to call again.
 */
public class HairResourceManager {

    private static volatile boolean started;

    public static synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(HairEditFragment.autoHairDir);
                if (dir.isDirectory() || dir.mkdirs()) {
                    HairSegmenter.loadModel(dir.getAbsolutePath());
                }
            }
        }, "HairResource").start();
    }
}
