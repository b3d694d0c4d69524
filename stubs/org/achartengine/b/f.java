// Stand-in for the chart library (not served here): the time chart that travels to
// GraphicalActivity as the intent extra "chart".
package org.achartengine.b;

import java.io.Serializable;

public class f implements Serializable {

	public final org.achartengine.a.c dataset;
	public final org.achartengine.c.b renderer;

	public f(org.achartengine.a.c dataset, org.achartengine.c.b renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * An option the stand-in leaves at its one look (see c.b).
	 */
	public void f() {
	}
}
