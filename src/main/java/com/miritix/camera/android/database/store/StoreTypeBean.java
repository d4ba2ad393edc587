package com.miritix.camera.android.database.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A store category, the "type" object of a feed item. Two beans with the same id are the same
 * category, so it can key the grouped feed.
 */
public class StoreTypeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The server's category id. 0 stands for the local list and -10 for the downloaded list.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("preview")
    private String preview;
    @SerializedName("sort")
    private int sort;

    public StoreTypeBean() {
    }

    /**
     * A list of the app's own, such as the camera's local (0) and downloaded (-10) sticker lists.
     */
    public StoreTypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getType() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StoreTypeBean && ((StoreTypeBean) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
