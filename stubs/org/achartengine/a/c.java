// Stand-in for the chart library (not served here): the dataset, under the names that
// ShowChartListener calls.
package org.achartengine.a;

import java.io.Serializable;
import java.util.ArrayList;

public class c implements Serializable {

	public final ArrayList<a> series = new ArrayList<a>();

	/**
	 * Adds a series.
	 */
	public void a(a s) {
		series.add(s);
	}

	/**
	 * Counts the series.
	 */
	public int a() {
		return series.size();
	}
}
