package com.dallatra.callernamespeaker.flashoncallsms;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}
