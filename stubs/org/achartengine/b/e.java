// Stand-in for the chart library (not served here): the point style.
package org.achartengine.b;

public enum e {
	CIRCLE
}
