/*
 * Shows a picked image in a CropView, cuts out the region the user traces and passes it to
 * EraserActivity. onResume reads the uri extra into the static imageUri and installs a fresh
 * CropView with this as its listener. onCropped calls showCropConfirmation, which cuts a preview
 * first; Done cuts again with openEraser set, stores the result in the static croppedBitmap,
 * starts the eraser screen and finishes. cropRegion maps the selection from screen to source
 * pixels, undoing rotation and display scale, decodes only that region, rotates it back and masks
 * it with the traced path. hasCrop and croppedPreview carry each cut's result to the dialog.
 */
package com.minovan.whatsp.personal.sticker.maker.crop2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.minovan.whatsp.personal.sticker.maker.R;

import app.sticker.editor.CropView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowImageActivity extends Activity implements CropView.CropListener {

    /**
     * Static; replaced from the intent on every onResume.
     */
    public static Uri imageUri;
    /**
     * Static hand-off to EraserActivity, set only by a cut made with openEraser true.
     */
    public static Bitmap croppedBitmap;
    public CropView cropView;
    public Bitmap croppedPreview;
    public Intent intent;
    /**
     * CropView angle in degrees; cropRegion maps only 0, 90, 180 and 270.
     */
    public int rotation = 0;
    /**
     * Set when the dialog is shown and cleared only by Close, so a second selection does not open
     * another dialog.
     */
    public boolean dialogShown;
    /**
     * 1 after a successful cut, else 0.
     */
    public int hasCrop = 0;

    /**
     * Cuts rectF and path, given in view coordinates, out of the full-size image. With openEraser
     * false it only fills croppedPreview; with true it also sets croppedBitmap, opens the eraser
     * and finishes. A clamped region of 10 source pixels or less per side gives a toast and a null
     * preview.
     */
    @SuppressLint("NewApi")
    public final void cropRegion(RectF rectF, Path path, boolean openEraser) throws IOException {
        rotation = cropView.getAngle();
        // Only a cut made by this call counts, not one from an earlier selection.
        hasCrop = 0;
        InputStream openInputStream = getContentResolver().openInputStream(imageUri);
        Options options = new Options();
        options.inJustDecodeBounds = true;
        // The bounds pass needs a file path: the uri's own path when there is no cursor, else the
        // _data column. If neither decodes, outWidth stays 0 or below and is filled from the
        // region decoder.
        Cursor query = getContentResolver().query(imageUri, null, null, null, null);
        if (query == null) {
            BitmapFactory.decodeFile(imageUri.getPath(), options);
        } else {
            query.moveToFirst();
            int dataColumn = query.getColumnIndex("_data");
            if (dataColumn >= 0) {
                BitmapFactory.decodeFile(query.getString(dataColumn), options);
            }
            query.close();
        }
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(openInputStream, false);
        // The decoder keeps its own copy of the image, and gives its size where no file path did.
        openInputStream.close();
        if (options.outWidth <= 0) {
            options.outWidth = decoder.getWidth();
            options.outHeight = decoder.getHeight();
        }
        RectF rectF2 = new RectF(rectF);
        // Makes the selection relative to the image's top-left corner on screen instead of the
        // view's.
        rectF2.offset((float) (-cropView.imageRect.left), (float) (-cropView.imageRect.top));
        Path path2 = new Path(path);
        // The path becomes relative to the selection's corner, matching the origin of the decoded
        // region.
        path2.offset(-rectF.left, -rectF.top);
        boolean sideways = rotation == 270 || rotation == 90;
        // Source pixels per screen pixel. At 90 or 270 degrees the screen height spans the source
        // width. Example: a 3000 px wide source shown 750 px wide at 0 degrees gives scale 4.
        float scale = (float) options.outWidth / (sideways ? cropView.imageRect.height() : cropView.imageRect.width());
        int i = rotation;
        int width2 = cropView.imageRect.width();
        int height = cropView.imageRect.height();
        // Turns the rectangle back into unrotated image coordinates. Example at 90 with width2
        // 600: left 100, top 50, right 300, bottom 150 becomes left 50, top 300, right 150, bottom
        // 500.
        if (i != 0) {
            if (i == 90) {
                rectF2 = new RectF(rectF2.top, ((float) width2) - rectF2.right, rectF2.top + rectF2.height(), ((float) width2) - rectF2.right + rectF2.width());
            } else if (i == 180) {
                rectF2 = new RectF(((float) width2) - rectF2.right, ((float) height) - rectF2.bottom, ((float) width2) - rectF2.left, ((float) height) - rectF2.top);
            } else if (i == 270) {
                rectF2 = new RectF(((float) height) - rectF2.bottom, rectF2.left, ((float) height) - rectF2.top, rectF2.right);
            }
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        RectF rectF3 = new RectF();
        matrix.mapRect(rectF3, new RectF(rectF2));
        Rect rect = new Rect();
        // roundOut grows the rectangle to whole pixels so edge pixels are kept; the next line
        // clamps it to the source bounds.
        rectF3.roundOut(rect);
        rect.set(rect.left <= 0 ? 0 : rect.left, rect.top <= 0 ? 0 : rect.top, rect.right > options.outWidth ? options.outWidth : rect.right, rect.bottom > options.outHeight ? options.outHeight : rect.bottom);
        // Both sides must exceed 10 source pixels after clamping.
        if (rect.width() > 10 && rect.height() > 10) {
            float f2;
            options.inJustDecodeBounds = false;
            // Sources under 2000 px on both sides decode at full size. Otherwise inSampleSize 2
            // halves each side, and f2 records that factor for scaling the path.
            if (options.outWidth < 2000) {
                if (options.outHeight < 2000) {
                    f2 = 1.0f;
                    Bitmap decodeRegion = decoder.decodeRegion(rect, options);
                    decoder.recycle();
                    matrix.reset();
                    // The decoded region is turned by the view angle so the cut faces the way the
                    // user saw it.
                    matrix.postRotate((float) rotation);
                    if (!(decodeRegion == null || decodeRegion.getWidth() <= 10)) {
                        if (decodeRegion.getHeight() > 10) {
                            decodeRegion = Bitmap.createBitmap(decodeRegion, 0, 0, decodeRegion.getWidth(), decodeRegion.getHeight(), matrix, true);
                            Bitmap createBitmap = Bitmap.createBitmap(decodeRegion.getWidth(), decodeRegion.getHeight(), Config.ARGB_8888);
                            matrix = new Matrix();
                            // The path is in screen units; scale / f2 takes it to decoded pixels,
                            // e.g. scale 4 gives 4 at full size and 2 at half size.
                            f2 = scale / f2;
                            matrix.setScale(f2, f2);
                            path2.transform(matrix);
                            Canvas canvas = new Canvas(createBitmap);
                            Paint paint = new Paint();
                            canvas.save();
                            // Clipping to the path leaves every pixel outside it transparent in
                            // the ARGB_8888 bitmap.
                            canvas.clipPath(path2);
                            canvas.drawBitmap(decodeRegion, 0.0f, 0.0f, paint);
                            canvas.restore();
                            hasCrop = 1;
                            croppedPreview = createBitmap;
                            if (openEraser) {
                                croppedBitmap = createBitmap;
                                startActivity(new Intent(this, EraserActivity.class));
                                finish();
                            }
                        }
                    }
                    return;
                }
            }
            // Large images are decoded at half resolution
            options.inSampleSize = 2;
            f2 = 2.0f;
            Bitmap decodeRegion2 = decoder.decodeRegion(rect, options);
            decoder.recycle();
            matrix.reset();
            matrix.postRotate((float) rotation);
            if (decodeRegion2 != null && decodeRegion2.getWidth() > 10 && decodeRegion2.getHeight() > 10) {
                decodeRegion2 = Bitmap.createBitmap(decodeRegion2, 0, 0, decodeRegion2.getWidth(), decodeRegion2.getHeight(), matrix, true);
                Bitmap createBitmap2 = Bitmap.createBitmap(decodeRegion2.getWidth(), decodeRegion2.getHeight(), Config.ARGB_8888);
                matrix = new Matrix();
                float f3 = scale / f2;
                matrix.setScale(f3, f3);
                path2.transform(matrix);
                Canvas canvas2 = new Canvas(createBitmap2);
                Paint paint2 = new Paint();
                canvas2.save();
                canvas2.clipPath(path2);
                canvas2.drawBitmap(decodeRegion2, 0.0f, 0.0f, paint2);
                canvas2.restore();
                hasCrop = 1;
                croppedPreview = createBitmap2;
                if (openEraser) {
                    croppedBitmap = createBitmap2;
                    startActivity(new Intent(this, EraserActivity.class));
                    finish();
                }
            }
            return;
        }
        // Reached when the clamped region is too small; the preview is cleared so the dialog has
        // nothing to show.
        decoder.recycle();
        croppedPreview = null;
        hasCrop = 0;
        Toast.makeText(this, "Unable to cut the selected Area. Please Select large area to Cut.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and before any content view; the
        // content view is set in onResume.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Toast toast = Toast.makeText(getApplicationContext(), "Click on Image to Crop And Then Proceed....", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 100, 200);
        toast.show();
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        try {
            // On platforms without getSize this throws NoSuchMethodError, and getWidth and
            // getHeight fill point instead.
            defaultDisplay.getSize(point);
        } catch (NoSuchMethodError unused) {
            point.x = defaultDisplay.getWidth();
            point.y = defaultDisplay.getHeight();
        }
    }

    /**
     * Builds the preview first with openEraser false. The dialog opens only when a region was cut
     * and none is already showing, so repeated onCropped calls do not stack dialogs.
     */
    public final void showCropConfirmation(final RectF rectF, final Path path) throws IOException {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_confirmation);
        ImageView doneButton = (ImageView) dialog.findViewById(R.id.button_done);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.button_close);
        ImageView croppedView = (ImageView) dialog.findViewById(R.id.imageView_cropped);
        // A failed preview leaves hasCrop at 0 and croppedPreview null, so the dialog is not
        // shown.
        cropRegion(rectF, path, false);
        if (hasCrop != 0 && !dialogShown) {
            dialog.show();
            dialogShown = true;
        }
        croppedView.setImageBitmap(croppedPreview);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done releases the preview before cutting again with openEraser true, which
                // decodes a fresh bitmap.
                if (croppedPreview != null) {
                    croppedPreview.recycle();
                    croppedPreview = null;
                }
                try {
                    cropRegion(rectF, path, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close frees the preview, allows a new dialog and resets the crop view for
                // another selection.
                if (croppedPreview != null) {
                    croppedPreview.recycle();
                    croppedPreview = null;
                }
                dialogShown = false;
                cropView.reset();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCropped(RectF rect, Path path, ArrayList<PointF> points) {
        // Any exception from reading or cutting the image, IOException or runtime, ends in a toast
        // instead of leaving this screen.
        try {
            showCropConfirmation(rect, path);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to cut this image.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResume() {
        // Runs on every resume, so each return to this screen re-reads the uri extra and replaces
        // the content with a new CropView, dropping any selection in progress.
        super.onResume();
        intent = getIntent();
        imageUri = Uri.parse(intent.getStringExtra("uri"));
        cropView = new CropView(this);
        setContentView(cropView);
        cropView.setOnActionListener(this);
    }
}
