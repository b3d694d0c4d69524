// Stand-in for the ad service's banner sizes (the ad service is not rebuilt here): only the
// sizes that WhatsLeft picks, under the names it calls.
package com.google.ads;

public final class AdSize {

	/** Phone banner, 320 x 50. */
	public static final AdSize a = new AdSize(50);
	/** Extra-large screen, portrait, 468 x 60. */
	public static final AdSize c = new AdSize(60);
	/** Extra-large screen, landscape, 728 x 90. */
	public static final AdSize d = new AdSize(90);

	/** The strip fills the layout's width, so only the height is kept. */
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
