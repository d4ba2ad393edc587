/*
 * Defines fixed landmark coordinates for the bundled face-swap presets and builds the list of
 * items the picker shows. Each main points array holds seven x,y pairs, which is 14 floats.
 * getItems builds a new list on every call, in a fixed display order. A preset's place in that
 * list is the position the adapter reports when it is selected.
 */
package com.miritix.camera.android.faceSwap.data;

import com.miritix.camera.android.R;
import com.miritix.camera.android.faceSwap.model.FaceSwapItem;

import java.util.ArrayList;

public class FaceSwapPresets {

    public static final float robesPoints[] = {346, 560, 449, 718, 541, 558, 431, 461, 443, 614, 393, 561, 489, 556};
    public static final float candidPoints[] = {637, 674, 727, 833, 813, 671, 715, 604, 725, 727, 682, 676, 768, 673};
    public static final float sweetPoints[] = {379, 530, 492, 746, 639, 553, 523, 431, 494, 611, 443, 539, 565, 546};
    public static final float idealPoints[] = {314, 353, 472, 574, 597, 316, 440, 212, 455, 420, 386, 345, 518, 335};
    public static final float rosyPoints[] = {228, 266, 337, 455, 449, 270, 341, 162, 335, 331, 288, 268, 396, 267};
    public static final float uniquePoints[] = {488, 317, 606, 517, 727, 320, 618, 205, 600, 395, 538, 330, 664, 327};
    public static final float hanbokPoints[] = {385, 312, 456, 445, 537, 312, 465, 259, 455, 356, 422, 312, 490, 311};
    public static final float kimonoPoints[] = {432, 338, 480, 405, 523, 335, 472, 293, 477, 361, 454, 337, 498, 334};
    /**
     * Two x,y pairs. Only the Sweet preset receives them, as its secondary landmarks.
     */
    public static final float sweetExtraPoints[] = {330, 322, 688, 600};

    public FaceSwapPresets() {
    }

    /**
     * Arguments are in the order thumbnail, face, decor, name, landmarks, secondary landmarks. A
     * decor of -1 means no decor drawable, and only Sweet has a decor and secondary points. The
     * list is new on each call, but the point arrays are shared static arrays, so changing their
     * contents affects every list.
     */
    public static ArrayList<FaceSwapItem> getItems() {
        ArrayList<FaceSwapItem> result = new ArrayList();
        result.add(new FaceSwapItem(R.drawable.m3, R.drawable.om, -1, "Unique", uniquePoints, null));
        result.add(new FaceSwapItem(R.drawable.lw, R.drawable.of, -1, "Candid", candidPoints, null));
        result.add(new FaceSwapItem(R.drawable.m1, R.drawable.ok, -1, "Rosy", rosyPoints, null));
        result.add(new FaceSwapItem(R.drawable.lz, R.drawable.oi, -1, "Kimono", kimonoPoints, null));
        result.add(new FaceSwapItem(R.drawable.ly, R.drawable.oh, -1, "Ideal", idealPoints, null));
        result.add(new FaceSwapItem(R.drawable.m2, R.drawable.ol, R.drawable.on, "Sweet", sweetPoints, sweetExtraPoints));
        result.add(new FaceSwapItem(R.drawable.m0, R.drawable.oj, -1, "Robes", robesPoints, null));
        result.add(new FaceSwapItem(R.drawable.lx, R.drawable.og, -1, "Hanbok", hanbokPoints, null));
        return result;
    }

}
