/*
 * Shows one sticker pack, passed in the sticker_pack extra, as a four-column grid above a line
 * with the count and size. The add button picks an image from the media store and passes its URI
 * on to ShowImageActivity. addSticker, called on the instance held in the static stickerHandler,
 * writes the image files into the pack's folder, bumps the pack's image data version, saves the
 * pack through StickerContentProvider and refreshes the grid and the size line.
 */
package com.minovan.whatsp.personal.sticker.maker.app2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.crop2.ShowImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.stickerpack.list.BaseActivity2;
import app.stickerpack.list.Sticker;
import app.stickerpack.list.StickerPack;
import app.stickerpack.list.StickerPreviewAdapter;

/**
 * One pack's stickers in a grid. "Add sticker" picks a photo and starts making a sticker from it;
 * the editor hands the made sticker back to the running screen through stickerHandler.
 */
public class StickerPackDetailsActivity2 extends BaseActivity2 {
    /**
     * Request code that onActivityResult matches to tell the image pick's result apart from other
     * results.
     */
    public static final int PICK_IMAGE = 100;
    /**
     * Side in pixels of the square WebP that each sticker is stored as.
     */
    public static final int STICKER_SIZE = 512;
    /**
     * Side in pixels of the square PNG tray icon, made from the first sticker added to a pack that
     * has no icon.
     */
    public static final int TRAY_SIZE = 96;
    public static final String TRAY_FILE = "tray.png";

    /** The running details screen, which takes the stickers that the editor makes. */
    public static StickerPackDetailsActivity2 stickerHandler;

    /**
     * Passed to the adapter in onCreate, then changed in place by addSticker before the grid is
     * notified.
     */
    public StickerPack stickerPack;
    public StickerPreviewAdapter adapter;
    public TextView packSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details2);
        // The caller must supply this extra, since every later step reads stickerPack's fields.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));
        setTitle(stickerPack.name);
        packSize = findViewById(R.id.pack_size);
        RecyclerView grid = findViewById(R.id.sticker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new StickerPreviewAdapter(getLayoutInflater(), R.drawable.sticker_placeholder,
                getResources().getDimensionPixelSize(R.dimen.sticker_grid_cell),
                getResources().getDimensionPixelSize(R.dimen.sticker_grid_padding), stickerPack);
        grid.setAdapter(adapter);
        showSize();
        // The picked image's URI comes back in onActivityResult under PICK_IMAGE.
        findViewById(R.id.add_sticker_button).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE));
        // Set last, after the grid and adapter exist, so addSticker cannot run on a half-built
        // screen; a newer details screen takes over this slot.
        stickerHandler = this;
    }

    @Override
    public void onDestroy() {
        // Clears the handler only while it still points here, so destroying an older screen does
        // not drop a newer one.
        if (stickerHandler == this) {
            stickerHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, does nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The URI goes on as a string extra with no result expected, because the finished
            // sticker comes back through addSticker.
            startActivity(new Intent(this, ShowImageActivity.class).putExtra("uri", data.getData().toString()));
        }
    }

    public void showSize() {
        // formatShortFileSize renders the byte total with a unit suited to its size and to the
        // locale.
        packSize.setText(stickerPack.stickers.size() + " stickers, "
                + Formatter.formatShortFileSize(this, stickerPack.totalSize));
    }

    /**
     * Stores the image at uri in the pack as a 512x512 WebP sticker (and, for a pack with no tray
     * icon yet, a 96x96 PNG tray icon), then saves the pack and shows the new sticker.
     */
    public void addSticker(Uri uri, Activity activity) {
        Bitmap image;
        // Read through the given activity's resolver; an open failure is mapped to null, the same
        // result decodeStream gives for data it cannot decode.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            image = null;
        }
        // Both an unreadable stream and an undecodable image stop here, before any file is
        // written.
        if (image == null) {
            Toast.makeText(this, "The sticker could not be read", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = StickerContentProvider.packDir(this, stickerPack.identifier);
        dir.mkdirs();
        // The file name is the current time in milliseconds plus .webp; the sticker entry and its
        // content URI both use this name.
        String fileName = System.currentTimeMillis() + ".webp";
        try {
            writeImage(fitInSquare(image, STICKER_SIZE), Bitmap.CompressFormat.WEBP, new File(dir, fileName));
            // Only a pack without an icon gets one, so later additions leave tray.png alone;
            // getType serves it as image/png.
            if (stickerPack.trayImageFile == null) {
                writeImage(fitInSquare(image, TRAY_SIZE), Bitmap.CompressFormat.PNG, new File(dir, TRAY_FILE));
                stickerPack.trayImageFile = TRAY_FILE;
            }
        } catch (IOException e) {
            Toast.makeText(this, "The sticker could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new sticker starts with no emojis, and its size is read back from the written file, as
        // loadPacks does.
        Sticker sticker = new Sticker(fileName, new ArrayList<>());
        sticker.size = new File(dir, fileName).length();
        // A copy with the new sticker at the end is set back on the pack.
        List<Sticker> stickers = new ArrayList<>(stickerPack.stickers);
        stickers.add(sticker);
        stickerPack.setStickers(stickers);
        // WhatsApp fetches a pack's images again when this version changes.
        stickerPack.setImageDataVersion(String.valueOf(Integer.parseInt(stickerPack.imageDataVersion) + 1));
        // savePack only replaces a saved pack with this identifier, so the pack must already be in
        // packs.json, as createPack ensures.
        StickerContentProvider.savePack(this, stickerPack);
        adapter.notifyDataSetChanged();
        showSize();
    }

    /** The image scaled to fit a transparent square of the given side, centred. */
    public static Bitmap fitInSquare(Bitmap image, int side) {
        // A new ARGB_8888 bitmap is fully transparent, so the bands beside a non-square image stay
        // clear.
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // The smaller ratio makes the longer side fit exactly, e.g. 1024x512 into 512 gives scale
        // 0.5 and a 512x256 image.
        float scale = Math.min((float) side / image.getWidth(), (float) side / image.getHeight());
        float width = image.getWidth() * scale;
        float height = image.getHeight() * scale;
        // In that example the target is (0,128)-(512,384), which leaves 128 clear rows above and
        // 128 below.
        RectF target = new RectF((side - width) / 2, (side - height) / 2, (side + width) / 2, (side + height) / 2);
        new Canvas(square).drawBitmap(image, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        return square;
    }

    public static void writeImage(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to WebP; PNG is lossless and ignores the quality.
            bitmap.compress(format, 90, out);
        }
    }
}
