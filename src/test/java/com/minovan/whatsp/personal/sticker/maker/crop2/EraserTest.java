/*
 * Checks the eraser screen on a cut image built in start(): brush erase and restore in four sizes,
 * the magic wand's flood clear with its threshold, moving and mirroring, undo and redo through the
 * buttons, background cycling and handing the result on. The cut is placed in the static field the
 * eraser activity reads before it is built. Pixels are read from the view's final bitmap at screen
 * scale, so a block drawn at (0,0,80,64) on the cut covers (0,0,160,128) there; touches add TOP to
 * y to go from that bitmap to view coordinates.
 */
package com.minovan.whatsp.personal.sticker.maker.crop2;

import static com.minovan.whatsp.personal.sticker.maker.app2.PackListTest.click;
import static com.minovan.whatsp.personal.sticker.maker.crop2.MakeStickerTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.eraser.EraserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4b on a 160x128 cut that the screen shows twice as large (320x256, 22 px from the canvas
 * top): blue, with a red block A (200,0,0) at the top left, a redder block B (210,0,0) under it
 * and a separate block of A at the bottom right.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    static final int A = Color.rgb(200, 0, 0);
    static final int B = Color.rgb(210, 0, 0);
    static final int TOP = 22;
    EraserActivity activity;
    EraserView view;

    @Before
    public void start() {
        // At screen scale, A covers x 0-160, y 0-128, B covers x 0-160, y 128-256, and the
        // separate A block covers x 240-320, y 200-256; everything else is blue.
        Bitmap cut = Bitmap.createBitmap(160, 128, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint();
        paint.setColor(A);
        canvas.drawRect(0, 0, 80, 64, paint);
        canvas.drawRect(120, 100, 160, 128, paint);
        paint.setColor(B);
        canvas.drawRect(0, 64, 80, 128, paint);
        // The static cut has to be set before the activity is built, because it is what the eraser
        // activity loads.
        ShowImageActivity.croppedBitmap = cut;
        activity = Robolectric.buildActivity(EraserActivity.class, new Intent()).setup().get();
        view = activity.eraserView;
    }

    int pixel(int x, int y) {
        return view.getFinalBitmap().getPixel(x, y);
    }

    void stroke(float x, float y, float toX) {
        // Down, move and up together form one finished stroke, which is one undo step; moving to
        // the same x makes a single dot.
        touch(view, MotionEvent.ACTION_DOWN, x, y + TOP);
        touch(view, MotionEvent.ACTION_MOVE, toX, y + TOP);
        touch(view, MotionEvent.ACTION_UP, toX, y + TOP);
    }

    void releaseThresholdAt(int threshold) {
        activity.magicSeekBar.setProgress(threshold);
        // setProgress does not fire the stop-tracking callback, so it is called here the way
        // releasing a drag would.
        shadowOf(activity.magicSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.magicSeekBar);
    }

    @Test
    public void brushErasesAndRestoresInFourSizes() {
        assertEquals(320, view.getFinalBitmap().getWidth());
        int[] buttons = {R.id.brush_size_1_button, R.id.brush_size_2_button, R.id.brush_size_3_button, R.id.brush_size_4_button};
        int[] sizes = {40, 60, 80, 100};
        for (int i = 0; i < 4; i++) {
            click(activity.findViewById(buttons[i]));
            assertTrue(activity.findViewById(buttons[i]).isSelected());
            stroke(240, 128, 240);
            int radius = sizes[i] / 2;
            // A dot at (240,128) lies in blue; with size 40 the radius is 20, so (257,128) must be
            // cleared and (263,128) still blue, which pins the brush diameter to the button's
            // size.
            assertEquals(0, Color.alpha(pixel(240 + radius - 3, 128)));
            assertEquals(Color.BLUE, pixel(240 + radius + 3, 128));
            // Undo clears the dot so the next size is measured on untouched pixels.
            click(activity.undoButton);
        }

        stroke(20, 20, 60);
        assertEquals(0, Color.alpha(pixel(40, 20)));
        click(activity.uneraseSubButton);
        assertTrue(activity.uneraseSubButton.isSelected() && !activity.eraseSubButton.isSelected());
        stroke(20, 20, 60);
        // In unerase mode the same stroke brings back the original red, not blue or a blank.
        assertEquals(A, pixel(40, 20));
    }

    @Test
    public void magicWandClearsTheConnectedRegionWithinTheThresholdAndRestoresIt() {
        click(activity.magicButton);
        assertEquals(View.VISIBLE, activity.magicWandLayout.getVisibility());
        touch(view, MotionEvent.ACTION_DOWN, 20, 20 + TOP);
        // The tap clears the connected A block at once, but not B below it, nor the separate A
        // block, which is not connected to it.
        assertEquals(0, Color.alpha(pixel(20, 20)));
        assertEquals(B, pixel(20, 200));
        assertEquals(A, pixel(300, 250));

        // B differs from A by 10 in red: inside a threshold of 10, outside one of 9; the separate
        // block of A is never reached.
        releaseThresholdAt(10);
        assertEquals(0, Color.alpha(pixel(20, 200)));
        assertEquals(A, pixel(300, 250));
        // Blue at (200,20) touches the cleared region but differs far more than 10, so it stays.
        assertEquals(Color.BLUE, pixel(200, 20));
        releaseThresholdAt(9);
        // Releasing at a new threshold redoes the fill from the same tap: lowering it to 9 puts B
        // back while A stays cleared.
        assertEquals(B, pixel(20, 200));
        assertEquals(0, Color.alpha(pixel(20, 20)));
        view.undo();
        // The tap and both threshold changes form one undo step, so a single undo leaves nothing
        // more to undo.
        assertFalse(view.canUndo());
        assertEquals(A, pixel(20, 20));

        view.redo();
        click(activity.magicRestoreButton);
        // The restore button switches the view to mode 3, where a wand tap brings pixels back
        // instead of clearing them.
        assertEquals(3, view.getMode());
        touch(view, MotionEvent.ACTION_DOWN, 20, 20 + TOP);
        assertEquals(A, pixel(20, 20));
    }

    @Test
    public void moveShiftsTheImageAndMirrorFlipsIt() {
        click(activity.positionButton);
        // These touches go in raw view coordinates, with no TOP added.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 110);
        float[] origin = {0, 0};
        view.transform.mapPoints(origin);
        assertEquals(30, origin[0], 0.01);
        // The drag of (30,10) adds to the image's starting position of (0,TOP), so the image
        // origin lands at (30,TOP+10).
        assertEquals(TOP + 10, origin[1], 0.01);

        click(activity.mirrorButton);
        // Mirroring flips across the 320 px width, so a pixel at x lands at 319 - x: A's (20,20)
        // shows at (299,20), and the bottom-right A block reaches (20,250).
        assertEquals(A, pixel(319 - 20, 20));
        assertEquals(Color.BLUE, pixel(20, 20));
        assertEquals(A, pixel(20, 250));
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndMirrorWithTheirButtons() {
        stroke(20, 20, 60);
        assertTrue(activity.undoButton.isEnabled());
        assertFalse(activity.redoButton.isEnabled());
        // A disabled undo or redo button is dimmed to alpha 0.3.
        assertEquals(0.3f, activity.redoButton.getAlpha(), 0.01);
        click(activity.mirrorButton);

        click(activity.undoButton);
        // The first undo removes only the mirror, so the stroke's cleared pixel stays at its
        // unmirrored spot.
        assertEquals(0, Color.alpha(pixel(40, 20)));
        assertTrue(activity.redoButton.isEnabled());
        click(activity.undoButton);
        assertEquals(A, pixel(40, 20));
        assertFalse(activity.undoButton.isEnabled());
        assertEquals(0.3f, activity.undoButton.getAlpha(), 0.01);

        click(activity.redoButton);
        assertEquals(0, Color.alpha(pixel(40, 20)));
        // A new stroke after undo drops the mirror that redo could have brought back.
        stroke(200, 200, 220);
        assertFalse(activity.redoButton.isEnabled());
        // Undoing the new stroke leaves the first stroke unmirrored, showing the mirror was gone
        // from history and not just hidden.
        view.undo();
        assertEquals(0, Color.alpha(pixel(40, 20)));
        assertEquals(Color.BLUE, pixel(210, 200));
    }

    @Test
    public void backgroundCyclesAndNextHandsOnTheErasedImage() {
        click(activity.colorButton);
        // Each press of the color button moves the background on: white, black, then the bgerase
        // drawable.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        click(activity.colorButton);
        assertEquals(Color.BLACK, ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        click(activity.colorButton);
        assertEquals(R.drawable.bgerase, shadowOf(activity.mainLayout.getBackground()).getCreatedFromResId());

        stroke(20, 20, 60);
        click(activity.nextButton);
        // The final bitmap is handed on as the same object, so the next screen gets the erased
        // pixels directly.
        assertSame(view.getFinalBitmap(), EraserActivity.resultBitmap);
        assertEquals(0, Color.alpha(EraserActivity.resultBitmap.getPixel(40, 20)));
        assertEquals(ImageEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
