package com.miritix.camera.android.database.entity;

import android.text.TextUtils;

import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.store.ResourceStore;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One store resource (filter, sticker or AR sticker) as the feed describes it, plus its state on
 * this device. The package name is the resource's identity, also called its service code or guid.
 */
public class Flow implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("preview")
    private String preview;
    @SerializedName("isbanner")
    private int isBanner;
    @SerializedName("banner")
    private String banner;
    @SerializedName("icon")
    private String icon;
    @SerializedName("file")
    private String file;
    /** In bytes. */
    @SerializedName("size")
    private long size;
    @SerializedName("type")
    private List<StoreTypeBean> types;
    /** StickerType code: 0 filter, 1 sticker, 2 AR sticker. */
    @SerializedName("flow_type")
    private int flowType;
    @SerializedName("lock")
    private int lock;
    @SerializedName("subscribe")
    private int subscribe;
    @SerializedName("package")
    private String packageName;

    private boolean downloaded;
    private boolean favorite;
    private String localPath;
    private StickerInfo stickerInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getServiceCode() {
        return packageName;
    }

    public String getGuid() {
        return packageName;
    }

    public String getPreviewUrl() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getBannerUrl() {
        return banner;
    }

    /**
     * The icon, or the preview when the feed gives no icon.
     */
    public String getIconUrl() {
        return TextUtils.isEmpty(icon) ? preview : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownloadUrl() {
        return file;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.file = downloadUrl;
    }

    /**
     * The size in kB.
     */
    public long getSize() {
        return size / 1024;
    }

    public List<StoreTypeBean> getTypes() {
        return types;
    }

    public int getFlowType() {
        return flowType;
    }

    public void setType(StickerType type) {
        this.flowType = type.getCode();
    }

    public boolean isBanner() {
        return isBanner == 1;
    }

    /**
     * Only for subscribers.
     */
    public boolean isVip() {
        return subscribe == 1;
    }

    /**
     * Locked until bought or subscribed.
     */
    public boolean isPaid() {
        return lock == 1;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Installed means downloaded and unpacked: the resource is ready to use.
     */
    public boolean isInstalled() {
        return downloaded;
    }

    /**
     * The download is on the device but not unpacked yet.
     */
    public boolean isArInstallable() {
        return !downloaded && ResourceStore.getDownloadFile(packageName).exists();
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setStickerInfo(StickerInfo stickerInfo) {
        this.stickerInfo = stickerInfo;
    }

    /**
     * Two flows are the same resource when id and package name match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Flow)) {
            return false;
        }
        Flow flow = (Flow) o;
        return id == flow.id && TextUtils.equals(packageName, flow.packageName);
    }

    @Override
    public int hashCode() {
        return 31 * id + (packageName == null ? 0 : packageName.hashCode());
    }
}
