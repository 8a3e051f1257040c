/*
 * Runs the background eraser screen: onCreate gets a source bitmap, sizes a canvas from the screen
 * minus two fixed bars, scales the image to fit it and adds a new EraserView before initViews
 * wires the controls. Each control click goes through onClick, which switches the view between
 * erase, restore, magic remove, magic restore and move modes, sets brush sizes, undoes, redoes,
 * calls mirror or cycles the backdrop. The undo and redo buttons are enabled or dimmed from the
 * view's canUndo and canRedo. Next stores the view's final bitmap in the static resultBitmap,
 * starts ImageEditActivity and finishes this screen.
 */
package com.minovan.whatsp.personal.sticker.maker.crop2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.minovan.whatsp.personal.sticker.maker.R;

import com.minovan.whatsp.personal.sticker.maker.eraser.EraserView;

import java.io.IOException;

/**
 * Loads the image named by the "urii" extra, or else ShowImageActivity's croppedBitmap, and fits
 * it into the canvas between the two bars. It hosts the EraserView and hands the edited bitmap on
 * to ImageEditActivity.
 */
public class EraserActivity extends Activity implements View.OnClickListener {

    public EraserView eraserView;
    public Bitmap bitmap;
    public SeekBar magicSeekBar;
    public ImageView eraseButton;
    public ImageView magicButton;
    public RelativeLayout eraserLayout;
    public RelativeLayout magicWandLayout;
    public ImageView mirrorButton;
    public ImageView positionButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public ImageView colorButton;
    public ImageView brushSize1Button;
    public ImageView brushSize2Button;
    public ImageView brushSize3Button;
    public ImageView brushSize4Button;
    public ImageView eraseSubButton;
    public ImageView uneraseSubButton;
    public ImageView magicRemoveButton;
    public ImageView magicRestoreButton;
    public RelativeLayout mainLayout;

    /**
     * Layout metrics computed once in onCreate; canvasHeight is the screen height minus the two
     * bars, and scaledWidth and scaledHeight are the fitted image size.
     */
    public double density;
    public int buttonBarHeight;
    public int bottomBarHeight;
    public int screenWidth;
    public int canvasHeight;
    public double screenRatio;
    public double imageRatio;
    public int scaledWidth;
    public int scaledHeight;
    public ImageView nextButton;

    /**
     * Static hand-off slot for the edited image; it is written just before ImageEditActivity
     * starts and is not cleared here.
     */
    public static Bitmap resultBitmap;
    /**
     * Backdrop mode 0, 1 or 2 as handled by setBackgroundMode; the colour button cycles it.
     */
    public int colorMode = 0;

    /**
     * Enables the undo button at full opacity when the view has history, otherwise disables it and
     * dims it to 0.3; eraserView must already exist.
     */
    public void updateUndoState() {
        if (eraserView.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
            return;
        }
        undoButton.setEnabled(false);
        undoButton.setAlpha(0.3f);
    }

    /**
     * Same rule as updateUndoState, applied to redo through canRedo.
     */
    public void updateRedoState() {
        if (eraserView.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
            return;
        }
        redoButton.setEnabled(false);
        redoButton.setAlpha(0.3f);
    }

    /**
     * Mode 0 uses the bgerase drawable, 1 opaque white, 2 opaque black. Any other value
     * changes nothing here but is still stored in colorMode.
     */
    public void setBackgroundMode(int mode) {
        switch (mode) {
            case 0:
                mainLayout.setBackgroundResource(R.drawable.bgerase);
                // The colour button shows the backdrop the next tap picks: white here, black in
                // mode 1, and transparent in mode 2 before wrapping to mode 0.
                colorButton.setBackgroundResource(R.drawable.white_drawable);
                break;
            case 1:
                mainLayout.setBackgroundColor(Color.WHITE);
                colorButton.setBackgroundResource(R.drawable.black_drawable);
                break;
            case 2:
                mainLayout.setBackgroundColor(Color.BLACK);
                colorButton.setBackgroundResource(R.drawable.transparent_drawable);
                break;
        }
        colorMode = mode;
    }

