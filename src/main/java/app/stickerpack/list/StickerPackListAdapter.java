/*
 * Feeds the pack list RecyclerView, placing an ad row after every two packs. Row count, view type
 * and pack index all follow the same every-third-row rule, so getItemCount, getItemViewType and
 * onBindViewHolder must change together. Pack rows get size, title, a tap that opens the details
 * screen with the pack, up to previewCount sticker previews and an add button that calls
 * OnPackAddListener. Ad rows are not bound here; their ListItemViewHolder wires up its own ad
 * callbacks when created.
 */
package app.stickerpack.list;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.app2.StickerFileUri;
import com.minovan.whatsp.personal.sticker.maker.app2.StickerPackDetailsActivity2;

import java.util.List;

public class StickerPackListAdapter extends RecyclerView.Adapter {

    /**
     * View type for pack rows. It must stay different from 1, the ad row type, and because it is
     * static and non-final, a change affects every adapter.
     */
    public static int stickerPackViewType = 0;
    public final OnPackAddListener listener;
    public List<StickerPack> stickerPacks;
    /**
     * Both fields start at 0 and are set from outside; while previewCount is 0, no preview images
     * are added.
     */
    public int previewCount;
    public int previewSpacing;

    public StickerPackListAdapter(List<StickerPack> stickerPacks, OnPackAddListener listener) {
        this.stickerPacks = stickerPacks;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItemViewHolder vh = null;

        if (viewType == stickerPackViewType) {
            View stickerPackLine = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item2, parent, false);
            vh = new ListItemViewHolder(stickerPackLine, viewType);
        } else if (viewType == 1) {
            View adLine = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false);
            vh = new ListItemViewHolder(adLine, viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListItemViewHolder holder = (ListItemViewHolder) viewHolder;

        if (holder.viewType != 1) {
            // every third row is an ad, so skip those rows when mapping to a pack
            int adRowsBefore = position / 3;
            // Rows 0, 1, 3 and 4 map to packs 0, 1, 2 and 3.
            int packIndex = position - adRowsBefore;

            StickerPack pack = stickerPacks.get(packIndex);
            Context context = holder.publisherView.getContext();

            holder.fileSizeView.setText(Formatter.formatShortFileSize(context, pack.totalSize));
            holder.titleView.setText(pack.name);

            // The listener captures this bind's pack, so a recycled row opens the pack it
            // currently shows.
            holder.rootView.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), StickerPackDetailsActivity2.class);
                intent.putExtra("show_up_button", true);
                intent.putExtra("sticker_pack", pack);
                v.getContext().startActivity(intent);
            });

            // Recycled rows still hold their last pack's previews, so the container is cleared
            // before new images are inflated.
            holder.imagesContainer.removeAllViews();
            int arraySize = Math.min(previewCount, pack.stickers.size());

            for (int index = 0; index < arraySize; index++) {
                ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image2, holder.imagesContainer, false);
                image.setImageURI(StickerFileUri.of(pack.identifier, pack.stickers.get(index).imageFileName));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                // spacing is the extra right margin that makes each gap equal previewSpacing. With
                // previewSpacing 8 and margins of 2 and 2, spacing is 4, so the right margin
                // becomes 6, and 6 plus the next image's left margin of 2 gives 8. The last image
                // gets no extra margin, and a spacing of zero or less leaves the inflated margins
                // as they are.
                int spacing = previewSpacing - layoutParams.leftMargin - layoutParams.rightMargin;
                if (index != arraySize - 1 && spacing > 0) {
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + spacing, layoutParams.bottomMargin);
                    image.setLayoutParams(layoutParams);
                }
                holder.imagesContainer.addView(image);
            }

            ImageView addButton = holder.addButton;
            ImageView addIcon = holder.addIcon;
            TextView addedLabel = holder.addedLabel;
            // Both branches set icon, label, listener and background because a recycled row may
            // carry the other state.
            if (!pack.added) {
                addIcon.setImageResource(R.drawable.ic_add);
                addedLabel.setText("ADD");
                addButton.setOnClickListener(v -> listener.onPackAdd(pack));

                TypedValue outValue = new TypedValue();
                // Resolving with true follows references to the theme's selectable background
                // drawable, which gives the button touch feedback; the ADDED branch removes it.
                addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                addButton.setBackgroundResource(outValue.resourceId);
            } else {
                addIcon.setImageResource(R.drawable.ic_check);
                addedLabel.setText("ADDED");
                // Passing a null listener does not clear clickable, so clickable is turned off
                // explicitly.
                addButton.setClickable(false);
                addButton.setOnClickListener(null);
                addButton.setBackground(null);
            }
        }
    }

    @Override
    public int getItemCount() {

        if (stickerPacks.size() > 0) {
            // Pack count plus one ad after every two packs that another pack follows: 6 packs
            // give 6 + 2 = 8 rows, with ads at rows 2 and 5; 5 packs give 7 rows.
            return stickerPacks.size() + (stickerPacks.size() - 1) / 2;
        } else {
            // With no packs, two rows are shown only while the shared adLoaded flag is 1;
            // AdLoadedListener sets it and AdFailedListener clears it.
            if (ListItemViewHolder.adLoaded == 1) {
                return 2 + stickerPacks.size();
            } else {
                return stickerPacks.size();
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        // 0-based rows 2, 5, 8… are ad rows. This must agree with getItemCount() and the index
        // mapping in binding. With no packs, the rows that an earlier ad leaves are all ads.
        if (stickerPacks.isEmpty() || (position + 1) % 3 == 0) {
            return 1;
        } else {
            return stickerPackViewType;
        }
    }

    public interface OnPackAddListener {
        void onPackAdd(StickerPack pack);
    }
}
