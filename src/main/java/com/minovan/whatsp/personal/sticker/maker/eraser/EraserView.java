package com.minovan.whatsp.personal.sticker.maker.eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.minovan.whatsp.personal.sticker.maker.crop2.EraserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap centred in the view and edits it by touch, in one of five modes: the brush
 * erases (ERASE_MODE) or brings the original pixels back (RESTORE_MODE); a tap with the magic
 * wand clears (MAGIC_REMOVE_MODE) or brings back (MAGIC_RESTORE_MODE) the connected region whose
 * colour lies within the threshold of the tapped pixel's; MOVE_MODE moves and zooms the image
 * with one or two fingers. Each stroke, wand tap and mirror is one step of undo and redo.
 */
public class EraserView extends View {
    public static final int ERASE_MODE = 0;
    public static final int RESTORE_MODE = 1;
    public static final int MAGIC_REMOVE_MODE = 2;
    public static final int MAGIC_RESTORE_MODE = 3;
    public static final int MOVE_MODE = 4;
    /** Steps kept for undo; the oldest goes first. */
    public static final int MAX_HISTORY = 20;

    /** The pixels that restoring brings back, mirrored along with the image. */
    public Bitmap original;
    public Bitmap image;
    /** From bitmap to view coordinates. */
    public final Matrix transform = new Matrix();
    public final Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public int mode = ERASE_MODE;
    public int eraseOffset = 40;
    public int magicThreshold = 15;
    public boolean mirrored;

    public final List<Step> history = new ArrayList<>();
    public int historyIndex;

    // The last wand tap, which a new threshold redoes: the image before it, where and which kind.
    public Bitmap magicBase;
    public int magicX;
    public int magicY;
    public boolean magicRestore;

    public boolean stroking;
    public float lastX;
    public float lastY;
    public float lastSpan;

