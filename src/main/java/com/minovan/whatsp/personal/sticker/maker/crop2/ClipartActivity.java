/*
 * Builds a movable, resizable and rotatable overlay that inflates activity_clipart into itself,
 * holding an image, a StrokeTextView and a text-size seek bar with its labels. Three touch paths
 * edit the overlay's own RelativeLayout.LayoutParams and rotation: dragging the body moves its
 * margins, the scale handle grows width and height about the centre, and the rotate handle turns
 * it about its centre. The touchOffsetX/Y fields are shared by all three paths and mean something
 * different in each, so each path sets them on ACTION_DOWN before its ACTION_MOVE reads them.
 * Setting locked makes every path and the delete button ignore input, while touches are still
 * consumed.
 */
package com.minovan.whatsp.personal.sticker.maker.crop2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.StrokeTextView;

/**
 * The view is both container and edited item: clipartLayout is simply this, and its parent is cast
 * to RelativeLayout wherever it is read.
 */
public class ClipartActivity extends RelativeLayout {

	public Context context;
	public RelativeLayout clipartLayout;
	public LayoutParams layoutParams;
	public ImageView clipartImage;
	public StrokeTextView clipartText;
	public ImageButton deleteButton, rotateButton, scaleButton;
	public SeekBar sizeSeekBar;
	/**
	 * Lowest text size the seek bar accepts; smaller progress values are pushed back up to it.
	 */
	public int minTextSize;
	/**
	 * Last size taken from the seek bar; it stays 0 until the bar moves, because the initial
	 * setProgress(20) runs before the listener is attached.
	 */
	public int selectedTextSize;
	public TextView sizeValueText;
	public TextView sizeLabelText;
	/**
	 * Shared scratch values: the raw touch-down point while scaling, the vector from centre to
	 * touch while rotating, and raw touch minus margins while dragging.
	 */
	public int touchOffsetX, touchOffsetY;
	/**
	 * Size and margins snapshotted on scale ACTION_DOWN; every scale move is measured from these
	 * rather than from the previous move.
	 */
	public int startWidth, startHeight;
	public int startLeftMargin, startTopMargin;
	/**
	 * Overlay centre in parent coordinates, fixed at rotate ACTION_DOWN.
	 */
	public int centerX, centerY;
	/**
	 * Rotation at rotate ACTION_DOWN; each move adds the finger's turn to it.
	 */
	public float startRotation;

	public LayoutInflater inflater;
	/**
	 * When true, every touch handler returns true without changing position, size or rotation, and
	 * delete does nothing.
	 */
	public boolean locked = false;
	public RelativeLayout parentLayout;

