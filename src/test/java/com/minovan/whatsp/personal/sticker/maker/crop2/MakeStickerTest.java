/*
 * Robolectric tests that walk one sticker through the app: the pack screen's add button asks for a
 * picked photo, and the crop screen cuts the area traced on its CropView. The eraser then passes
 * its bitmap on, and the editor saves the result into the pack as a 512x512 sticker with its tray
 * icon. The screens hand bitmaps to each other through static fields (EraserActivity.resultBitmap,
 * ShowImageActivity.croppedBitmap, ImageEditActivity.text), so the @Before methods reset what
 * would leak between tests. The public static helpers build each screen and drive it with raw
 * touches. startCrop must run before lasso, and startEditor needs its bitmap, because each screen
 * reads state the step before it leaves. Other tests cover closing and tiny traces, photo URIs of
 * different kinds, and the editor's text, font, colour, emoji and lock controls.
 */
package com.minovan.whatsp.personal.sticker.maker.crop2;

import static com.minovan.whatsp.personal.sticker.maker.app2.PackListTest.click;
import static com.minovan.whatsp.personal.sticker.maker.app2.PackListTest.editText;
import static com.minovan.whatsp.personal.sticker.maker.app2.PackListTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.minovan.whatsp.personal.sticker.maker.OverlayText;
import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.app2.PackListTest;
import com.minovan.whatsp.personal.sticker.maker.app2.StickerContentProvider;
import com.minovan.whatsp.personal.sticker.maker.app2.StickerPackDetailsActivity2;
import com.minovan.whatsp.personal.sticker.maker.editor.LockTouchListener;
import com.minovan.whatsp.personal.sticker.maker.editor.TypefaceCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import app.sticker.editor.CropView;
import app.stickerpack.list.StickerPack;
import standin.MediaStoreProvider;

/** Job 4: from "Add sticker" through crop, eraser and editor to the sticker saved in its pack. */
@RunWith(RobolectricTestRunner.class)
public class MakeStickerTest {
    /**
     * The application gives the cache dir, content resolver and context for FileProvider and the
     * pack helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noTextYet() {
        // This static field outlives every activity, so text from an earlier test would otherwise
        // reach the next editor.
        ImageEditActivity.text = null;
    }

    /** FileProvider keeps its roots for the process, while each test has new external storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it needs setAccessible, and get(null) reads it
        // without an instance; once it is cleared, the next getUriForFile rebuilds its roots.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void touch(View view, int action, float x, float y) {
        // Down and event times and meta state are 0, and x and y are relative to the view, so
        // callers pass view-local coordinates.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch has finished with it.
        event.recycle();
    }

    /** A 400x300 photo: red left half, blue right half, in the stand-in media store. */
    public Uri photoInMediaStore() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // After the blue rectangle covers x 200 to 400, any pixel with x below 200, such as (10,
        // 10), stays red.
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(200, 0, 400, 300, blue);
        // The third test copies this file by the same name, so the path is relied on.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and pixels come back exactly.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // After this, resolver calls on MediaStore.AUTHORITY reach MediaStoreProvider, whose ids
        // count from 1 in insert order.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        // These are the columns the provider's query answers; "_data" is also the path its
        // openFile opens.
        row.put("_data", file.getPath());
        row.put("orientation", 0);
        // The returned uri ends in the row id, for example .../media/1 for the first insert.
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    public static ShowImageActivity startCrop(Intent intent) {
        ShowImageActivity crop = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        // Runs whatever the activity posted during setup, so the view has its size and image
        // before it is drawn.
        ShadowLooper.idleMainLooper();
        CropView view = crop.cropView;
        // Draws once into an offscreen bitmap the view's size, so CropView's drawing code runs
        // before any touch, as it would on screen.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return crop;
    }

