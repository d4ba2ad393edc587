package com.miritix.camera.android.shoot.config;

import com.miritix.camera.android.config.AppPaths;

import java.io.File;

/**
 * The camera's folders: saved photos and videos go to the app's photo folder, the clips of a
 * video being recorded to a working folder that is emptied when the video is reset.
 */
public class CameraPaths {

    /** Saved photos and joined videos, ending with a separator. */
    public static final String SAVE_DIR = AppPaths.photoDir + File.separator;

    /** The recorded clips (and live clips), ending with a separator. */
    public static final String VIDEO_DIR = AppPaths.ROOT_DIR + "clips" + File.separator;
}
