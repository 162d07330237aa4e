/*
 * Draws three dots spaced evenly across the padded width and lights one per frame. onDraw
 * schedules the next frame itself, which makes the animation a redraw loop that repeats for as
 * long as drawing happens.
 */
package com.beldetec.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.beldetec.R;

/**
 * Three dots in a row, one of them lit in turn, as a small "in progress" mark. The next dot is lit
 * every 300 ms for as long as the view is drawn, so a hidden loader costs nothing.
 */
public class MyCustomDotedLoader extends View {

    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int litDot = 0;

    public MyCustomDotedLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 3 dp in pixels: at density 2 the radius is 6 px.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Wants room for the dots with one diameter between them, unless the layout sets a size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three dots and two gaps take five diameters. At radius 6 the wanted width is 60 px plus
        // padding, and the height 12 px plus padding.
        int width = (int) (radius * 2 * (DOTS * 2 - 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot sits at the centre of one third of the inner width. A view wider than wanted
        // spreads the dots further apart; it does not make them larger.
        float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOTS;
        float cy = getHeight() / 2f;
        for (int i = 0; i < DOTS; i++) {
            // Unlit dots are drawn at alpha 80 of 255, about a third as strong.
            paint.setAlpha(i == litDot ? 255 : 80);
            canvas.drawCircle(getPaddingLeft() + step * (i + 0.5f), cy, radius, paint);
        }
        // The lit dot moves on in onDraw, so any extra redraw, such as one from a layout pass,
        // also moves it ahead.
        litDot = (litDot + 1) % DOTS;
        postInvalidateDelayed(300);
    }
}
