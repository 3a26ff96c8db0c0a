/*
 * Supplies the pages of a ViewPager from a Vector of LinearLayouts that the caller builds and
 * owns. The page at position i shows the image AdConfig.adIcons[i], and tapping it opens the store
 * listing for AdConfig.adPackages[i]. A page gets its image on the first instantiateItem and loses
 * it in destroyItem, so it is rebuilt each time the pager brings it back.
 */
package com.dallatra.callernamespeaker;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatra.callernamespeaker.a.AdConfig;

import java.util.Vector;

public class PromoPagerAdapter extends PagerAdapter {

	private Context context = null;
	private Vector<LinearLayout> pageLayouts = null; 
	private int sdkVersion = 0;
	private int screenWidth;
	private int screenHeight;

	public PromoPagerAdapter(Context context, Vector<LinearLayout> pageLayouts,int screenWidth, int screenHeight) {
		this.context = context;
		this.pageLayouts = pageLayouts;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		this.sdkVersion = Build.VERSION.SDK_INT;
	}
	
	@Override
	public float getPageWidth(int position) {
	    // 1f makes each page take the pager's full width, so only one page is visible at a time.
	    return(1f);
	}

	@Override
	public int getCount() {
		// The count comes from the Vector, so AdConfig.adIcons and AdConfig.adPackages each need
		// at least this many entries for every position to be a valid index.
		return pageLayouts.size();
	}

	@Override
	@SuppressLint("NewApi") 
	public Object instantiateItem(ViewGroup container, final int position) {
		final LinearLayout page = pageLayouts.get(position);
		// The child-count check keeps a page from getting a second image if it is instantiated
		// again without being destroyed first.
		if (page.getChildCount() == 0) {// fill an empty page with its promo image
			ImageView image = new ImageView(context);
			image.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT));
			image.setImageResource(AdConfig.adIcons[position]);
			image.setAdjustViewBounds(true);
				
			page.setGravity(Gravity.CENTER);
			page.addView(image);
			
			image.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Without a store app nothing opens.
					try {
						// position is final, so the listener keeps the index this page was built
						// for.
						context.startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id="+AdConfig.adPackages[position])));
					} catch (ActivityNotFoundException e) {
					}
				}
			});
		}
		container.addView(page);
		return page;
	}

	@Override
	@SuppressLint("NewApi") 
	public void destroyItem(ViewGroup container, int position, Object view) {
		LinearLayout page = (LinearLayout) view;
		// Emptying the page makes the next instantiateItem for this position add a fresh image and
		// listener.
		page.removeAllViews();
		container.removeView(page);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is all this check
		// needs.
		return (view == object);
	} 
}
