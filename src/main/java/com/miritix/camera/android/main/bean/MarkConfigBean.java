package com.miritix.camera.android.main.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The app's remote config: {"code":200,"data":{"app_icon":{"country":[...]},
 * "interval_count":n,"total_count":n,"refresh":bool,"second_confirm":bool,"art_filter_from_album":bool}}.
 */
public class MarkConfigBean {
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** The countries where the rating prompt shows. */
        @SerializedName("app_icon")
        private AppIconBean appIcon;
        /** Launches to skip between two subscribe popups. */
        @SerializedName("interval_count")
        private int intervalCount;
        /** How many times the subscribe popup may show. */
        @SerializedName("total_count")
        private int totalCount;
        /** The home page checks the rating prompt again. */
        @SerializedName("refresh")
        private boolean refresh;
        /** Closing the subscribe screen offers the retention dialog. */
        @SerializedName("second_confirm")
        private boolean secondConfirm;
        /** The art filter starts from the album instead of the camera. */
        @SerializedName("art_filter_from_album")
        private boolean artFilterFromAlbum;

        public AppIconBean getAppIcon() {
            return appIcon;
        }

        public int getIntervalCount() {
            return intervalCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public boolean isRefresh() {
            return refresh;
        }

        public boolean isSecondConfirm() {
            return secondConfirm;
        }

        public boolean isArtFilterFromAlbum() {
            return artFilterFromAlbum;
        }

        public static class AppIconBean {
            /** Upper-case ISO country codes. */
            @SerializedName("country")
            private List<String> country;

            public List<String> getCountry() {
                return country;
            }
        }
    }
}
