package com.miritix.camera.android.edit.type;

/**
 * The three kinds of store resource. The code is the feed's "flow_type" (0 filter, 1 sticker,
 * 2 AR sticker) and the int the panels and screens pass around; -1 stands for none.
 */
public enum StickerType {
    FILTER(0),
    NORMAL_STICKER(1),
    AR_STICKER(2);

    private final int code;

    StickerType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
