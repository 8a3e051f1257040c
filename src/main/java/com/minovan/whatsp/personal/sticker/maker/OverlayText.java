/*
 * A size-48 text view that puts the selection frame behind itself when a touch goes down and hands
 * every touch event to its own LockTouchListener, which drags it. deselect removes the frame by
 * clearing the background.
 */
package com.minovan.whatsp.personal.sticker.maker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import com.minovan.whatsp.personal.sticker.maker.editor.LockTouchListener;

/**
 * An emoji on the editing canvas. A touch selects it, which frames it, and dragging moves it.
 */
public class OverlayText extends TextView implements Selectable {
    /**
     * Each view owns one listener, so the grab point stored on ACTION_DOWN drives only this view's
     * drag.
     */
    public final LockTouchListener mover = new LockTouchListener();

    public OverlayText(Context context) {
        super(context);
        setTextSize(48);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setBackgroundResource(R.drawable.selection_frame);
        }
        return mover.onTouch(this, event);
    }

    @Override
    public void deselect() {
        setBackground(null);
    }
}
