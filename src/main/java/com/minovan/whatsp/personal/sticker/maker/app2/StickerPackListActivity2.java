/*
 * Lists every saved pack and reloads the list from StickerContentProvider each time the screen
 * resumes. The new-pack button asks for a name, appends an empty pack and saves the whole list. A
 * row's add action sends ENABLE_STICKER_PACK with the pack's identifier, name and this app's
 * provider authority, and a RESULT_OK reply marks that pack added and saves again. A layout
 * listener sets how many sticker previews fit in a row.
 */
package com.minovan.whatsp.personal.sticker.maker.app2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovan.whatsp.personal.sticker.maker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.stickerpack.list.CancelDialogClickListener;
import app.stickerpack.list.ListItemViewHolder;
import app.stickerpack.list.OpenWebsiteClickListener;
import app.stickerpack.list.StickerPack;
import app.stickerpack.list.StickerPackListAdapter;

/**
 * The launcher: the saved sticker packs, a button that makes a new pack, and each pack's button
 * that asks WhatsApp to add the pack.
 */
public class StickerPackListActivity2 extends AppCompatActivity implements StickerPackListAdapter.OnPackAddListener {
    /**
     * Request code for the pack-add intent, matched in onActivityResult.
     */
    public static final int ADD_PACK = 200;
    /**
     * If no activity handles this action, onPackAdd shows a dialog instead.
     */
    public static final String ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

    /** Read by each ad row when it is built. */
    public static Context contextOfApplication;

    public RecyclerView packList;
    public StickerPackListAdapter adapter;
    /**
     * Passed to the adapter and only ever changed in place, by clearing, refilling and appending;
     * savePacks writes it as it stands.
     */
    public final List<StickerPack> stickerPacks = new ArrayList<>();
    /**
     * Ties the pending add request to its pack, because the result that comes back is not read for
     * an identifier.
     */
    public StickerPack packBeingAdded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextOfApplication = getApplicationContext();
        setContentView(R.layout.activity_sticker_pack_list2);
        packList = findViewById(R.id.sticker_pack_list);
        packList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StickerPackListAdapter(stickerPacks, this);
        packList.setAdapter(adapter);
        // Runs after every layout pass, because a row's width is known only once it has been laid
        // out.
        packList.getViewTreeObserver().addOnGlobalLayoutListener(this::fitPreviews);
        findViewById(R.id.new_pack_button).setOnClickListener(v -> askNewPackName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Packs change on the other screens, so the list is read again whenever it shows.
        stickerPacks.clear();
        // loadPacks throws on an unreadable file, so resuming fails rather than showing a partial
        // list.
        stickerPacks.addAll(StickerContentProvider.loadPacks(this));
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows as many previews as fit a pack row's image strip, spread over its whole width.
     */
    public void fitPreviews() {
        // Only the first visible row of view type 0 is measured, and the loop returns after it;
        // rows of other types are skipped.
        for (int i = 0; i < packList.getChildCount(); i++) {
            ListItemViewHolder holder = (ListItemViewHolder) packList.getChildViewHolder(packList.getChildAt(i));
            if (holder.viewType == 0) {
                int width = holder.imagesContainer.getWidth();
                int size = getResources().getDimensionPixelSize(R.dimen.sticker_preview_size);
                int minSpacing = getResources().getDimensionPixelSize(R.dimen.sticker_preview_spacing);
                // n previews and n-1 gaps must fit, so n = (width + minSpacing) / (size +
                // minSpacing), at least 1. E.g. width 500, size 80 and spacing 10 give 510 / 90 =
                // 5.
                int count = Math.max(1, (width + minSpacing) / (size + minSpacing));
                // The leftover width is spread over the gaps so the previews reach both edges,
                // e.g. (500 - 5*80) / 4 = 25; a single preview has no gap.
                int spacing = count > 1 ? (width - count * size) / (count - 1) : 0;
                // Notifies only on a change: notifying causes another layout and so another call
                // here, and notifying every time would never stop.
                if (count != adapter.previewCount || spacing != adapter.previewSpacing) {
                    adapter.previewCount = count;
                    adapter.previewSpacing = spacing;
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    public void askNewPackName() {
        final EditText nameInput = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("New sticker pack")
                .setView(nameInput)
                .setPositiveButton("Create", (dialog, which) -> createPack(nameInput.getText().toString().trim()))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void createPack(String name) {
        // askNewPackName trims the name, so a name made only of spaces is refused here too.
        if (name.isEmpty()) {
            Toast.makeText(this, "Give the pack a name", Toast.LENGTH_SHORT).show();
            return;
        }
        // A random UUID gives the identifier, which also names the pack's folder. The icon starts
        // null so that addSticker makes one, and the four empty strings keep keys present that
        // loadPacks requires.
        StickerPack pack = new StickerPack(UUID.randomUUID().toString(), name, getString(R.string.app_name),
                null, "", "", "", "");
        pack.setStickers(new ArrayList<>());
        // Starts at 1; addSticker parses and increments this value, so it must stay a decimal
        // integer.
        pack.setImageDataVersion("1");
        stickerPacks.add(pack);
        // The in-memory list was loaded in onResume, so the new pack is saved alongside the packs
        // already on disk.
        StickerContentProvider.savePacks(this, stickerPacks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPackAdd(StickerPack pack) {
        // A second request made before the first one returns overwrites this field.
        packBeingAdded = pack;
        Intent intent = new Intent(ENABLE_STICKER_PACK);
        intent.putExtra("sticker_pack_id", pack.identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", pack.name);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                    .setMessage("WhatsApp is not installed.")
                    .setPositiveButton("Open website", new OpenWebsiteClickListener(this))
                    .setNegativeButton("Cancel", new CancelDialogClickListener(this))
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // packBeingAdded is not kept in the saved instance state, so after the activity is
        // recreated it is null and the result is ignored.
        if (requestCode == ADD_PACK && resultCode == RESULT_OK && packBeingAdded != null) {
            packBeingAdded.added = true;
            // Writes the whole in-memory list, so the flag is stored for the entry this object is
            // in stickerPacks.
            StickerContentProvider.savePacks(this, stickerPacks);
            adapter.notifyDataSetChanged();
        }
    }
}
