/*
 * Draws a horizontal bar that marks the current page. setXY turns a page index plus a fractional
 * scroll offset into an x position and requests a redraw. onDraw then paints a segment about one
 * page-width long at that position. The page count from setCounts divides the measured width, so
 * it must not be zero.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**  
 * 页面位置指示标记
 */
public class PagerFlag extends View {
	private int cursorColor = Color.RED;
	private Paint paint;
	private int counts = 2; // 页面数量
	private float posX = 0.0f;

	public PagerFlag(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PagerFlag(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerFlag(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(cursorColor);
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is as thick as the view and centred on y=0, so only its lower half falls
		// inside the view.
		paint.setStrokeWidth(getMeasuredHeight());
		// The segment is 2 px shorter than a page, which leaves a gap between adjacent pages.
		int segmentWidth = getMeasuredWidth() / counts - 2;
		canvas.drawLine(posX, 0, posX + segmentWidth, 0, paint);
	}

	public void setXY(int index, float offset) {
		int pageWidth = (getMeasuredWidth() / counts);
		// Example: width 300 and counts 3 give pageWidth 100, so index 1 with offset 0.5 puts posX
		// at 150.
		posX = pageWidth * index + pageWidth * offset;
		invalidate();
	}
}
