// Stand-in for the AdMob ad SDK (not the real SDK): no ad ever loads, so no callback fires.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
