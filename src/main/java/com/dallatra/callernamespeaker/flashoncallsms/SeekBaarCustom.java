package com.dallatra.callernamespeaker.flashoncallsms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that reports every progress change, by the user or by code, to one listener. Its range
 * comes from the layout.
 */
public class SeekBaarCustom extends SeekBar {

	public interface OnProgressChangedListener {
		void onProgressChanged(int progress);
	}

	public SeekBaarCustom(Context context) {
		super(context);
	}

	public SeekBaarCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnProgressChangedListener(final OnProgressChangedListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
