package com.miritix.camera.android;

/**
 * Attribute sets of the app's custom views (res/values/attrs.xml), each in the index order its
 * view reads from the TypedArray.
 */
public class AttrResources {

    public static class ProgressCircleStyleable {

        /** 0 progress, 1 max, 2 progressColor, 3 backgroundColor, 4 strokeWidth */
        public static final int[] ProgressCircleView = {
                R.attr.progress, R.attr.max, R.attr.progressColor, R.attr.backgroundColor, R.attr.strokeWidth
        };

        /** 0 checked, 1 checkedColor */
        public static final int[] CheckableImageView = {
                R.attr.checked, R.attr.checkedColor
        };

        /** 0 radius */
        public static final int[] RoundRectImageView = {
                R.attr.radius
        };
    }
}
