package com.miritix.camera.android.database.entity;

import java.io.Serializable;

/**
 * One installed store resource, a row of ResourceDatabase. localPath is the folder the resource's
 * zip was unpacked into; icon and preview are files in it when the zip brings them, else the
 * feed's image addresses.
 */
public class StickerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String packageName;
    /** StickerType code of the resource. */
    private int type;
    private String name;
    private String icon;
    private String preview;
    private String downloadUrl;
    private String localPath;
    private boolean downloaded;

    public StickerInfo(int id, String packageName, int type, String name, String icon, String preview,
                       String downloadUrl, String localPath, boolean downloaded) {
        this.id = id;
        this.packageName = packageName;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.preview = preview;
        this.downloadUrl = downloadUrl;
        this.localPath = localPath;
        this.downloaded = downloaded;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPreview() {
        return preview;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
