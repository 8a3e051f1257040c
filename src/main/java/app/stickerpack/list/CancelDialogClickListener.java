/*
 * Dialog button handler that cancels its dialog, which dismisses it and fires any cancel listener
 * the dialog has.
 */
package app.stickerpack.list;

import android.content.DialogInterface;

import com.minovan.whatsp.personal.sticker.maker.app2.StickerPackListActivity2;

public class CancelDialogClickListener implements DialogInterface.OnClickListener {
    public CancelDialogClickListener(StickerPackListActivity2 activity) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
