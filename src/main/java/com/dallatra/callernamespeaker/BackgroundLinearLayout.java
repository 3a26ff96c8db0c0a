/*
 * Paints a filled rounded rectangle behind its children, in the color from the bgColor attribute
 * or in opaque white. dispatchDraw draws the shape before handing over to the children, so it
 * always sits under them.
 */
package com.dallatra.callernamespeaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BackgroundLinearLayout extends LinearLayout {

    /**
     * Reused for every draw and reconfigured at the start of each dispatchDraw.
     */
    private Paint paint;
    /**
     * An ARGB value, so the default is opaque white.
     */
    private int backgroundColor = 0xffffffff;

    public BackgroundLinearLayout(Context context) {
        super(context);
        paint = new Paint();
    }

    public BackgroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.BgLinear);
        // The bgColor attribute supplies the color, and the default is kept when it is absent.
        // The one-argument constructor always keeps the default.
        backgroundColor = styledAttrs.getColor(R.styleable.BgLinear_bgColor, 0xffffffff);
        styledAttrs.recycle();
    }

    public BackgroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.BgLinear);
        backgroundColor = styledAttrs.getColor(R.styleable.BgLinear_bgColor, 0xffffffff);
        styledAttrs.recycle();
    }



    @Override
    protected void dispatchDraw(Canvas canvas) {
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        // The shape is inset 2 px on each side with 15 px corner radii. A 100 by 40 view gets a
        // rectangle from (2,2) to (98,38).
        paint.setColor(backgroundColor);
        // draw round rectangle here
        canvas.drawRoundRect(new RectF(2, 2, getWidth() - 2, getHeight() - 2), 15, 15, paint);
        // draw the child views
        super.dispatchDraw(canvas);
    }

    

    @Override
    public void draw(Canvas canvas) {
        // Leaves drawing to LinearLayout; the rounded background comes from dispatchDraw.
        super.draw(canvas);

    }
}
