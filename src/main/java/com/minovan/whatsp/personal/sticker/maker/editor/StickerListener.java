package com.minovan.whatsp.personal.sticker.maker.editor;

/**
 * Told which emoji the user picked.
 */
public interface StickerListener {
    void onStickerSelected(String emoji);
}
