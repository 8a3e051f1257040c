/*
 * Lets the user trace a freehand outline over a photo and reports the closed outline, its bounds
 * and its sampled points through CropListener when the finger lifts. The constructor loads the
 * image from ShowImageActivity.imageUri via loadScaledBitmap, which subsamples and scales it to
 * about 1.2 million pixels and applies the orientation read from the content provider. setup then
 * prepares the paints, the paths and the magnifier buffer. onDraw fits the bitmap into imageRect
 * and, while a finger is down, maps the touch into bitmap pixels so drawMagnifier can show a round
 * zoom with the traced trail. Touches also pass through hitTest and dragSelection, which move or
 * resize cropRect by edge flags.
 */
package app.sticker.editor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.crop2.ShowImageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CropView extends View {
    /**
     * Colour of the disk drawn on the view canvas behind the magnifier lens.
     */
    public static final int SHADOW_COLOR = Color.parseColor("#37343b");
    public PointF movePoint;
    public ArrayList<PointF> points;
    public Rect imageRect;
    public Rect previewRect;
    public float touchX;
    public float touchY;
    /**
     * Bitmap pixels per view pixel, set by getExactTouchPoint and used by drawMagnifier for its
     * source size and stroke scaling.
     */
    public float scale;
    public Bitmap shadowBitmap;
    public Bitmap scratchBitmap;
    public Bitmap bufferBitmap;
    public Canvas bufferCanvas;
    public Path magnifierPath;
    public Rect magnifierRect;
    public Rect sourceRect;
    public boolean magnifierBelow;
    public Bitmap glassBitmap;
    public Paint borderPaint;
    public Paint backgroundPaint;
    public RectF imageBounds;

    public int strokeColor;
    public RectF cropRect;
    public Context context;
    public Path strokePath;
    public Paint strokePaint;
    public Paint maskPaint;
    public float lastX;
    public float lastY;
    public float strokeWidth;
    public CropListener listener;
    public boolean zoomed;
    public float zoom;
    public float currentX;
    public float currentY;
    public boolean touching;

    public Uri imageUri;
    public Bitmap sourceBitmap;
    /**
     * Last hitTest result other than 1; dragSelection keeps using it while later events hit
     * nothing.
     */
    public int activeHandle;
    public float prevX;

    public int screenWidth;
    public float prevY;
    /**
     * Orientation in degrees from readOrientation, -1 when the provider gives none.
     */
    public int rotation;
    public PointF downPoint;

    /**
     * Every event both extends the traced outline and feeds the selection drag; returning true
     * keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.currentX = event.getX();
        this.currentY = event.getY();
        float x = event.getX();
        float y = event.getY();

        invalidate();
        // Makes onDraw draw the magnifier; only ACTION_UP and ACTION_CANCEL clear it.
        this.touching = event.getAction() != MotionEvent.ACTION_CANCEL;
        // A new gesture discards the previous outline, samples and magnifier trail, so each crop
        // is one stroke from one down to one up.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.points.clear();
            this.points.add(new PointF(x, y));
            this.strokePath.reset();
            this.strokePath.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
            // movePoint keeps the start of the stroke so ACTION_UP can close the outline back to
            // it.
            this.movePoint.x = this.lastX;
            this.movePoint.y = this.lastY;
            this.magnifierPath.reset();
            this.strokePaint.setColor(this.strokeColor);
            this.invalidate();
        }

        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            // Moves under 4 px on both axes are dropped: from (10,10) a move to (12,13) adds
            // nothing, while (14,10) adds a point and a path segment.
            if(dx >= 4f || dy >= 4f) {
                this.strokePath.lineTo(x, y);
                this.lastX = x;
                this.lastY = y;
                this.points.add(new PointF(x, y));
            }

            this.invalidate();
        }

        if(event.getAction() == MotionEvent.ACTION_UP) {
            this.touching = false;
            x = this.currentX;
            y = this.currentY;
            // downPoint receives the last sampled point, which is the end of the stroke.
            this.downPoint.x = this.lastX;
            this.downPoint.y = this.lastY;
            this.strokePath.lineTo(x, y);
            // Closing back to the start point makes the outline a closed shape; its bounds are
            // written into cropRect.
            this.strokePath.lineTo(this.movePoint.x, this.movePoint.y);
            this.strokePath.computeBounds(this.cropRect, false);
            this.magnifierPath.reset();
            // listener must have been set through setOnActionListener before a finger lifts, since
            // it is called here without a null check.
            this.listener.onCropped(this.cropRect, this.strokePath, this.points);
            this.invalidate();
        }
        // When the touch hits an edge or the inside, that becomes activeHandle and prev is reset
        // to the touch, so this event drags by zero; only when it hits nothing (1) does the stored
        // handle move by the distance since the last event.
        int which = this.hitTest(event.getX(), event.getY());
        if(which != 1) {
            this.activeHandle = which;
            this.prevX = event.getX();
            this.prevY = event.getY();
        }

        dragSelection(this.activeHandle, event.getX() - this.prevX, event.getY() - this.prevY);
        this.prevX = event.getX();
        this.prevY = event.getY();
        return true;
    }

    /**
     * Any exception while loading is logged, and setup still runs afterwards so paints, paths and
     * the magnifier buffer exist either way.
     */
    public CropView(Context context) {
        super(context);
        this.setBackgroundColor(Color.BLACK);

        this.context = context;

        this.borderPaint = new Paint();
        this.imageBounds = new RectF();
        this.points = new ArrayList<>();
        this.strokePaint = new Paint();
        this.downPoint = new PointF();
        this.movePoint = new PointF();
        this.cropRect = new RectF();
        this.magnifierBelow = true;
        this.strokeWidth = 8f;
        this.strokeColor = Color.WHITE;
        try {
            this.imageUri=ShowImageActivity.imageUri;

            this.sourceBitmap= loadScaledBitmap(imageUri);

            int imageOrientation = new ExifInterface(sourceBitmap.toString()).
                    getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.e("SomeView", "orientation: "+imageOrientation);

            this.sourceBitmap=Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);

        }
        catch(Exception e) {
            Log.e("SomwView", ("IOException: " + e.toString()));
        }
        this.setup();
    }

    // maps the touch position on the view to pixel coordinates of the source bitmap
    private void getExactTouchPoint() {
        // A 1200 px wide bitmap drawn 600 px wide gives scale 2, so a touch at (350,250) with
        // imageRect at left 50, top 100 becomes (600,300). imageRect must already have been set by
        // onDraw.
        this.scale = (float) this.sourceBitmap.getWidth() / this.imageRect.width();
        this.touchX = this.currentX - this.imageRect.left;
        this.touchY = this.currentY - this.imageRect.top;
        this.touchX = this.touchX * this.scale;
        this.touchY = this.touchY * this.scale;
    }

    // returns edge flags (1 none, 3 left, 4 right, 8 top, 16 bottom) or 32 when inside the selection
    public int hitTest(float x, float y) {
        // With cropRect (100,100,300,300): a touch at (105,200) is within 20 px of the left edge
        // and inside the vertical band, giving 3; at (200,200) no edge matches, so 1 becomes 32
        // because the point is inside; at (500,500) it stays 1.
        int result = 1;
        boolean inVerticalRange = y >= this.cropRect.top - 20f && y < this.cropRect.bottom + 20f;
        boolean inHorizontalRange = x >= this.cropRect.left - 20f && x < this.cropRect.right + 20f;
        // Left is 3 rather than 2 so the base flag 1 stays set; dragSelection tests bit 2 to tell
        // the left edge from the right.
        int edges = Math.abs(this.cropRect.left - x) >= 20f || !inVerticalRange ? 1 : 3;
        if(Math.abs(this.cropRect.right - x) < 20f) {
            if(inVerticalRange) {
                edges = edges | 4;
            }
        }

        if(Math.abs(this.cropRect.top - y) < 20f && inHorizontalRange) {
            edges = edges | 8;
        }

        if(Math.abs(this.cropRect.bottom - y) < 20f && inHorizontalRange) {
            edges = edges | 16;
        }

        // Only a touch near no edge can count as inside, so edge grabs take precedence over
        // moving.
        if(edges == result && this.cropRect.contains(((int)x), ((int)y))) {
            edges = 32;
        }

        return edges;
    }

    /**
     * Returns the "orientation" column of the first row, or -1 when there is no cursor (a file
     * uri), no row or no such column. The cursor is closed on every path.
     */
    public int readOrientation(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"orientation"}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            boolean movedToFirst = cursor.moveToFirst();
            if (!movedToFirst || cursor.getColumnIndex("orientation") < 0)
            {
                return -1;
            }
            // The projection has a single column, so index 0 is the orientation column.
            return cursor.getInt(0);

        } finally {
            cursor.close();
        }

    }

    /**
     * Returns the decoded, scaled and rotated bitmap, or null when opening or reading the stream
     * throws an IOException.
     */
    public final Bitmap loadScaledBitmap(Uri imageUri) {
        InputStream stream = null;
        try {
            stream = this.context.getContentResolver().openInputStream(imageUri);
            this.rotation = this.readOrientation(this.context, this.imageUri);
            Log.e("SomeView", ("Orientation = " +rotation));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions; the stream is then closed and a fresh one
            // opened for the real decode.
            options.inJustDecodeBounds = true;
            double maxPixels = 1.2E06;
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int sampleSize = 1;

            // grow the sample size until the decoded pixel count fits the budget
            while(true) {
                // Finds the smallest whole sample size s with width*height/s² ≤ 1.2e6: for
                // 4000x3000 (12e6), s=3 gives about 1.33e6, still over, and s=4 gives 0.75e6, so
                // the loop stops at 4.
                if (((((double) (options.outWidth * options.outHeight)) * (1.0 / Math.pow(sampleSize, 2))) <= maxPixels)) {
                    break;
                }
                ++sampleSize;
            }
            InputStream input = this.context.getContentResolver().openInputStream(imageUri);

            Bitmap bm = null;

            // Images already within the budget are decoded at full size.
            if (sampleSize <= 1) {
                bm = BitmapFactory.decodeStream(input);
            }
            else {

                // decode one step larger, then scale down to the pixel budget
                --sampleSize;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = sampleSize;
                Bitmap decoded = BitmapFactory.decodeStream(input, null, opts);
                int scaledHeight = decoded.getHeight();
                int scaledWidth = decoded.getWidth();
                double aspectRatio=((double) scaledWidth / scaledHeight);
                // The target keeps the aspect ratio at an area of maxPixels: for about 4:3, height
                // is sqrt(1.2e6 / 1.333) ≈ 949 and width ≈ 1265.
                double newHeight = Math.sqrt(maxPixels / aspectRatio);
                double newWidth = newHeight / scaledHeight * scaledWidth;
                bm = Bitmap.createScaledBitmap(decoded, ((int) newWidth), ((int) newHeight), true);

                // The intermediate decode is released once the scaled copy exists.
                decoded.recycle();
                System.gc();
            }

            input.close();

            // 90, 180 and 270 rotate. 0 and -1 leave the bitmap as decoded.
            Matrix matrix = new Matrix();
            if(this.rotation == 90) {
                matrix.postRotate(90f);
            }
            else if(this.rotation == 180) {
                matrix.postRotate(180f);
            }
            else if(this.rotation == 270) {
                // Turning by -90 degrees is the same as 270.
                matrix.postRotate(-90f);
            }

            // The bitmap is rebuilt through the matrix in every case, including the unrotated
            // ones.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return bm;
        }
        catch(IOException e1) {
            Log.e("", e1.getMessage(), e1);
        }

        return null;
    }


    /**
     * Clears the selection, outline and sampled points; the magnifier trail is left for the next
     * ACTION_DOWN to reset.
     */
    public void reset() {
        this.cropRect.setEmpty();
        this.strokePath.reset();
        this.points.clear();
        this.invalidate();
    }

    /**
     * type is a hitTest result: 1 does nothing, 32 moves, anything else resizes. Because
     * resizeSelection grows both sides equally, left and top deltas are negated: dragging the left
     * edge 10 px left (dx=-10, type 3) becomes dx=10, widening the box by 10 on each side.
     */
    public void dragSelection(int type, float dx, float dy) {
        if(type == 1) {
            return;
        }

        if(type == 32) {
            this.moveSelection(dx, dy);
            return;
        }

        if((type & 2) != 0) {
            dx = -dx;
        }

        // Bits 2 and 4 are the left and right flags; with neither, horizontal motion is ignored.
        // Bits 8 and 16 do the same for vertical motion.
        if((type & 6) == 0) {
            dx = 0f;
        }

        if((type & 8) != 0) {
            dy = -dy;
        }

        if((type & 24) == 0) {
            dy = 0f;
        }

        this.resizeSelection(dx, dy);
    }

    public void drawMagnifier(Canvas canvas) {
        int margin = 20;
        // A left of 0 only occurs before the first placement; the magnifier then starts at the top
        // right, 20 px in.
        if(this.magnifierRect.left == 0) {
            this.magnifierRect.offsetTo(canvas.getWidth() - (this.magnifierRect.width() + margin), margin);
        }

        // magnifierBelow records which half of the view the magnifier is in; when the finger
        // enters it, it jumps to the opposite end so it moves out from under the touch.
        if((this.getHeight() / 2) < this.magnifierRect.bottom) {
            this.magnifierBelow = true;
        } else if((this.getHeight() / 2) > this.magnifierRect.top){
            this.magnifierBelow = false;
        }

        if((this.magnifierRect.contains(((int)this.currentX), ((int)this.currentY))) && !this.magnifierBelow) {
            this.magnifierRect.offsetTo(canvas.getWidth() - (this.magnifierRect.width() + 20), canvas.getHeight() - (this.magnifierRect.height() + 20));
        }

        if((this.magnifierRect.contains(((int)this.currentX), ((int)this.currentY))) && (this.magnifierBelow)) {
            this.magnifierRect.offsetTo(canvas.getWidth() - (this.magnifierRect.width() + 20), 20);
        }

        // radius is in bitmap pixels: on a 1080 px screen the magnifier is 540 wide, 540/8 is 67
        // in integer division, and with scale 2 the source square is 268 px, giving scaleFactor
        // about 2.01.
        int radius = (int) (this.magnifierRect.width() / 8 * this.scale);
        this.sourceRect = new Rect(((int)this.touchX) - radius, ((int)this.touchY) - radius, radius + ((int)this.touchX), radius + ((int)this.touchY));

        float scaleFactor = (float) this.magnifierRect.width() / this.sourceRect.width();
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);

        // The buffer is cleared and an opaque disk drawn, then SRC_IN keeps bitmap pixels only
        // inside that disk, which makes the lens round.
        this.bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.bufferCanvas.drawCircle(this.previewRect.centerX(), this.previewRect.centerY(), this.previewRect.width() / 2, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.bufferCanvas.drawBitmap(this.sourceBitmap, this.sourceRect, this.previewRect, maskPaint);

        Paint trailPaint = new Paint();
        // Width and dashes are scaled by scale and scaleFactor so the trail looks like the
        // on-screen stroke enlarged.
        trailPaint.setStrokeWidth((this.strokeWidth * this.scale) * scaleFactor);
        trailPaint.setColor(Color.WHITE);

        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setPathEffect(new DashPathEffect(new float[]{20f * this.scale * scaleFactor, 35f * this.scale * scaleFactor}, 0f));


        trailPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float touchX,touchY;

        // The trail is kept in magnified bitmap coordinates and gains one vertex per frame while
        // the finger is down.
        touchX = this.touchX*scaleFactor;
        touchY = this.touchY*scaleFactor;
        if(this.magnifierPath.isEmpty()) {
            Log.e("SomeView", ("points = "));
            this.magnifierPath.moveTo(touchX, touchY);

        }
        else {
            this.magnifierPath.lineTo(touchX, touchY);

        }

        // center the path on the touch point inside the magnifier, draw, then shift it back
        this.magnifierPath.offset(-touchX, -touchY);
        this.magnifierPath.offset(this.magnifierRect.width() / 2, this.magnifierRect.width() / 2);


        this.bufferCanvas.drawPath(this.magnifierPath, trailPaint);



        // Undoing both offsets returns the stored path to its own coordinates, so the next frame
        // can append to it.
        this.magnifierPath.offset(-(this.magnifierRect.width() / 2), -(this.magnifierRect.width() / 2));
        this.magnifierPath.offset(touchX,touchY);

        // The glass image is laid over the lens; the shadow disk goes on the view canvas before
        // the buffer so it sits behind it.
        this.bufferCanvas.drawBitmap(this.glassBitmap, null, this.previewRect, null);
        maskPaint.setXfermode(null);
        maskPaint.setColor(SHADOW_COLOR);
        canvas.drawCircle(this.magnifierRect.centerX(), this.magnifierRect.centerY(), this.magnifierRect.width() / 2, maskPaint);
        canvas.drawBitmap(this.bufferBitmap, null, this.magnifierRect, null);
    }

    /**
     * Must run after the constructor has created strokePaint, which it configures here; it creates
     * both paths, the magnifier and its offscreen buffer.
     */
    public void setup() {
        this.screenWidth = this.context.getApplicationContext().
                getResources().getDisplayMetrics().widthPixels;

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(Color.BLACK);
        this.glassBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.glass);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.sourceRect = new Rect();
        int width = this.screenWidth;
        // The magnifier is a square half the screen width; previewRect covers the whole buffer
        // from its origin.
        this.magnifierRect = new Rect(0, 0, width / 2, width / 2);
        this.previewRect = new Rect(0, 0, this.magnifierRect.width(),
                this.magnifierRect.height());

        this.bufferBitmap = Bitmap.createBitmap(this.magnifierRect.width()
                , this.magnifierRect.height(), Bitmap.Config.ARGB_8888);
        this.bufferCanvas = new Canvas(this.bufferBitmap);
        this.zoom = 1f;
        this.zoomed = false;

        this.strokePath = new Path();
        this.magnifierPath = new Path();



        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is dashed 20 px on, 35 px off.
        this.strokePaint.setPathEffect(new DashPathEffect(new float[]{20f, 35f}, 0f));



        this.maskPaint = new Paint();
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Negated deltas make inset grow each side by dx and dy, so a dx of 10 widens the box by 20
     * around the same centre.
     */
    public void resizeSelection(float dx, float dy) {
        RectF cropRect = this.cropRect;

        cropRect.inset(-dx, -dy);

        float minHeight = 25f;

        // A width under 25 is widened evenly: 15 becomes 25 by adding 5 on each side.
        if(cropRect.width() < minHeight) {
            cropRect.inset((-(minHeight - cropRect.width())) / 2f, 0f);
        }

        // When zoomed, the minimum height becomes 25 divided by zoom; width is checked against 25
        // before this change.
        if(this.zoomed) {
            minHeight = 25f / this.zoom;
        }

        if(cropRect.height() < minHeight) {
            cropRect.inset(0f, (-(minHeight - cropRect.height())) / 2f);
        }

        this.invalidate();
    }

    /**
     * Moves the box without changing its size.
     */
    public void moveSelection(float dx, float dy) {
        this.cropRect.offset(dx, dy);
        this.invalidate();
    }

    /**
     * Returns the orientation found by readOrientation during loading, -1 when unknown.
     */
    public int getAngle() {
        return this.rotation;
    }

    public Bitmap getBitmap() {
        return this.sourceBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.sourceBitmap != null) {
            // The bitmap is first fit to the view width and centred vertically; if that is taller
            // than the view it is fit to the height and centred horizontally. A 1264x948 bitmap in
            // a 1080x1920 view gets height 810 and top 555, so imageRect is (0,555,1080,1365).
            float ratio = (float) this.sourceBitmap.getWidth() / this.sourceBitmap.getHeight();
            float newHeight = this.getWidth() / ratio;
            float newWidth = this.getWidth();
            this.imageBounds.top = (this.getHeight() - newHeight) / 2f;
            this.imageBounds.bottom = (this.getHeight() - newHeight) / 2f;
            if(newHeight > this.getHeight()) {
                newHeight = this.getHeight();
                newWidth = newHeight * ratio;
                this.imageBounds.left = (this.getWidth() - newWidth) / 2f;
                this.imageBounds.right = (this.getWidth() - newWidth) / 2f;
                this.imageBounds.top = 0f;
                this.imageBounds.bottom = 0f;
                Log.e("View", this.getHeight() + " height : newHeight" + newHeight);
            }

            // imageRect is rebuilt on every draw and is what getExactTouchPoint maps touches
            // against.
            this.imageRect = new Rect(((int)this.imageBounds.left), ((int)this.imageBounds.top),
                    ((int)(this.imageBounds.left + newWidth)), ((int)(this.imageBounds.top + newHeight)));
            canvas.drawBitmap(this.sourceBitmap, null, this.imageRect, null);
            this.borderPaint.setColor(Color.BLUE);
        }

        // The stroke is drawn after the magnifier, so it appears over it.
        // Without a loaded image there is nothing to magnify.
        if(this.touching && this.sourceBitmap != null) {
            this.getExactTouchPoint();
            this.drawMagnifier(canvas);
        }

        canvas.drawPath(this.strokePath, this.strokePaint);
    }

    /**
     * The listener receives the outline on each ACTION_UP.
     */
    public void setOnActionListener(CropListener l) {
        this.listener = l;
    }

    /**
     * rect is the outline bounds and path the closed outline in view coordinates; points is the
     * view's own sample list, which it clears on the next ACTION_DOWN.
     */
    public interface CropListener {
        void onCropped(RectF rect, Path path, ArrayList<PointF> points);
    }
}
