/*
 * Lets the user place text and emoji overlays on the bitmap left in EraserActivity.resultBitmap,
 * then flattens the canvas layout into a WebP file and hands its content URI to the sticker pack
 * screen. onCreate requests the ads, loads the image and wires the toolbar: add text opens a
 * dialog that puts the ClipartActivity view on the canvas, the colour and font buttons restyle
 * that view's text, and the lock button swaps the image's touch listener. The static canvasLayout
 * and static text are shared with the static helpers, which walk the canvas children by type. On
 * save, those helpers deselect overlays, hide their handles and close clipart editing before the
 * drawing cache is read.
 */
package com.minovan.whatsp.personal.sticker.maker.crop2;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.minovan.whatsp.personal.sticker.maker.OverlayText;
import com.minovan.whatsp.personal.sticker.maker.PopupMenuHelper;
import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.Selectable;
import com.minovan.whatsp.personal.sticker.maker.app2.StickerPackDetailsActivity2;
import app.sticker.editor.EditorOverlay;
import app.sticker.editor.FontAdapter;
import com.minovan.whatsp.personal.sticker.maker.editor.LockTouchListener;
import com.minovan.whatsp.personal.sticker.maker.editor.StickerListener;
import com.minovan.whatsp.personal.sticker.maker.editor.TypefaceCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Receives font picks as the FontAdapter listener and popup menu events as the PopupMenuHelper
 * callback; both are set to this instance in onCreate.
 */
public class ImageEditActivity extends AppCompatActivity implements StickerListener, FontAdapter.ItemClickListener, PopupMenuHelper.Callback {

    public RecyclerView fontList;
    public FontAdapter fontAdapter;
    public Bitmap sourceBitmap;
    public Typeface typeface = null;
    public List<String> fontNames;
    public ClipartActivity clipartView;
    public ImageView mainImage;
    /**
     * Static so the static helpers can reach it; its drawing cache is the image written on save.
     */
    public static RelativeLayout canvasLayout;
    public RecyclerView listView;
    public ImageView addTextButton, stickersButton, colorPickButton, applyFontButton, lockButton;
    public ImageView colorPreview;
    /**
     * Colour last sampled from the preview strip, each channel 0–255.
     */
    public static int selectedRed, selectedGreen, selectedBlue;
    public Bitmap colorBitmap;
    /**
     * Only 0 or 1 between taps: the lock button moves it to 1, and the next tap moves it to 2 and
     * at once back to 0.
     */
    public int lockState = 0;
    /**
     * Static text from the last confirmed dialog, kept across instances; null until then, and
     * while it is null the colour and font buttons only show a toast. An empty entry is stored as
     * "", not null.
     */
    public static String text = null;
    public PopupMenuHelper popupMenu;

    /**
     * Absolute path of the last WebP written, built in onOptionsItemSelected.
     */
    public String savedPath = "";

