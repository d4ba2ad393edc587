package com.miritix.camera.faceunity.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates, file names and folders of the camera's saved files.
 */
public class FaceUnityConfig {

    /**
     * The time for a file name, like 20240131_235959123.
     */
    public static String getTimeString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    public static String getTimeStamp() {
        return getTimeString();
    }

    public static String getFileNameTag() {
        return getTimeString();
    }

    /**
     * Today, like 2024-01-31.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentValue() {
        return getCurrentDate();
    }

    /**
     * Makes the folder and its parents when missing.
     */
    public static void prepareDir(String dir) throws IOException {
        File file = new File(dir);
        if (!file.isDirectory() && !file.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
    }

    public static void makeDirs(String dir) throws IOException {
        prepareDir(dir);
    }

    /**
     * Saves the bitmap in the folder, as a PNG (keeping its alpha) when the name ends in .png and
     * as a JPEG otherwise; the file's path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            prepareDir(dir);
            out = new FileOutputStream(file);
            Bitmap.CompressFormat format = fileName.endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!bitmap.compress(format, 95, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
