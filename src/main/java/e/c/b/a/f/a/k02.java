package e.c.b.a.f.a;

import android.net.Uri;

import com.minovan.whatsp.personal.sticker.maker.app2.StickerContentProvider;

/**
 * The content uri of a sticker pack's file, as the app's sticker provider serves it.
 */
public class k02 {

    public static Uri a(String identifier, String fileName) {
        return new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY)
                .appendPath(StickerContentProvider.STICKERS_ASSET).appendPath(identifier)
                .appendPath(fileName).build();
    }
}
