/*
 * Drives the pack list, the new-pack dialog, the details screen, the WhatsApp add request and the
 * sticker content provider through Robolectric, and offers helpers that other tests import.
 * savePacks writes real WebP files and pack records through the provider's storage and reads them
 * back, startList brings the list activity up and drains the main looper, and row, click,
 * latestDialog and editText reach into the resulting views and dialogs. Some tests set static ad
 * fields that outlive a single test, so they are cleared after each one. The tall screen qualifier
 * lets the short lists here be laid out at once, so rows can be fetched by adapter position.
 */
package com.minovan.whatsp.personal.sticker.maker.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.minovan.whatsp.personal.sticker.maker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.stickerpack.list.ListItemViewHolder;
import app.stickerpack.list.Sticker;
import app.stickerpack.list.StickerPack;
import app.stickerpack.list.StickerPackListAdapter;
import e.c.b.a.a.c_2;
import e.c.b.a.f.a.d3;

/** Jobs 1, 2, 3 and 5: the pack list, a new pack, a pack's details, adding a pack to WhatsApp. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PackListTest {
    /**
     * The Robolectric application, whose storage, content resolver and package manager every test
     * here goes through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetAds() {
        // These statics persist across tests in the same process; clearing them keeps a served ad
        // or an earlier load from changing row types in the next test.
        c_2.servedAd = null;
        ListItemViewHolder.adLoaded = 0;
    }

    /** Saves packs named P0, P1, ... with the given numbers of 512x512 WebP stickers. */
    public static List<StickerPack> savePacks(Application app, int... stickerCounts) throws Exception {
        // Every pack gets identifier "id" plus its index, which later tests use to address it,
        // such as "id0" in provider URIs.
        List<StickerPack> packs = new ArrayList<>();
        for (int p = 0; p < stickerCounts.length; p++) {
            StickerPack pack = new StickerPack("id" + p, "P" + p, "me", null, "", "", "", "");
            List<Sticker> stickers = new ArrayList<>();
            for (int s = 0; s < stickerCounts[p]; s++) {
                // Sticker files are written into the same folder the provider reads from, so
                // details and provider queries find real images.
                File dir = StickerContentProvider.packDir(app, pack.identifier);
                dir.mkdirs();
                Bitmap image = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                // Adding the sticker index to the green gives each sticker of a pack different
                // pixels, so the files are not identical.
                image.eraseColor(0xFF00AA00 + s);
                StickerPackDetailsActivity2.writeImage(image, Bitmap.CompressFormat.WEBP, new File(dir, s + ".webp"));
                stickers.add(new Sticker(s + ".webp", Collections.singletonList("😀")));
            }
            pack.setStickers(stickers);
            pack.setImageDataVersion("1");
            packs.add(pack);
        }
        // The list saved here replaces what is stored, and reading it back yields the packs as the
        // app loads them, including fields like totalSize that the caller compares against.
        StickerContentProvider.savePacks(app, packs);
        return StickerContentProvider.loadPacks(app);
    }

    public static StickerPackListActivity2 startList() {
        // setup() takes the activity through create, start, resume and layout; idling afterwards
        // lets posted loads and adapter updates finish before rows are inspected.
        StickerPackListActivity2 activity = Robolectric.buildActivity(StickerPackListActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static ListItemViewHolder row(StickerPackListActivity2 activity, int position) {
        // Returns null for a position that is not laid out, which is why callers rely on the tall
        // screen or scroll first.
        return (ListItemViewHolder) activity.packList.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listShowsEveryPackWithPreviewsAndAnAdFallbackAfterEveryTwoPacks() throws Exception {
        // Five packs give seven rows, an ad row after every two packs: P0, P1, ad, P2, P3, ad, P4,
        // so pack rows sit at positions 0, 1, 3, 4 and 6.
        List<StickerPack> packs = savePacks(app, 12, 1, 0, 2, 3);
        StickerPackListActivity2 activity = startList();

        assertEquals(7, activity.adapter.getItemCount());
        int[] packRows = {0, 1, 3, 4, 6};
        for (int p = 0; p < packRows.length; p++) {
            ListItemViewHolder holder = row(activity, packRows[p]);
            assertEquals("P" + p, holder.titleView.getText().toString());
            // The size text has to match Android's short file-size formatting of the total the
            // storage reports for that pack.
            assertEquals(android.text.format.Formatter.formatShortFileSize(activity, packs.get(p).totalSize),
                    holder.fileSizeView.getText().toString());
            // Previews are capped at previewCount, so P0 with 12 stickers shows previewCount
            // images while P2 with none shows an empty strip.
            assertEquals(Math.min(activity.adapter.previewCount, packs.get(p).stickers.size()),
                    holder.imagesContainer.getChildCount());
        }
        // As many previews as fit: more than one, all inside the strip, with the first sticker shown.
        ViewGroup strip = row(activity, 0).imagesContainer;
        // With 12 stickers, P0 has more stickers than fit, so the count must be cut below 12; the
        // next check requires the last preview to end inside the strip with less than one
        // preview's width to spare.
        assertTrue(activity.adapter.previewCount > 1 && activity.adapter.previewCount < 12);
        View last = strip.getChildAt(strip.getChildCount() - 1);
        assertTrue(last.getRight() <= strip.getWidth() && strip.getWidth() - last.getRight() < last.getWidth());
        assertNotNull(((ImageView) strip.getChildAt(0)).getDrawable());
        assertEquals(R.drawable.ic_add, shadowOf(row(activity, 0).addIcon.getDrawable()).getCreatedFromResId());

        // With no ad served, each ad row shows its fallback layout and hides the ad view.
        for (int adRow : new int[]{2, 5}) {
            ListItemViewHolder ad = row(activity, adRow);
            assertEquals(1, ad.viewType);
            assertEquals(View.VISIBLE, ad.noAdLayout.getVisibility());
            assertEquals(View.GONE, ad.adView.getVisibility());
        }
    }

    @Test
    public void aServedAdFillsTheAdRow() throws Exception {
        // A served ad is set before the activity starts so the ad row binds it instead of the
        // fallback.
        c_2.servedAd = new d3("Headline", "Body", "Install", null, null, "Store", 4.5, null);
        // Three empty packs place the first ad row at position 2.
        savePacks(app, 0, 0, 0);
        ListItemViewHolder ad = row(startList(), 2);

        assertEquals(View.VISIBLE, ad.adView.getVisibility());
        assertEquals("Headline", ((TextView) ad.adView.getHeadlineView()).getText().toString());
        assertEquals("Install", ((TextView) ad.adView.getCallToActionView()).getText().toString());
        // The price view is expected to be hidden but to keep its space, while the icon view is
        // removed from layout.
        assertEquals(View.INVISIBLE, ad.adView.getPriceView().getVisibility());
        assertEquals(View.GONE, ad.adView.getIconView().getVisibility());
    }

    @Test
    public void rowCountLeavesNoPackOutAndEndsOnAPack() {
        // For every list of 1 to 10 packs, each pack row's index must be position - position / 3,
        // so every third row is an ad; for example position 4 gives pack 3 and position 6 gives
        // pack 4.
        for (int n = 1; n <= 10; n++) {
            // Null packs are enough here because only the row count and row types are asked for,
            // never a bound row.
            List<StickerPack> packs = new ArrayList<>(Collections.nCopies(n, (StickerPack) null));
            StickerPackListAdapter adapter = new StickerPackListAdapter(packs, null);
            int packRows = 0;
            for (int position = 0; position < adapter.getItemCount(); position++) {
                if (adapter.getItemViewType(position) == 0) {
                    assertEquals(packRows++, position - position / 3);
                }
            }
            assertEquals(n, packRows);
            // The list never ends on an ad row, whatever the pack count.
            assertEquals(0, adapter.getItemViewType(adapter.getItemCount() - 1));
        }
        // An ad that loaded earlier gives a list with no pack two rows: both are ad rows.
        ListItemViewHolder.adLoaded = 1;
        StickerPackListAdapter adapter = new StickerPackListAdapter(new ArrayList<>(), null);
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        // The activity must still come up with that flag set and no packs stored.
        startList();
    }

    /** Clicks as a finger would: the click's work that is posted runs too. */
    public static void click(View view) {
        // performClick alone leaves posted work such as dialog dismissal or list refresh pending;
        // idling the main looper runs it before the caller asserts.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static EditText editText(View view) {
        // Depth-first search of the view tree that returns the first EditText found, or null when
        // the tree holds none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newPackNeedsANameAndIsKeptAfterARestart() {
        StickerPackListActivity2 activity = startList();
        activity.findViewById(R.id.new_pack_button).performClick();
        // Confirming with an empty name must show a toast and add no pack, leaving the adapter
        // with zero rows.
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Give the pack a name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.adapter.getItemCount());

        activity.findViewById(R.id.new_pack_button).performClick();
        editText(latestDialog().getWindow().getDecorView()).setText("Cats");
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // A second idle lets work posted by the first one, such as the reloaded list being bound,
        // finish before row 0 is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Cats", row(activity, 0).titleView.getText().toString());

        // A fresh activity reads the pack back from storage, showing the new pack was saved and
        // not only held in memory.
        StickerPackListActivity2 restarted = startList();
        assertEquals(1, restarted.adapter.getItemCount());
        assertEquals("Cats", row(restarted, 0).titleView.getText().toString());
    }

    @Test
    public void aRowOpensItsPacksStickersAndTheUpArrowReturns() throws Exception {
        savePacks(app, 1, 3);
        StickerPackListActivity2 list = startList();
        // Row 1 is P1, the pack with three stickers, so the details grid below should hold three
        // items.
        row(list, 1).rootView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity2.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("show_up_button", false));

        ActivityController<StickerPackDetailsActivity2> details =
                Robolectric.buildActivity(StickerPackDetailsActivity2.class, intent).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = details.get().findViewById(R.id.sticker_grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, grid.getChildCount());
        ImageView sticker = (ImageView) grid.getChildAt(2);
        // Width 512 shows the grid loads the full sticker image written by savePacks.
        assertEquals(512, ((BitmapDrawable) sticker.getDrawable()).getBitmap().getWidth());
        // The details activity registers itself in a static field on start, which this pins to the
        // running instance.
        assertEquals(details.get(), StickerPackDetailsActivity2.stickerHandler);

        // The home menu item is the up arrow; handling it must finish the details screen.
        assertTrue(shadowOf(details.get()).clickMenuItem(android.R.id.home));
        assertTrue(details.get().isFinishing());
    }

    @Test
    public void addButtonAsksWhatsAppAndAnOkMarksThePackAddedAndNoOtherRow() throws Exception {
        // Twelve packs give more rows than fit on screen, so the list must scroll and recycle
        // rows; only P0 has stickers.
        savePacks(app, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        StickerPackListActivity2 activity = startList();
        row(activity, 0).addButton.performClick();

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request.getAction());
        assertEquals("id0", request.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.AUTHORITY, request.getStringExtra("sticker_pack_authority"));
        assertEquals("P0", request.getStringExtra("sticker_pack_name"));

        // Feeding RESULT_OK back as WhatsApp's answer must mark only this pack added, in the row
        // and in storage.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("ADDED", row(activity, 0).addedLabel.getText().toString());
        assertEquals(R.drawable.ic_check, shadowOf(row(activity, 0).addIcon.getDrawable()).getCreatedFromResId());
        assertTrue(StickerContentProvider.loadPacks(app).get(0).added);

        // Scrolled end to end, recycled rows show their own pack's state.
        RecyclerView list = activity.packList;
        assertTrue(list.canScrollVertically(1));
        int checked = 0;
        do {
            // Scrolling a third of the height per step keeps every row on screen for a few steps,
            // so each pack row is checked, some more than once.
            list.scrollBy(0, list.getHeight() / 3);
            for (int i = 0; i < list.getChildCount(); i++) {
                ListItemViewHolder holder = (ListItemViewHolder) list.getChildViewHolder(list.getChildAt(i));
                if (holder.viewType == 0) {
                    boolean first = holder.titleView.getText().toString().equals("P0");
                    // Recycled holders must rebind the label from their own pack, so a holder that
                    // once showed P0 must not keep "ADDED".
                    assertEquals(first ? "ADDED" : "ADD", holder.addedLabel.getText().toString());
                    checked++;
                }
            }
        } while (list.canScrollVertically(1));
        // More checks than there are packs shows the loop ran through several scroll steps and did
        // not stop on the first screen.
        assertTrue(checked > 12);
    }

    @Test
    public void withoutWhatsAppADialogOffersTheWebsiteOrCancel() throws Exception {
        savePacks(app, 3);
        StickerPackListActivity2 activity = startList();
        // With this on, Robolectric throws ActivityNotFoundException for intents no installed
        // activity resolves, as on a device without WhatsApp.
        shadowOf(app).checkActivities(true);
        row(activity, 0).addButton.performClick();

        AlertDialog dialog = latestDialog();
        assertEquals("Open website", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The website intent is not resolvable either, so the app reports that it could not launch
        // the market.
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());

        row(activity, 0).addButton.performClick();
        click(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // Cancel closes the dialog without sending anything, and the stored pack stays not added.
        assertFalse(latestDialog().isShowing());
        assertFalse(StickerContentProvider.loadPacks(app).get(0).added);
    }

    @Test
    public void providerAnswersWhatsAppsQueriesForTheSavedPacks() throws Exception {
        savePacks(app, 2, 1);
        // All queries below go through the content resolver to the provider under its authority,
        // the way WhatsApp reads packs.
        String base = "content://" + StickerContentProvider.AUTHORITY + "/";
        try (Cursor all = app.getContentResolver().query(Uri.parse(base + "metadata"), null, null, null, null)) {
            assertEquals(2, all.getCount());
        }
        // A single pack's metadata is addressed by appending its identifier to the metadata path.
        try (Cursor one = app.getContentResolver().query(Uri.parse(base + "metadata/id1"), null, null, null, null)) {
            assertTrue(one.moveToFirst());
            assertEquals(1, one.getCount());
            assertEquals("P1", one.getString(one.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("1", one.getString(one.getColumnIndexOrThrow("image_data_version")));
        }
        // P0 has two stickers, so the last row is the one written as 1.webp.
        try (Cursor stickers = app.getContentResolver().query(Uri.parse(base + "stickers/id0"), null, null, null, null)) {
            assertEquals(2, stickers.getCount());
            assertTrue(stickers.moveToLast());
            assertEquals("1.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            assertEquals("😀", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        }
        try (InputStream in = app.getContentResolver().openInputStream(StickerFileUri.of("id0", "1.webp"))) {
            // The stream length must equal the file's length, so the provider serves the stored
            // file's bytes unchanged.
            assertEquals(new File(StickerContentProvider.packDir(app, "id0"), "1.webp").length(), in.readAllBytes().length);
        }
        assertEquals("image/webp", app.getContentResolver().getType(StickerFileUri.of("id0", "1.webp")));
    }
}
