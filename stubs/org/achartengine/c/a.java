// Stand-in for the chart library (not served here): a series renderer, under the names that
// ShowChartListener calls.
package org.achartengine.c;

import android.graphics.Color;

import java.io.Serializable;

public class a implements Serializable {

	public int color = Color.BLUE;
	public org.achartengine.b.e pointStyle;

	public void a(int color) {
		this.color = color;
	}

	public void a(org.achartengine.b.e pointStyle) {
		this.pointStyle = pointStyle;
	}

	// Options the stand-in leaves at its one look (see c.b).
	public void b() {
	}

	public void d() {
	}
}
