package com.dallatra.callernamespeaker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class CustomLayout extends LinearLayout {

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("On Measure", widthMeasureSpec + " " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        // The bottom is capped at 95% of the display height, e.g. 1920 px gives 1824.
        height = (int)(height * 0.95f);
        if(b > height){
            Log.d("Greater ", ""+height);
            setMeasuredDimension(r-l, height-t);
            super.onLayout(changed, l, t, r, height);
            b = height;
        }else {
            // When the bottom is not capped, the base layout gets a right edge 100 px narrower.
            super.onLayout(changed, l, t, r-100, b);
        }
        // first child at the top, second at the bottom, third fills the space between
        View first = getChildAt(0);
        // This needs at least three children, otherwise getChildAt returns null and this throws.
        // These positions override those from super.onLayout, and b is the capped value here.
        // Children are placed in this view's own coordinates, so its bottom is b - t.
        first.layout(0, 0, first.getWidth(), first.getHeight());
        View second = getChildAt(1);
        second.layout(0, (b-t)-second.getHeight(), second.getWidth(), b-t);
        View third = getChildAt(2);
        third.layout(0, first.getHeight() , third.getWidth(), (b-t)-second.getHeight());

        Log.d("on layout", "l "+ l + " t " + t + " r " + r + " b " + b);
    }
}
