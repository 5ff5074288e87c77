// Stand-in for ViewPagerIndicator's CirclePageIndicator, on AndroidX's ViewPager: one dot a page,
// the current page's dot filled, following the pager.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View {
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is fixed at 4dp, with a white fill and a gray ring. The library's indicator
		// reads these from XML attributes and styles, which are ignored here.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mFill.setColor(Color.WHITE);
		mStroke.setColor(Color.GRAY);
		mStroke.setStyle(Paint.Style.STROKE);
		mStroke.setStrokeWidth(mRadius / 4);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mCurrentPage = pager.getCurrentItem();
		// Only page selection is followed, so the filled dot jumps to the new page instead of
		// sliding with the scroll as in the library.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	private int count() {
		return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + (Math.max(1, count()) * 3 - 1) * mRadius + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		float gap = 3 * mRadius;
		float left = (getWidth() - (count - 1) * gap) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float x = left + i * gap;
			if (i == mCurrentPage) {
				canvas.drawCircle(x, y, mRadius, mFill);
			}
			canvas.drawCircle(x, y, mRadius, mStroke);
		}
	}
}