    /** Traces a triangle with its right angle at (x, y) and legs of the given length. */
    public static void lasso(CropView view, float x, float y, float leg) {
        // For x=100, y=100, leg=120: down at (100,100), ten moves right to (220,100), ten moves
        // down the hypotenuse to (100,220), then up there. leg is a float, so leg*i/10 is never
        // truncated.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + leg * i / 10, y);
        }
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + leg - leg * i / 10, y + leg * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x, y + leg);
        // Lets the view's reaction to the lifted finger, such as showing the result dialog, run
        // before the caller inspects it.
        ShadowLooper.idleMainLooper();
    }

    public static ImageEditActivity startEditor(Bitmap bitmap) {
        // The editor is built with no intent, so the image reaches it only through this field,
        // which must be set before setup runs.
        EraserActivity.resultBitmap = bitmap;
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    public static void addText(ImageEditActivity editor, String text) {
        click(editor.addTextButton);
        // latestDialog is read twice, once for the text field and once for its positive button,
        // which must be the same dialog.
        editText(latestDialog().getWindow().getDecorView()).setText(text);
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aPickedPhotoBecomesASavedStickerOfThePack() throws Exception {
        // The chosen pack travels to the details screen as a parcelled "sticker_pack" extra.
        StickerPack pack = PackListTest.savePacks(app, 0).get(0);
        Activity details = Robolectric.buildActivity(StickerPackDetailsActivity2.class,
                new Intent().putExtra("sticker_pack", pack)).setup().get();
        click(details.findViewById(R.id.add_sticker_button));
        // The add button starts a pick for a result; the test checks the request and then answers
        // it with the photo's uri.
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoInMediaStore()));

        // Robolectric does not start the crop screen that the details screen asks for, so the test
        // builds it from that intent.
        ShowImageActivity crop = startCrop(shadowOf(details).getNextStartedActivity());
        lasso(crop.cropView, 100, 100, 120);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageView_cropped)).getDrawable());
        click(dialog.findViewById(R.id.button_done));

        // Cut at the photo's resolution (400 px shown 320 wide): the triangle's corner is clear.
        Bitmap cut = ShowImageActivity.croppedBitmap;
        // The lasso's 120 view pixels, at 400/320 = 1.25 photo pixels each, give 150, with 3
        // either way allowed.
        assertEquals(150, cut.getWidth(), 3);
        // (10, 10) lies inside the triangle near its right angle, in photo x about 125 + 10, left
        // of the blue half at 200.
        assertEquals(Color.RED, cut.getPixel(10, 10));
        // Near (145, 145), x + y is far past the hypotenuse's 150, so that pixel was outside the
        // trace and has alpha 0.
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 5, cut.getHeight() - 5)));
        Intent toEraser = shadowOf(crop).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), toEraser.getComponent().getClassName());

        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, toEraser).setup().get();
        click(eraser.nextButton);
        // assertSame shows that the next button hands the eraser view's own final bitmap object to
        // the editor.
        assertSame(eraser.eraserView.getFinalBitmap(), EraserActivity.resultBitmap);
        Intent toEditor = shadowOf(eraser).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), toEditor.getComponent().getClassName());

        ImageEditActivity editor = startEditor(EraserActivity.resultBitmap);
        addText(editor, "Hi");
        // clickMenuItem returns true only if the save item was handled; saving also finishes the
        // editor.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(editor.isFinishing());
        assertTrue(new File(editor.savedPath).getParentFile().equals(
                new File(Environment.getExternalStorageDirectory(), "CutPaste/Cut_Photos")));

        // Packs are read back from storage, so the check covers what was written, not what is held
        // in memory.
        StickerPack saved = StickerContentProvider.loadPacks(app).get(0);
        assertEquals(1, saved.stickers.size());
        assertTrue(saved.totalSize > 0);
        File dir = StickerContentProvider.packDir(app, pack.identifier);
        Bitmap sticker = BitmapFactory.decodeFile(new File(dir, saved.stickers.get(0).imageFileName).getPath());
        // The cut is about 150 px wide, yet the saved sticker is 512 square and the tray image 96
        // wide, so saving resizes both.
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
        assertEquals(96, BitmapFactory.decodeFile(new File(dir, saved.trayImageFile).getPath()).getWidth());
        // The static handler is the open details screen, whose adapter and pack totals already
        // count the new sticker without a reload.
        StickerPackDetailsActivity2 handler = StickerPackDetailsActivity2.stickerHandler;
        assertSame(details, handler);
        assertEquals(1, handler.adapter.getItemCount());
        assertEquals(saved.totalSize, handler.stickerPack.totalSize);
    }

    @Test
    public void closeClearsTheTraceAndATinyLassoCutsNothing() throws Exception {
        // The crop screen also accepts the photo as a string "uri" extra, without going through
        // the details screen.
        ShowImageActivity crop = startCrop(new Intent().putExtra("uri", photoInMediaStore().toString()));
        lasso(crop.cropView, 100, 100, 120);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Close must hide the dialog and empty both the points and the drawn path, so the next
        // trace starts fresh.
        click(dialog.findViewById(R.id.button_close));
        assertFalse(dialog.isShowing());
        assertTrue(crop.cropView.points.isEmpty());
        assertTrue(crop.cropView.strokePath.isEmpty());

        // A 6 px triangle is too small to cut: no new dialog opens, a toast starts with "Unable to
        // cut", and croppedPreview stays null.
        lasso(crop.cropView, 100, 100, 6);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to cut"));
        assertNull(crop.croppedPreview);
    }

    @Test
    public void aPhotoFromAFileOrAnotherProviderIsCutAndOneThatFailsToLoadCrashesNothing() throws Exception {
        // Appending 99 to .../1 gives .../1/99; parseId reads 99, beyond the one row, so the query
        // comes back empty and openFile throws.
        Uri missing = ContentUris.withAppendedId(photoInMediaStore(), 99);
        File photo = new File(app.getCacheDir(), "photo.png");
        File shared = new File(Environment.getExternalStorageDirectory(), "CutPaste/Cut_Photos/photo.png");
        shared.getParentFile().mkdirs();
        Files.copy(photo.toPath(), shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A file uri has no provider to ask, and FileProvider knows no media-store column.
        for (Uri uri : new Uri[]{Uri.fromFile(photo),
                FileProvider.getUriForFile(app, app.getPackageName() + ".com.almuslim.provider", shared)}) {
            // Each uri gets its own crop screen; red at (10, 10) of the preview shows that the
            // photo loaded through that route.
            ShowImageActivity crop = startCrop(new Intent().putExtra("uri", uri.toString()));
            lasso(crop.cropView, 100, 100, 120);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(Color.RED, crop.croppedPreview.getPixel(10, 10));
        }

        ShowImageActivity crop = startCrop(new Intent().putExtra("uri", missing.toString()));
        // A photo that fails to load leaves no bitmap, and the touch and the draw after it must
        // not throw.
        assertNull(crop.cropView.getBitmap());
        touch(crop.cropView, MotionEvent.ACTION_DOWN, 100, 100);
        crop.cropView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void textMovesScalesRotatesResizesAndIsDeleted() {
        ImageEditActivity editor = startEditor(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Empty text only toasts; no clipart view joins the canvas.
        addText(editor, "");
        assertEquals("Write Some Text", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, editor.canvasLayout.indexOfChild(editor.clipartView));

        addText(editor, "Hello");
        ClipartActivity clipart = editor.clipartView;
        assertSame(editor.canvasLayout, clipart.getParent());
        assertEquals("Hello", clipart.clipartText.getText().toString());

        int left = clipart.layoutParams.leftMargin;
        touch(clipart, MotionEvent.ACTION_DOWN, 50, 50);
        touch(clipart, MotionEvent.ACTION_MOVE, 80, 60);
        // The move is 30 right and 10 down from the grab point, so the left margin grows by
        // exactly 30.
        assertEquals(left + 30, clipart.layoutParams.leftMargin);

        int width = clipart.getWidth();
        touch(clipart.scaleButton, MotionEvent.ACTION_DOWN, 200, 200);
        touch(clipart.scaleButton, MotionEvent.ACTION_MOVE, 230, 200);
        // The width grows by twice the drag: 30 px right gives 60.
        assertEquals(width + 60, clipart.layoutParams.width);

        touch(clipart.rotateButton, MotionEvent.ACTION_DOWN, 300, 100);
        touch(clipart.rotateButton, MotionEvent.ACTION_MOVE, 100, 300);
        // A drag from (300,100) to (100,300) must turn the text by more than one degree.
        assertNotEquals(0f, clipart.getRotation(), 1f);
        // Turned a quarter, a drag to the left lengthens the text's own vertical axis.
        clipart.setRotation(90);
        int height = clipart.getHeight();
        touch(clipart.scaleButton, MotionEvent.ACTION_DOWN, 200, 200);
        touch(clipart.scaleButton, MotionEvent.ACTION_MOVE, 170, 200);
        // At 90 degrees, a 30 px drag left (200 to 170) adds 60 to the height rather than the
        // width.
        assertEquals(height + 60, clipart.layoutParams.height);

        clipart.sizeSeekBar.setProgress(10);
        // Progress 10 comes back as 20, so the bar does not go below 20.
        assertEquals(20, clipart.sizeSeekBar.getProgress());
        clipart.sizeSeekBar.setProgress(35);
        // Progress is taken as sp: 35 becomes 35 times scaledDensity pixels of text size.
        assertEquals(35 * editor.getResources().getDisplayMetrics().scaledDensity, clipart.clipartText.getTextSize(), 0.1f);

        click(clipart.deleteButton);
        assertEquals(-1, editor.canvasLayout.indexOfChild(clipart));
    }

    @Test
    public void fontAndColourNeedTextThenApplyToIt() {
        ImageEditActivity editor = startEditor(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        click(editor.applyFontButton);
        // Until text exists, both buttons only toast, and the font list stays hidden.
        assertEquals("Select Text To Apply Font", ShadowToast.getTextOfLatestToast());
        click(editor.colorPickButton);
        assertEquals("Select Text To Apply Color", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.fontList.getVisibility());

        addText(editor, "Hello");
        click(editor.applyFontButton);
        assertEquals(View.VISIBLE, editor.fontList.getVisibility());
        click(editor.fontList.getChildAt(3));
        // Child 3 gives font5, so grid position p loads "fonts/font" + (p + 2) + ".ttf";
        // assertSame relies on TypefaceCache giving one Typeface per path.
        assertSame(TypefaceCache.get(editor, "fonts/font5.ttf"), editor.clipartView.clipartText.getTypeface());
        // Every position of the grid, and those past it, loads its own font file.
        for (int position = 0; position <= 18; position++) {
            // The loop calls the handler directly with a null parent, up to position 18, which is
            // font20.
            editor.onItemClick(null, position);
            assertSame(TypefaceCache.get(editor, "fonts/font" + (position + 2) + ".ttf"),
                    editor.clipartView.clipartText.getTypeface());
        }

        click(editor.colorPickButton);
        // Idling lets the colour strip lay out so its width and height are real.
        ShadowLooper.idleMainLooper();
        ImageView strip = editor.colorPreview;
        touch(strip, MotionEvent.ACTION_DOWN, 2, strip.getHeight() / 2f);
        int leftColour = editor.clipartView.clipartText.getCurrentTextColor();
        touch(strip, MotionEvent.ACTION_MOVE, strip.getWidth() - 2, strip.getHeight() / 2f);
        int rightColour = editor.clipartView.clipartText.getCurrentTextColor();
        // The text colour follows the touch on both down and move: red at the strip's left edge,
        // blue at its right.
        assertTrue(Color.red(leftColour) > 200 && Color.blue(leftColour) < 50);
        assertTrue(Color.blue(rightColour) > 200 && Color.red(rightColour) < 50);
    }

    @Test
    public void emojiOverlaysDragAndLockMovesTheImage() {
        ImageEditActivity editor = startEditor(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        click(editor.stickersButton);
        GridView grid = (GridView) editor.popupMenu.getView();
        // Item 1 of the emoji grid adds an OverlayText with emojis[1] as the canvas's last child
        // and removes the popup.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(editor.popupMenu.isAdded());
        OverlayText emoji = (OverlayText) editor.canvasLayout.getChildAt(editor.canvasLayout.getChildCount() - 1);
        assertEquals(editor.getResources().getStringArray(R.array.emojis)[1], emoji.getText().toString());

        touch(emoji, MotionEvent.ACTION_DOWN, 10, 10);
        touch(emoji, MotionEvent.ACTION_MOVE, 60, 30);
        // The overlay moves by the touch minus the grab point: 60 - 10 = 50 across and 30 - 10 =
        // 20 down.
        assertEquals(50f, emoji.getX(), 0.5f);
        assertEquals(20f, emoji.getY(), 0.5f);
        assertNotNull(emoji.getBackground());
        ImageEditActivity.clearTextSelection();
        // A dragged overlay shows a selection background until the static clearTextSelection
        // removes it.
        assertNull(emoji.getBackground());

        // Each click toggles between a LockTouchListener on the main image with the unlock icon
        // and the other listener with the lock icon.
        click(editor.lockButton);
        assertTrue(shadowOf(editor.mainImage).getOnTouchListener() instanceof LockTouchListener);
        assertEquals(R.drawable.unlock, shadowOf(editor.lockButton.getDrawable()).getCreatedFromResId());
        float x = editor.mainImage.getX();
        touch(editor.mainImage, MotionEvent.ACTION_DOWN, 10, 10);
        touch(editor.mainImage, MotionEvent.ACTION_MOVE, 40, 10);
        // With that listener set, a 30 px drag moves the main image 30 px.
        assertEquals(x + 30, editor.mainImage.getX(), 0.5f);
        click(editor.lockButton);
        assertFalse(shadowOf(editor.mainImage).getOnTouchListener() instanceof LockTouchListener);
        assertEquals(R.drawable.lock, shadowOf(editor.lockButton.getDrawable()).getCreatedFromResId());
    }
}