    /**
     * Must run after eraserView is created, since updateRedoState and the seek bar listener call
     * into it; colorButton is found last, so setBackgroundMode must not run before this method
     * returns.
     */
    public void initViews() {
        eraseButton = (ImageView) findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(this);
        magicButton = (ImageView) findViewById(R.id.magicButton);
        magicButton.setOnClickListener(this);
        mirrorButton = (ImageView) findViewById(R.id.mirrorButton);
        mirrorButton.setOnClickListener(this);
        positionButton = (ImageView) findViewById(R.id.positionButton);
        positionButton.setOnClickListener(this);
        eraseSubButton = (ImageView) findViewById(R.id.erase_sub_button);
        eraseSubButton.setOnClickListener(this);
        uneraseSubButton = (ImageView) findViewById(R.id.unerase_sub_button);
        uneraseSubButton.setOnClickListener(this);
        brushSize1Button = (ImageView) findViewById(R.id.brush_size_1_button);
        brushSize1Button.setOnClickListener(this);
        brushSize2Button = (ImageView) findViewById(R.id.brush_size_2_button);
        brushSize2Button.setOnClickListener(this);
        brushSize3Button = (ImageView) findViewById(R.id.brush_size_3_button);
        brushSize3Button.setOnClickListener(this);
        brushSize4Button = (ImageView) findViewById(R.id.brush_size_4_button);
        brushSize4Button.setOnClickListener(this);
        magicSeekBar = (SeekBar) findViewById(R.id.magic_seekbar);
        // 15 is only the bar's start position; the view's threshold is not set from it until the
        // bar is released or reset.
        magicSeekBar.setProgress(15);


        magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // The threshold is applied only when the finger lifts, not on each progress step; it
            // reruns the pass for whichever magic mode is active, and in other modes it only
            // stores the value and refreshes.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int threshold = seekBar.getProgress();
                eraserView.setMagicThreshold(threshold);
                if (eraserView.getMode() == EraserView.MAGIC_REMOVE_MODE) {
                    eraserView.applyMagicRemove();
                } else if (eraserView.getMode() == EraserView.MAGIC_RESTORE_MODE) {
                    eraserView.applyMagicRestore();
                }

                eraserView.refresh();
            }
        });
        magicRemoveButton = (ImageView) findViewById(R.id.magic_remove_button);
        magicRemoveButton.setOnClickListener(this);
        magicRestoreButton = (ImageView) findViewById(R.id.magic_restore_button);
        magicRestoreButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        undoButton = (ImageView) findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);
        redoButton = (ImageView) findViewById(R.id.redoButton);
        redoButton.setOnClickListener(this);
        // Only redo is refreshed here; undo is first refreshed at the start of the next click.
        updateRedoState();
        eraserLayout = (RelativeLayout) findViewById(R.id.eraser_layout);
        magicWandLayout = (RelativeLayout) findViewById(R.id.magicWand_layout);
        eraseButton.setSelected(true);
        colorButton = (ImageView) findViewById(R.id.colorButton);
        colorButton.setOnClickListener(this);
    }

    public void deselectEraseTools() {


        eraseButton.setSelected(false);
        magicButton.setSelected(false);
        mirrorButton.setSelected(false);
        positionButton.setSelected(false);
    }

    public void deselectEraseSubTools() {
        eraseSubButton.setSelected(false);
        uneraseSubButton.setSelected(false);
    }

    public void deselectBrushSizes() {
        brushSize1Button.setSelected(false);
        brushSize2Button.setSelected(false);
        brushSize3Button.setSelected(false);
        brushSize4Button.setSelected(false);
    }

    public void deselectMagicTools() {
        magicRemoveButton.setSelected(false);
        magicRestoreButton.setSelected(false);
    }

    /**
     * Resets both the bar and the view to 0, so each newly chosen magic tool starts from a zero
     * threshold.
     */
    public void resetMagicThreshold() {
        magicSeekBar.setProgress(0);
        eraserView.setMagicThreshold(0);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are refreshed from the view's history before each click is handled, so for
        // most tools they reflect the state before this action; the undo and redo cases refresh
        // again after acting.
        updateUndoState();
        updateRedoState();
        switch (v.getId()) {
            case R.id.eraseButton:
                eraserView.setMode(EraserView.ERASE_MODE);
                // Tapping erase again toggles its panel, while the magic wand panel is always
                // hidden.
                if (eraserLayout.getVisibility() == View.VISIBLE) {
                    eraserLayout.setVisibility(View.GONE);
                } else {
                    eraserLayout.setVisibility(View.VISIBLE);
                }
                magicWandLayout.setVisibility(View.GONE);
                // Clears all four top tools and both sub tools, then reselects erase and its erase
                // sub tool, whether the panel has just opened or closed.
                deselectEraseTools();
                deselectEraseSubTools();
                eraseSubButton.setSelected(true);
                eraseButton.setSelected(true);
                return;
            case R.id.erase_sub_button:
                eraserView.setMode(EraserView.ERASE_MODE);
                deselectEraseSubTools();
                eraseSubButton.setSelected(true);
                return;
            case R.id.unerase_sub_button:
                eraserView.setMode(EraserView.RESTORE_MODE);
                deselectEraseSubTools();
                uneraseSubButton.setSelected(true);
                return;
            // The four brush buttons pass 40, 60, 80 or 100 to setEraseOffset, and only the tapped
            // one stays selected.
            case R.id.brush_size_1_button:
                deselectBrushSizes();
                eraserView.setEraseOffset(40);
                brushSize1Button.setSelected(true);
                return;
            case R.id.brush_size_2_button:
                deselectBrushSizes();
                eraserView.setEraseOffset(60);
                brushSize2Button.setSelected(true);
                return;
            case R.id.brush_size_3_button:
                deselectBrushSizes();
                eraserView.setEraseOffset(80);
                brushSize3Button.setSelected(true);
                return;
            case R.id.brush_size_4_button:
                deselectBrushSizes();
                eraserView.setEraseOffset(100);
                brushSize4Button.setSelected(true);
                return;
            // Like erase, a tap toggles its own panel; it always restarts in magic remove with the
            // threshold back at 0.
            case R.id.magicButton:
                eraserView.setMode(EraserView.MAGIC_REMOVE_MODE);
                if (magicWandLayout.getVisibility() == View.VISIBLE) {
                    magicWandLayout.setVisibility(View.GONE);
                } else {
                    magicWandLayout.setVisibility(View.VISIBLE);
                }
                eraserLayout.setVisibility(View.GONE);
                deselectEraseTools();
                deselectMagicTools();
                resetMagicThreshold();
                magicRemoveButton.setSelected(true);
                magicButton.setSelected(true);
                return;
            case R.id.magic_remove_button:
                deselectMagicTools();
                magicRemoveButton.setSelected(true);
                eraserView.setMode(EraserView.MAGIC_REMOVE_MODE);
                resetMagicThreshold();
                return;
            case R.id.magic_restore_button:
                deselectMagicTools();
                magicRestoreButton.setSelected(true);
                eraserView.setMode(EraserView.MAGIC_RESTORE_MODE);
                resetMagicThreshold();
                return;
            case R.id.positionButton:
                // Both tool panels are hidden.
                eraserView.setMode(EraserView.MOVE_MODE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                deselectEraseTools();
                positionButton.setSelected(true);

                return;
            // Undo hides both panels before stepping back, then sets its own button from the new
            // history and refreshes redo, which the undo can make available.
            case R.id.undoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                eraserView.undo();
                if (eraserView.canUndo()) {
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1.0f);
                } else {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.3f);
                }
                updateRedoState();
                return;
            case R.id.redoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                eraserView.redo();
                updateUndoState();
                updateRedoState();

                return;
            case R.id.mirrorButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                eraserView.mirror();

                return;
            // resultBitmap is written before startActivity, so the next screen can read it on
            // start; finish takes this screen off the back stack.
            case R.id.nextButton:
                Intent intent = new Intent(getApplicationContext(), ImageEditActivity.class);
                resultBitmap = eraserView.getFinalBitmap();
                startActivity(intent);

                finish();
                return;
            case R.id.colorButton:
                // Cycles 0, 1, 2 and back to 0: patterned backdrop, white, black.
                setBackgroundMode((colorMode + 1) % 3);
                return;
            default:
                return;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);
        ContentResolver cr = getContentResolver();
        // Without a "urii" extra the cut that ShowImageActivity hands on is edited.
        bitmap = ShowImageActivity.croppedBitmap;
        if (getIntent().hasExtra("urii")) {
            Uri destinationUri = Uri.parse(getIntent().getStringExtra("urii"));
            try {
                bitmap = MediaStore.Images.Media.getBitmap(cr, destinationUri);
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing to edit: the screen closes rather than show another image or none.
                Toast.makeText(this, "Unable to open the image.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        // The bars are 110 and 60 dp turned into pixels, e.g. density 3 gives 330 and 180 px.
        density = getResources().getDisplayMetrics().density;
        buttonBarHeight = (int) (110 * density);
        bottomBarHeight = (int) (60 * density);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Canvas height is what lies between the bars: a 2340 px screen at density 3 leaves 2340 -
        // 330 - 180 = 1830 px.
        canvasHeight = (getResources().getDisplayMetrics().heightPixels - buttonBarHeight) - bottomBarHeight;
        screenRatio = ((double) canvasHeight) / ((double) screenWidth);

        // Fit the image into the canvas while keeping its aspect ratio
        imageRatio = (((double) (bitmap.getHeight() / 2)) / ((double) (bitmap.getWidth() / 2)));
        // The ratio uses each dimension halved with integer division. A relatively wider image
        // fills the width, otherwise the height. On a 1080 x 1830 canvas (ratio about 1.69), 1000
        // x 800 has ratio 0.8 and becomes 1080 x 864; 800 x 2000 has ratio 2.5 and becomes 0.4 x
        // 1830 = 732 wide by 1830 high.
        if (imageRatio < screenRatio) {
            scaledWidth = screenWidth;
            scaledHeight = (int) (((double) (bitmap.getHeight() / 2)) / ((double) (bitmap.getWidth() / 2)) * ((double) screenWidth));
        } else {
            scaledHeight = canvasHeight;
            scaledWidth = (int) (((double) (bitmap.getWidth() / 2)) / ((double) (bitmap.getHeight() / 2)) * ((double) canvasHeight));
        }
        // Filter false scales without bilinear filtering; the scaled copy replaces the field, so
        // the view gets the fitted bitmap.
        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        // The view receives both the image size and the full canvas size, and its layout params
        // match the canvas.
        eraserView = new EraserView(this, bitmap, scaledWidth, scaledHeight, screenWidth, canvasHeight);

        eraserView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, canvasHeight));

        mainLayout.addView(eraserView);

        // Controls are wired only after the view exists and is added, because their setup calls
        // into eraserView.
        initViews();
    }

}
