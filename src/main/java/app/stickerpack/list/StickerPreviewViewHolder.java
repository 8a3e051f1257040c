/*
 * Holds the single image view of a sticker preview cell, found once at creation so that
 * StickerPreviewAdapter's binding skips the lookup.
 */
package app.stickerpack.list;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovan.whatsp.personal.sticker.maker.R;

public class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public StickerPreviewViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.sticker_preview);
    }
}
