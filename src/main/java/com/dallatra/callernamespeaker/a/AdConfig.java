/*
 * Constant lookup tables with no behaviour of their own: two float scales, plus two arrays pairing
 * drawable resource IDs with package name strings.
 */
package com.dallatra.callernamespeaker.a;

import com.dallatra.callernamespeaker.R;

/**
 * Tables used elsewhere in the app. speechRates and pitches hold the same five values, with
 * 1.0f (no scaling) in the middle at index 2.
 */
public class AdConfig {

	public static final float []speechRates =new float []{0.5f,0.7f,1.0f,1.4f,1.7f};
	public static final float []pitches =new float []{0.5f,0.7f,1.0f,1.4f,1.7f};
	
	/**
	 * adIcons and adPackages each hold 14 entries, laid out pair by pair in the same order.
	 * Keeping their lengths equal keeps an index that is valid for one array in range for the
	 * other. Adding or removing an entry in only one array shifts every later pair.
	 */
	public static final int[]			adIcons			=new int[] {
		R.drawable.ad_ic_photo_collage , R.drawable.ad_ic_birthday_frame,
		
		R.drawable.ad_ic_dragon_eye , R.drawable.ad_ic_hair_style,
		R.drawable.ad_ic_unit_converter ,R.drawable.ad_ic_flappy_ball,
		
		
		R.drawable.ad_ic_patter_livewallpaper ,R.drawable.ad_ic_2048,
		
		
		R.drawable.ad_ic_flash , R.drawable.ad_ic_name_on_cake,
		
		R.drawable.ad_ic_photo_sketch,R.drawable.ad_ic_piano,
		
		
		R.drawable.ad_ic_unlock_the_lck,R.drawable.ad_ic_name_art				
		
	}
	;
	public static final String []adPackages =new String[]{
		"com.bhima.photocollage", "com.bhima.birthdayframe",
		
		"com.bhima.flyinsane","com.bhima.hairstylephoto", 
		"com.bhima.unitconverter","com.bhima.bouncingballgame",
		
		"com.bhima.colorstriplivewallpaper","com.bhima.game2048",
		
		"com.bhima.flashlightapp",	"com.bhima.nameonthecake",
		
		"com.dallatra.photopencilsketchfree", "com.bhima.piano",
	
		"com.bhima.unlockthelock","com.bhima.filterfocusname"				
		
	}				
	;
}
