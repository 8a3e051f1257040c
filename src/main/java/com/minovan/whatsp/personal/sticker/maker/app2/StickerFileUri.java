package com.minovan.whatsp.personal.sticker.maker.app2;

import android.net.Uri;

/**
 * The content uri of a sticker pack's file, as the app's sticker provider serves it.
 */
public class StickerFileUri {

    public static Uri of(String identifier, String fileName) {
        return new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY)
                .appendPath(StickerContentProvider.STICKERS_ASSET).appendPath(identifier)
                .appendPath(fileName).build();
    }
}