    public LinearLayout adContainer;
    public InterstitialAd interstitialAd;
    public AdView bannerAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_edit);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        AdRequest adRequest = requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        interstitialAd.loadAd(adRequest);
        
        popupMenu = new PopupMenuHelper();
        popupMenu.callback = this;

        adContainer = findViewById(R.id.mAdlayout);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(R.string.admob_banner_main_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = outMetrics.density;
        // During onCreate layout has not run, so getWidth is normally 0 and the screen width is
        // used instead.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Pixels to dp, truncated: 1080 px at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.a(this, adWidth);
        bannerAd.setAdSize(adSize);
        requestBuilder = new AdRequest.Builder();
        adRequest = requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        bannerAd.loadAd(adRequest);

        sourceBitmap = EraserActivity.resultBitmap;
        clipartView = new ClipartActivity(this);

        // Because text is static, a value from an earlier visit gives the new clipart text the
        // OpenSans_bi face from assets.
        if (text != null) {
            typeface = TypefaceCache.get(this, "fonts/OpenSans_bi.ttf");
            clipartView.clipartText.setTypeface(typeface);
        }

        addTextButton = findViewById(R.id.addtext);
        stickersButton = findViewById(R.id.stickers);
        colorPickButton = findViewById(R.id.colorpic);
        colorPreview = findViewById(R.id.imgcolor);
        applyFontButton = findViewById(R.id.applyfont);
        lockButton = findViewById(R.id.rotate);
        fontList = findViewById(R.id.rvfont);

        // Four columns; onItemClick maps positions 0–18 to font files.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        fontList.setLayoutManager(layoutManager);
        fontAdapter = new FontAdapter(this, fontNames);
        fontAdapter.listener = this;
        fontList.setAdapter(fontAdapter);

        mainImage = findViewById(R.id.Imageshow1);
        mainImage.setImageBitmap(sourceBitmap);
        canvasLayout = findViewById(R.id.layBg);
        listView = findViewById(R.id.rvlist);

        addTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTextInputDialog(ImageEditActivity.this);
            }
        });

        // Opens the popup menu and hides the list, the font grid and the colour preview so none of
        // them stays open behind it.
        stickersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show(getSupportFragmentManager(), popupMenu.getTag());
                listView.setVisibility(view.GONE);
                fontList.setVisibility(view.GONE);
                colorPreview.setVisibility(view.GONE);
            }
        });

        colorPickButton.setOnClickListener(new OnClickListener() {
            @Override
            @android.annotation.SuppressLint({"ClickableViewAccessibility"})
            public void onClick(View view) {
                clearTextSelection();
                commitClipartEdits();
                listView.setVisibility(view.GONE);
                fontList.setVisibility(view.GONE);
                if (ImageEditActivity.text != null) {
                    colorPreview.setVisibility(view.VISIBLE);
                    // The drawing cache gives a bitmap of the preview as drawn, so touch
                    // coordinates index its pixels directly.
                    colorPreview.setDrawingCacheEnabled(true);
                    colorPreview.buildDrawingCache(true);
                    colorPreview.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The text colour follows the finger while dragging.
                            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                                colorBitmap = colorPreview.getDrawingCache();
                                try {
                                    // A drag past the edge gives coordinates outside the bitmap,
                                    // getPixel throws, and the catch leaves the colour as it was.
                                    int pixel = colorBitmap.getPixel((int) event.getX(), (int) event.getY());
                                    selectedRed = Color.red(pixel);
                                    selectedGreen = Color.green(pixel);
                                    selectedBlue = Color.blue(pixel);
                                    clipartView.clipartText.setTextColor(Color.rgb(selectedRed, selectedGreen, selectedBlue));
                                } catch (Exception e) {
                                }
                            }
                            // Returning true on ACTION_DOWN is what keeps the following
                            // ACTION_MOVE events coming to this listener.
                            return true;
                        }
                    });
                    // Returning here skips the toast, which is only for the case with no text.
                    return;
                }
                Toast.makeText(ImageEditActivity.this.getApplicationContext(), "Select Text To Apply Color", Toast.LENGTH_SHORT).show();
            }
        });

        applyFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setVisibility(view.GONE);
                colorPreview.setVisibility(view.GONE);
                // The font grid opens only once text exists; its picks go to onItemClick.
                if (ImageEditActivity.text != null) {
                    fontList.setVisibility(view.VISIBLE);
                } else {
                    Toast.makeText(ImageEditActivity.this, "Select Text To Apply Font", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap first deselects text overlays, then advances lockState.
                clearTextSelection();
                lockState++;
                if (lockState == 1) {
                    // State 1: LockTouchListener handles touches on the image and the icon shows
                    // unlock.
                    mainImage.setOnTouchListener(new LockTouchListener());
                    lockButton.setImageResource(R.drawable.unlock);
                } else if (lockState == 2) {
                    // State 2: a listener that returns false consumes nothing, the icon shows
                    // lock, and lockState goes back to 0 for the next cycle.
                    mainImage.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                    lockButton.setImageResource(R.drawable.lock);
                    lockState = 0;
                }
            }
        });
    }

    /**
     * On Add, the entry is stored in the static text even when empty; only non-empty text is set
     * on the clipart view, which is then placed on the canvas.
     */
    public final void showTextInputDialog(ImageEditActivity imageEditActivity) {
        final EditText textInput = new EditText(imageEditActivity);
        AlertDialog.Builder builder = new AlertDialog.Builder(imageEditActivity);
        builder.setTitle("Add Text On Image");
        builder.setView(textInput);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ImageEditActivity.text = String.valueOf(textInput.getText());
                if (ImageEditActivity.text.isEmpty()) {
                    Toast.makeText(ImageEditActivity.this, "Write Some Text", Toast.LENGTH_SHORT).show();
                } else {
                    clipartView.clipartText.setText(ImageEditActivity.text);
                    // clipartLayout is taken off the canvas before clipartView is added to it.
                    canvasLayout.removeView(clipartView.clipartLayout);
                    canvasLayout.addView(clipartView);
                }
            }
        };
        builder.setPositiveButton("Add", onClickListener);
        // Cancel has no listener, so the dialog closes and text keeps its previous value.
        builder.setNegativeButton("Cancel", null);

        builder.create().show();
    }

    /**
     * Hiding the overlay buttons keeps them out of the saved drawing cache while their layout
     * space stays the same.
     */
    public static void hideHandles() {
        // Only EditorOverlay children change; their buttons and preview become INVISIBLE, not
        // GONE.
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof EditorOverlay) {
                EditorOverlay overlay = (EditorOverlay) canvasLayout.getChildAt(i);
                overlay.confirmButton.setVisibility(View.INVISIBLE);
                overlay.cancelButton.setVisibility(View.INVISIBLE);
                overlay.rotateButton.setVisibility(View.INVISIBLE);
                overlay.previewImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Calls hideControls on each ClipartActivity child of the canvas and leaves every other child
     * as it is.
     */
    public static void commitClipartEdits() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof ClipartActivity) {
                ((ClipartActivity) canvasLayout.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Calls deselect on each canvas child that implements Selectable.
     */
    public static void clearTextSelection() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof Selectable) {
                ((Selectable) canvasLayout.getChildAt(i)).deselect();
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_save) {
            // All three helpers run before the cache is enabled, so selection marks, handles and
            // clipart controls are not drawn into the saved image.
            clearTextSelection();
            hideHandles();
            commitClipartEdits();
            canvasLayout.setDrawingCacheEnabled(true);
            Bitmap canvasBitmap = canvasLayout.getDrawingCache();
            // Files go to CutPaste/Cut_Photos under external storage, named by the current time in
            // milliseconds, e.g. 1234567890123.webp.
            savedPath = Environment.getExternalStorageDirectory().toString() + "/CutPaste/Cut_Photos";
            // The result of mkdirs is not checked; if the folder still does not exist,
            // FileOutputStream throws an IOException, which goes to the catch below.
            new File(savedPath).mkdirs();
            savedPath = savedPath + File.separator + System.currentTimeMillis() + ".webp";
            File stickerFile = new File(savedPath);
            try {
                FileOutputStream out = new FileOutputStream(stickerFile);
                // Written as WebP at quality 90 from the cached snapshot of canvasLayout.
                canvasBitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
                out.flush();
                out.close();
                // The authority is the package name plus a fixed suffix; it must match a declared
                // FileProvider, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".com.almuslim.provider", stickerFile);
                // The sticker is added and the screen closes only after a successful write; on
                // IOException the screen stays open, a toast says so and nothing is added.
                StickerPackDetailsActivity2.stickerHandler.addSticker(uri, this);
                // Disabling the cache lets the view drop the snapshot bitmap.
                canvasLayout.setDrawingCacheEnabled(false);
                finish();
            } catch (IOException e2) {
                e2.printStackTrace();
                canvasLayout.setDrawingCacheEnabled(false);
                Toast.makeText(this, "Unable to save the sticker", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Items other than save go to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == 0) {
            typeface = TypefaceCache.get(this, "fonts/font2.ttf");
        }
        if (position == 1) {
            typeface = TypefaceCache.get(this, "fonts/font3.ttf");
        }
        if (position == 2) {
            typeface = TypefaceCache.get(this, "fonts/font4.ttf");
        }
        if (position == 3) {
            typeface = TypefaceCache.get(this, "fonts/font5.ttf");
        }
        if (position == 4) {
            typeface = TypefaceCache.get(this, "fonts/font6.ttf");
        }
        if (position == 5) {
            typeface = TypefaceCache.get(this, "fonts/font7.ttf");
        }
        if (position == 6) {
            typeface = TypefaceCache.get(this, "fonts/font8.ttf");
        }
        if (position == 7) {
            typeface = TypefaceCache.get(this, "fonts/font9.ttf");
        }
        if (position == 8) {
            typeface = TypefaceCache.get(this, "fonts/font10.ttf");
        }
        if (position == 9) {
            typeface = TypefaceCache.get(this, "fonts/font11.ttf");
        }
        if (position == 10) {
            typeface = TypefaceCache.get(this, "fonts/font12.ttf");
        }
        if (position == 11) {
            typeface = TypefaceCache.get(this, "fonts/font13.ttf");
        }
        if (position == 12) {
            typeface = TypefaceCache.get(this, "fonts/font14.ttf");
        }
        if (position == 13) {
            typeface = TypefaceCache.get(this, "fonts/font15.ttf");
        }
        if (position == 14) {
            typeface = TypefaceCache.get(this, "fonts/font16.ttf");
        }
        if (position == 15) {
            typeface = TypefaceCache.get(this, "fonts/font17.ttf");
        }
        if (position == 16) {
            typeface = TypefaceCache.get(this, "fonts/font18.ttf");
        }
        if (position == 17) {
            typeface = TypefaceCache.get(this, "fonts/font19.ttf");
        }
        if (position == 18) {
            typeface = TypefaceCache.get(this, "fonts/font20.ttf");
        }
        clipartView.clipartText.setTypeface(typeface);
    }

    @Override
    public void onStickerSelected(String emoji) {
        // Each emoji pick becomes its own text overlay.
        addTextView(emoji);
    }

    /**
     * Every call adds a new OverlayText on top of the canvas, and earlier ones stay.
     */
    public final void addTextView(String emoji) {
        OverlayText overlayText = new OverlayText(this);
        overlayText.setText(emoji);
        canvasLayout.addView(overlayText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds action_save, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.savemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
