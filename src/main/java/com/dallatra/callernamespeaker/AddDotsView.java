/*
 * Draws a row of page-indicator dots, one per entry of AdConfig.adIcons, filling the dot at the
 * current page and leaving the rest empty. initDots fixes the dot count and the dp-based sizes
 * once at construction. onMeasure sizes the view to fit exactly that many dots, and setCurrentPage
 * triggers a redraw when the selected page changes.
 */
package com.dallatra.callernamespeaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dallatra.callernamespeaker.a.AdConfig;
import com.dallatra.callernamespeaker.flashoncallsms.DensityUtils;

public class AddDotsView extends View {

    private Bitmap fillBitmap, emptyBitmap;
    private Rect dotRect = null;
    private int currentPage = 0;
    private int dotRadius = 0;
    private int dotSpacing = 0;
    private int pageCount = 0;

    public AddDotsView(Context context) {
        super(context);
        initDots();
    }

    public AddDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDots();
    }

    public AddDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDots();
    }

    private void initDots() {
        pageCount = AdConfig.adIcons.length;
        fillBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_main_fill);
        emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_main_empty);
        dotRect = new Rect();
        // The radius and the gap are both 3.5dp, so at a density of 2 each is 7 px.
        dotRadius = DensityUtils.dpToPx(getContext(), 3.5f);
        dotSpacing = DensityUtils.dpToPx(getContext(), 3.5f);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            canvas.drawColor(0xff0000);
            return;
        }

        // left is the centre x of the current dot, and each step moves it one diameter plus one
        // gap. With a radius of 7 and a gap of 7, three dots get rects spanning 0..14, 21..35 and
        // 42..56, which matches the measured width of 56.
        int left = dotRadius;
        for (int i = 0; i < pageCount; i++) {
            dotRect.set(left - dotRadius, 0, left + dotRadius, getHeight());
            if (i == currentPage) {
                canvas.drawBitmap(fillBitmap, null, dotRect, null);
            } else {
                canvas.drawBitmap(emptyBitmap, null, dotRect, null);
            }
            left += (dotRadius * 2) + dotSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is pageCount diameters plus pageCount - 1 gaps, and height is one diameter. The
        // parent's measure specs don't affect the final size.
        setMeasuredDimension(pageCount * 2 * dotRadius + (pageCount - 1) * dotSpacing, dotRadius * 2);
    }

    public void setCurrentPage(int page) {
        // There is no range check, so a page outside 0 to pageCount - 1 leaves every dot drawn
        // empty.
        currentPage = page;
        invalidate();
    }
}
