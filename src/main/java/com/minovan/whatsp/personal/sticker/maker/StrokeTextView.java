package com.minovan.whatsp.personal.sticker.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text with a dark outline, so that it stays readable on any photo.
 */
public class StrokeTextView extends TextView {
    public int strokeColor = Color.BLACK;
    public float strokeWidth;
    // Set while onDraw swaps the colour, so that the swap does not ask for another draw.
    public boolean drawingOutline;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void invalidate() {
        if (!drawingOutline) {
            super.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int textColor = getCurrentTextColor();
        drawingOutline = true;
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColor);
        super.onDraw(canvas);
        drawingOutline = false;
    }
}
