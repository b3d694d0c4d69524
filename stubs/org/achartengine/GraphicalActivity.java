// Stand-in for the chart library (not served here): the activity that shows the time chart given
// in the intent extras "chart" and "title".
package org.achartengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import org.achartengine.b.e;
import org.achartengine.b.f;

public class GraphicalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		setContentView(new ChartView(this, (f) getIntent().getSerializableExtra("chart")));
	}

	/**
	 * Axes inside the margins with their titles, y from the renderer's minimum to its maximum, x
	 * from the first to the last point's time; each series a line in its renderer's colour.
	 */
	static final class ChartView extends View {

		private final f chart;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ChartView(Context context, f chart) {
			super(context);
			this.chart = chart;
			setBackgroundColor(Color.BLACK);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float dip = getResources().getDisplayMetrics().density;
			int[] m = chart.renderer.margins;
			float left = m[1] * dip, top = m[0] * dip;
			float right = getWidth() - m[3] * dip, bottom = getHeight() - m[2] * dip;
			paint.setTextSize(10 * dip);
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(chart.renderer.xTitle, (left + right) / 2, getHeight() - 2 * dip, paint);
			canvas.save();
			canvas.rotate(-90, 10 * dip, (top + bottom) / 2);
			canvas.drawText(chart.renderer.yTitle, 10 * dip, (top + bottom) / 2, paint);
			canvas.restore();

			double yMin = chart.renderer.yMin, ySpan = chart.renderer.yMax - yMin;
			for (int i = 0; i < chart.dataset.series.size(); i++) {
				org.achartengine.a.a series = chart.dataset.series.get(i);
				org.achartengine.c.a style = chart.renderer.renderers.get(i);
				if (series.times.isEmpty())
					continue;
				long xMin = series.times.get(0).getTime();
				long xSpan = Math.max(1, series.times.get(series.times.size() - 1).getTime() - xMin);
				paint.setColor(style.color);
				float lastX = 0, lastY = 0;
				for (int p = 0; p < series.times.size(); p++) {
					float x = left + (right - left) * (series.times.get(p).getTime() - xMin) / xSpan;
					float y = (float) (bottom - (bottom - top) * (series.values.get(p) - yMin) / ySpan);
					if (p > 0)
						canvas.drawLine(lastX, lastY, x, y, paint);
					if (style.pointStyle == e.CIRCLE)
						canvas.drawCircle(x, y, 3 * dip, paint);
					lastX = x;
					lastY = y;
				}
			}
		}
	}
}