	@SuppressLint("WrongConstant")
	public ClipartActivity(Context context) {
		super(context);

		this.context = context;
		this.clipartLayout = this;
		touchOffsetX = 0;
		touchOffsetY = 0;
		centerX = 0;
		centerY = 0;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot true, so the findViewById calls below search this view's own
		// children.
		inflater.inflate(R.layout.activity_clipart, this, true);

		rotateButton = (ImageButton) findViewById(R.id.rotate);
		scaleButton = (ImageButton) findViewById(R.id.sacle);
		deleteButton = (ImageButton) findViewById(R.id.del);

		clipartImage = (ImageView) findViewById(R.id.image);
		clipartText = (StrokeTextView) findViewById(R.id.clipart);
		clipartText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		sizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
		sizeValueText = (TextView) findViewById(R.id.seekbarValue);
		sizeLabelText = (TextView) findViewById(R.id.textsize);

		sizeSeekBar.setProgress(20);
		sizeValueText.setText(String.valueOf(20));
		sizeSeekBar.setMax(50);
		minTextSize = 20;

		sizeSeekBar.setVisibility(GONE);

		sizeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
						sizeValueText.setVisibility(View.VISIBLE);
						// Values below minTextSize are snapped back, so the usable range is 20 to
						// 50; dragging to 12 resets the bar and label to 20.
						if (progress < minTextSize) {
							seekBar.setProgress(minTextSize);
							sizeValueText.setText(String.valueOf(minTextSize));
						} else {
							selectedTextSize = progress;
							// The one-argument setTextSize is in sp, so progress 30 means 30sp.
							clipartText.setTextSize(progress);
							sizeValueText.setText(String.valueOf(progress));
						}
						sizeLabelText.setVisibility(View.VISIBLE);

					}
				});

		// Set Layout size
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		// Starting size is half the screen width by a quarter of its height, e.g. 1080 x 1920
		// gives 540 x 480 px, with all margins at 0.
		layoutParams = new LayoutParams(screenWidth / 2, screenHeight / 4);
		clipartLayout.setLayoutParams(layoutParams);

		setupTouchListener();

		deleteButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (locked) {
					return;
				}
				// The parent is read at click time; performClick runs before removeView, so the
				// parent's click listener runs while the overlay is still its child.
				parentLayout = (RelativeLayout) getParent();
				parentLayout.performClick();
				parentLayout.removeView(clipartLayout);
			}
		});

		scaleButton.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) {

				sizeSeekBar.setVisibility(View.VISIBLE);

				if (locked) {
					return true;
				}

				// Raw screen coordinates give a fixed reference while the handle itself moves with
				// the resizing view.
				int touchX = (int) event.getRawX();
				int touchY = (int) event.getRawY();

				// Params are re-read on each event so this path edits the object the view
				// currently uses.
				layoutParams = (LayoutParams) clipartLayout.getLayoutParams();

				int action = event.getAction();

				switch (action) {

					case MotionEvent.ACTION_DOWN:
						clipartLayout.invalidate();

						touchOffsetX = touchX;
						touchOffsetY = touchY;

						startWidth = clipartLayout.getWidth();
						startHeight = clipartLayout.getHeight();

						startLeftMargin = layoutParams.leftMargin;
						startTopMargin = layoutParams.topMargin;

						break;

					case MotionEvent.ACTION_MOVE:
						// Angle of the drag vector in screen coordinates, brought into 0 to 360
						// below.
						float angle = (float) Math.toDegrees(Math.atan2(
								touchY - touchOffsetY,
								touchX - touchOffsetX));

						if (angle < 0)
							angle += 360;

						// Drag angle relative to the view's own rotation
						float degrees = angle - clipartLayout.getRotation();

						int x = touchX - touchOffsetX;
						int y = touchY - touchOffsetY;
						double fH = Math.sqrt(x * x + y * y);

						// The drag length is projected onto the overlay's rotated axes, so
						// dragging along its own width grows only the width even when it is
						// rotated.
						x = (int) (Math.cos(Math.toRadians(degrees)) * fH);
						// The drag's own length: x already holds its projection.
						fH = Math.hypot(touchX - touchOffsetX, y);
						y = (int) (Math.sin(Math.toRadians(degrees)) * fH);
						// Doubled because the box grows on both sides: the margin shift below
						// moves the left and top edges out by half the growth. With no rotation, a
						// 30 px drag right and startWidth 300 give x = 60 + 300 = 360 and
						// leftMargin drops by 30, so the centre stays put.
						x = x * 2;
						y = y * 2;
						x = x + startWidth;
						y = y + startHeight;

						// Each axis is checked alone: a size of 150 px or less is ignored for that
						// axis, while the other axis can still change.
						if (x > 150) {
							layoutParams.width = x;
							layoutParams.leftMargin = startLeftMargin - (x - startWidth) / 2;
						}
						if (y > 150) {
							layoutParams.height = y;
							layoutParams.topMargin = startTopMargin - (y - startHeight) / 2;
						}

						clipartLayout.setLayoutParams(layoutParams);
						// Fires the overlay's long-click on every scale move.
						clipartLayout.performLongClick();

						break;
					default:
						break;
				}

				return true;
			}
		});

		rotateButton.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) {
				if (locked) {
					return true;
				}

				layoutParams = (LayoutParams) clipartLayout.getLayoutParams();

				parentLayout = (RelativeLayout) getParent();
				int[] location = new int[2];
				parentLayout.getLocationOnScreen(location);

				// The touch is turned into parent coordinates so it can be compared with the
				// centre, which is built from margins.
				int touchX = (int) event.getRawX() - location[0];
				int touchY = (int) event.getRawY() - location[1];

				int action = event.getAction();

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						clipartLayout.invalidate();

						startRotation = clipartLayout.getRotation();

						// Centre is the margin plus half the current size, e.g. leftMargin 100 and
						// width 400 give centerX 300.
						centerX = layoutParams.leftMargin + getWidth() / 2;
						centerY = layoutParams.topMargin + getHeight() / 2;

						touchOffsetX = touchX - centerX;
						// Y is flipped (centre minus touch) so atan2 yields
						// counter-clockwise-positive angles.
						touchOffsetY = centerY - touchY;

						break;

					case MotionEvent.ACTION_MOVE:

						// Start angle minus current angle; with the flipped Y this is positive for
						// clockwise finger motion, matching setRotation. Touching down right of
						// centre (0°) and moving below it (-90°) gives 90, a quarter turn
						// clockwise. The result is truncated to whole degrees.
						float angle = (int) (Math.toDegrees(Math.atan2(
								touchOffsetY, touchOffsetX)) - Math
								.toDegrees(Math.atan2(centerY - touchY, touchX
										- centerX)));

						if (angle < 0)
							angle += 360;

						// Negative differences were wrapped above and the sum is reduced mod 360,
						// keeping the rotation under 360.
						clipartLayout.setRotation((angle + startRotation) % 360);

						break;
					default:
						break;
				}

				return true;
			}
		});

	}

	/**
	 * Hides every handle, the size controls and the image, leaving only the text; showControls
	 * reverses it.
	 */
	public void hideControls() {
		deleteButton.setVisibility(GONE);
		rotateButton.setVisibility(GONE);
		scaleButton.setVisibility(GONE);
		sizeSeekBar.setVisibility(GONE);
		sizeValueText.setVisibility(GONE);
		sizeLabelText.setVisibility(GONE);
		clipartImage.setVisibility(GONE);
	}

	/**
	 * Attaches the body-drag listener to the overlay; the constructor calls it once.
	 */
	public void setupTouchListener() {

		final GestureDetector gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return false;
					}

				});

		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Controls are shown on any touch, before the locked check, so a locked overlay
				// still reveals them.
				showControls();
				if (locked) {
					return true;
				}

				int touchX, touchY;
				int action = event.getAction();

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						clipartLayout.invalidate();
						gestureDetector.onTouchEvent(event);
						// Raises the overlay above its siblings in the parent.
						clipartLayout.bringToFront();
						clipartLayout.performClick();
						// Offset from the touch to the left and top margins, so moving keeps the
						// same grab point; it reads the layoutParams field, which must still be
						// the view's current params object.
						touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
						touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
						sizeValueText.setVisibility(VISIBLE);
						sizeLabelText.setVisibility(VISIBLE);
						break;
					case MotionEvent.ACTION_MOVE:
						touchX = (int) event.getRawX();
						touchY = (int) event.getRawY();

						parentLayout = (RelativeLayout) getParent();

						// Keep at least a third of the view inside the parent
						if (touchX - touchOffsetX > -(clipartLayout.getWidth() * 2 / 3)
								&& touchX - touchOffsetX < (parentLayout
								.getWidth() - clipartLayout.getWidth() / 3)) {
							// With width 300 in a parent 1080 wide, leftMargin must stay strictly
							// between -200 and 980; outside that range this axis stops while the
							// other can still move.
							layoutParams.leftMargin = touchX - touchOffsetX;
						}

						if (touchY - touchOffsetY > -(clipartLayout.getHeight() * 2 / 3)
								&& touchY - touchOffsetY < (parentLayout
								.getHeight() - clipartLayout.getHeight() / 3)) {
							layoutParams.topMargin = touchY - touchOffsetY;
						}

						// Right and bottom margins are reset to margin_clipart on every move.
						layoutParams.rightMargin = (int) getResources()
								.getDimension(R.dimen.margin_clipart);
						layoutParams.bottomMargin = (int) getResources()
								.getDimension(R.dimen.margin_clipart);
						clipartLayout.setLayoutParams(layoutParams);
						break;
				}

				return true;
			}
		});
	}

	public void showControls() {
		deleteButton.setVisibility(VISIBLE);
		rotateButton.setVisibility(VISIBLE);
		scaleButton.setVisibility(VISIBLE);
		clipartImage.setVisibility(VISIBLE);
		sizeSeekBar.setVisibility(VISIBLE);
		sizeValueText.setVisibility(VISIBLE);
		sizeLabelText.setVisibility(VISIBLE);
	}
}
