// Stand-in for the ad service's banner sizes (the ad service is not rebuilt here): only the
// sizes that WhatsLeft picks, under the names it calls.
package com.google.ads;

public final class AdSize {

	/** Phone banner. */
	public static final AdSize a = new AdSize(320, 50);
	/** Extra-large screen, portrait. */
	public static final AdSize c = new AdSize(468, 60);
	/** Extra-large screen, landscape. */
	public static final AdSize d = new AdSize(728, 90);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
