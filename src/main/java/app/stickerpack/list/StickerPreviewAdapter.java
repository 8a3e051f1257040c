/*
 * Shows a pack's stickers as square images in a RecyclerView. Each holder gets its
 * imageSize-by-imageSize size and even padding once at creation, and binding only swaps the image:
 * first the placeholder, then the sticker file's URI. maxItems caps the row count when it is above
 * 0.
 */
package app.stickerpack.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.app2.StickerFileUri;

public class StickerPreviewAdapter extends RecyclerView.Adapter {

  public StickerPack stickerPack;
  public final int imageSize;
  public int padding;
  public final LayoutInflater inflater;
  public int maxItems;
  public final int placeholderResId;

  public StickerPreviewAdapter(
      LayoutInflater layoutInflater,
      int placeholderResourceId,
      int imageSize,
      int padding,
      StickerPack stickerPack) {
    this.imageSize = imageSize;
    this.padding = padding;
    // 0 means no cap: getItemCount() returns every sticker.
    this.maxItems = 0;
    this.inflater = layoutInflater;
    this.placeholderResId = placeholderResourceId;
    this.stickerPack = stickerPack;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = inflater.inflate(R.layout.sticker_image2, parent, false);
    StickerPreviewViewHolder stickerPreviewViewHolder = new StickerPreviewViewHolder(view);
    // Sizing is done once per holder here rather than at each bind, since every cell has the same
    // size.
    ViewGroup.LayoutParams layoutParams = stickerPreviewViewHolder.imageView.getLayoutParams();
    layoutParams.width = imageSize;
    layoutParams.height = imageSize;
    stickerPreviewViewHolder.imageView.setLayoutParams(layoutParams);
    stickerPreviewViewHolder.imageView.setPadding(padding, padding, padding, padding);

    return stickerPreviewViewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    StickerPreviewViewHolder holder = (StickerPreviewViewHolder) viewHolder;
    holder.imageView.setImageResource(placeholderResId);
    // getItemCount keeps position below stickers.size(), so this get stays in range.
    holder.imageView.setImageURI(StickerFileUri.of(stickerPack.identifier, stickerPack.stickers.get(position).imageFileName));
  }

  @Override
  public int getItemCount() {
    int size = stickerPack.stickers.size();
    if (maxItems > 0) {
      // With 30 stickers and maxItems 9, this returns 9; with 5 stickers, it returns 5.
      return Math.min(size, maxItems);
    } else {
      return size;
    }
  }
}
