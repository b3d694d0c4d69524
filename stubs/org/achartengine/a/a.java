// Stand-in for the chart library (not served here): the time series, under the names that
// ShowChartListener calls.
package org.achartengine.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class a implements Serializable {

	public final ArrayList<Date> times = new ArrayList<Date>();
	public final ArrayList<Double> values = new ArrayList<Double>();

	/**
	 * The chart draws no legend, so the title is not kept.
	 */
	public a(String title) {
	}

	/**
	 * Adds a point.
	 */
	public void a(Date time, double value) {
		times.add(time);
		values.add(value);
	}
}
