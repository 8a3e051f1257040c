/*
 * Dialog button handler that asks the system to open a fixed web address in whatever app handles
 * ACTION_VIEW. If no app can, it shows a short toast instead of letting the exception escape.
 */
package app.stickerpack.list;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.minovan.whatsp.personal.sticker.maker.app2.StickerPackListActivity2;

public class OpenWebsiteClickListener implements DialogInterface.OnClickListener {
    public final StickerPackListActivity2 activity;

    public OpenWebsiteClickListener(StickerPackListActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://website.example/")));
        }catch (ActivityNotFoundException anfe){
            Toast.makeText(activity, "Couldn't launch the market", Toast.LENGTH_SHORT).show();
        }
    }

}
