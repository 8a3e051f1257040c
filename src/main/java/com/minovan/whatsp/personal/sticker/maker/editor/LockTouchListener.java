package com.minovan.whatsp.personal.sticker.maker.editor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with the finger, keeping the point it was grabbed at under the finger.
 */
public class LockTouchListener implements View.OnTouchListener {
    public float grabX;
    public float grabY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                grabX = event.getRawX() - view.getX();
                grabY = event.getRawY() - view.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(event.getRawX() - grabX);
                view.setY(event.getRawY() - grabY);
                break;
        }
        return true;
    }
}
