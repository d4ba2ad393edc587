/*
 * A mutable holder for one album's bucket id, display name, cover path, item count and selection
 * flag. PhotoSourceLoader fills the first four while it walks the media store.
 */
package com.miritix.camera.android.gallery.model;

/**
 * One folder (bucket) of the media store as the gallery's album list shows it.
 */
public class AlbumBean {

    private String bucketId;
    private String name;
    /**
     * The DATA path of the bucket's first row in newest-first order, so its newest item.
     */
    private String coverPath;
    /**
     * Starts at 0 and goes up by one for each media-store row of the bucket, so it counts photos,
     * and videos too unless imagesOnly.
     */
    private int count;
    private boolean selected;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