    public EraserView(Context context, Bitmap bitmap, int width, int height, int viewWidth, int viewHeight) {
        super(context);
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        transform.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        transform.postTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);
        history.add(new Step(original, false));
    }

    public static class Step {
        public final Bitmap pixels;
        public final boolean mirrored;

        public Step(Bitmap pixels, boolean mirrored) {
            this.pixels = pixels;
            this.mirrored = mirrored;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** The brush's diameter on screen, in px. */
    public void setEraseOffset(int size) {
        eraseOffset = size;
    }

    public void setMagicThreshold(int threshold) {
        magicThreshold = threshold;
    }

    public void refresh() {
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        return image;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(image, transform, drawPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MOVE_MODE) {
            move(event);
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        Matrix toBitmap = new Matrix();
        transform.invert(toBitmap);
        toBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == MAGIC_REMOVE_MODE || mode == MAGIC_RESTORE_MODE) {
                    magicTap((int) point[0], (int) point[1]);
                } else {
                    // A stroke ends what a new threshold could redo.
                    magicBase = null;
                    stroking = true;
                    lastX = point[0];
                    lastY = point[1];
                    new Canvas(image).drawPoint(lastX, lastY, brushPaint());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroking) {
                    new Canvas(image).drawLine(lastX, lastY, point[0], point[1], brushPaint());
                    lastX = point[0];
                    lastY = point[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroking) {
                    stroking = false;
                    addStep();
                }
                break;
        }
        invalidate();
        return true;
    }

    /** Clears, or in RESTORE_MODE paints the original's pixels, in bitmap coordinates. */
    public Paint brushPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(eraseOffset / transform.mapRadius(1f));
        if (mode == RESTORE_MODE) {
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    public void move(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            lastSpan = span(event);
            lastX = (event.getX(0) + event.getX(1)) / 2;
            lastY = (event.getY(0) + event.getY(1)) / 2;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // The finger that stays leads from here on.
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(stays);
            lastY = event.getY(stays);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            if (event.getPointerCount() > 1) {
                x = (event.getX(0) + event.getX(1)) / 2;
                y = (event.getY(0) + event.getY(1)) / 2;
                float span = span(event);
                if (lastSpan > 0) {
                    transform.postScale(span / lastSpan, span / lastSpan, x, y);
                }
                lastSpan = span;
            }
            transform.postTranslate(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            invalidate();
        }
    }

    public static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public void magicTap(int x, int y) {
        if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
            return;
        }
        magicBase = image.copy(Bitmap.Config.ARGB_8888, false);
        magicX = x;
        magicY = y;
        magicRestore = mode == MAGIC_RESTORE_MODE;
        applyMagic();
        addStep();
    }

    /** Does the last wand removal again with the current threshold, in place of its result. */
    public void applyMagicRemove() {
        if (magicBase != null && !magicRestore) {
            redoMagic();
        }
    }

    /** Does the last wand restoring again with the current threshold, in place of its result. */
    public void applyMagicRestore() {
        if (magicBase != null && magicRestore) {
            redoMagic();
        }
    }

    public void redoMagic() {
        image = magicBase.copy(Bitmap.Config.ARGB_8888, true);
        applyMagic();
        history.set(historyIndex, new Step(image.copy(Bitmap.Config.ARGB_8888, false), mirrored));
        invalidate();
    }

    /**
     * Removal clears the region of the image around the tap; restoring finds the region in the
     * original and copies its pixels back.
     */
    public void applyMagic() {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] source = pixels;
        if (magicRestore) {
            source = new int[width * height];
            original.getPixels(source, 0, width, 0, 0, width, height);
        }
        boolean[] region = region(source, width, height, magicX, magicY, magicThreshold);
        for (int i = 0; i < pixels.length; i++) {
            if (region[i]) {
                pixels[i] = magicRestore ? source[i] : 0;
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * The pixels joined to (x, y) through up, down, left and right neighbours whose every channel
     * differs from the pixel at (x, y) by at most threshold.
     */
    public static boolean[] region(int[] pixels, int width, int height, int x, int y, int threshold) {
        boolean[] region = new boolean[pixels.length];
        int[] stack = new int[pixels.length];
        int top = 0;
        int seed = pixels[y * width + x];
        stack[top++] = y * width + x;
        region[y * width + x] = true;
        while (top > 0) {
            int i = stack[--top];
            int px = i % width;
            int[] neighbours = {px > 0 ? i - 1 : -1, px < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : neighbours) {
                if (n >= 0 && n < pixels.length && !region[n] && similar(pixels[n], seed, threshold)) {
                    region[n] = true;
                    stack[top++] = n;
                }
            }
        }
        return region;
    }

    public static boolean similar(int a, int b, int threshold) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >>> shift) & 0xFF) - ((b >>> shift) & 0xFF)) > threshold) {
                return false;
            }
        }
        return true;
    }

    /** Flips the image, and the original that restoring reads, horizontally. */
    public void mirror() {
        image = flip(image).copy(Bitmap.Config.ARGB_8888, true);
        original = flip(original);
        mirrored = !mirrored;
        magicBase = null;
        addStep();
        invalidate();
    }

    public static Bitmap flip(Bitmap bitmap) {
        Matrix flip = new Matrix();
        flip.setScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
    }

    /** Records the image as a new step; the steps that undo had stepped back over are dropped. */
    public void addStep() {
        while (history.size() > historyIndex + 1) {
            history.remove(history.size() - 1);
        }
        history.add(new Step(image.copy(Bitmap.Config.ARGB_8888, false), mirrored));
        if (history.size() > MAX_HISTORY) {
            history.remove(0);
        }
        historyIndex = history.size() - 1;
        if (getContext() instanceof EraserActivity) {
            ((EraserActivity) getContext()).updateUndoState();
            ((EraserActivity) getContext()).updateRedoState();
        }
    }

    public boolean canUndo() {
        return historyIndex > 0;
    }

    public boolean canRedo() {
        return historyIndex < history.size() - 1;
    }

    public void undo() {
        if (canUndo()) {
            showStep(history.get(--historyIndex));
        }
    }

    public void redo() {
        if (canRedo()) {
            showStep(history.get(++historyIndex));
        }
    }

    public void showStep(Step step) {
        image = step.pixels.copy(Bitmap.Config.ARGB_8888, true);
        if (step.mirrored != mirrored) {
            original = flip(original);
            mirrored = step.mirrored;
        }
        magicBase = null;
        invalidate();
    }
}
