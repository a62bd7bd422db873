// Stand-in for the ads SDK's banner size, which no registry here serves.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * The SDK's BANNER is 320 by 50 dp; this one has no size.
	 */
	public static final AdSize BANNER = new AdSize();
}
