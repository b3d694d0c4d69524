// Stand-in for the chart library (not served here): the multiple-series renderer, under the names
// that ShowChartListener calls.
package org.achartengine.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The no-argument options, whose caller says nothing of what they do, leave the chart at the
 * stand-in's one look: dark background, grey axes, titles and lines drawn by GraphicalActivity.
 */
public class b implements Serializable {

	public double yMin;
	public double yMax = 100;
	public String xTitle = "";
	public String yTitle = "";
	/** Top, left, bottom and right, in dip. */
	public int[] margins = { 20, 30, 10, 20 };
	public final ArrayList<a> renderers = new ArrayList<a>();

	public void c(double yMin) {
		this.yMin = yMin;
	}

	public void d(double yMax) {
		this.yMax = yMax;
	}

	public void a(String xTitle) {
		this.xTitle = xTitle;
	}

	public void b(String yTitle) {
		this.yTitle = yTitle;
	}

	/**
	 * Taps on the points; this still chart takes none.
	 */
	public void a(boolean clickable) {
	}

	public void a(int[] margins) {
		this.margins = margins;
	}

	public void a(a renderer) {
		renderers.add(renderer);
	}

	public int L() {
		return renderers.size();
	}

	public void h() {
	}

	public void d() {
	}

	public void T() {
	}

	public void ab() {
	}

	public void I() {
	}

	public void z() {
	}

	public void P() {
	}

	public void R() {
	}
}
