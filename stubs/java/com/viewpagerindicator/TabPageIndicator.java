// Stand-in for the project's own copy of ViewPagerIndicator's TabPageIndicator, on AndroidX's
// ViewPager: one tab a page showing the adapter's page title; a tap selects that page and the
// selected tab follows the pager (also when the pager gets a new adapter).
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabPageIndicator extends HorizontalScrollView {
	private final LinearLayout mTabs;
	private ViewPager mPager;
	private PagerAdapter mAdapter;
	private int[] mWeights = new int[0];
	private float mTextSize = -1;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTabIconLayoutWeights(int[] weights) {
		mWeights = weights;
		notifyDataSetChanged();
	}

	public void setWeightSum(float weightSum) {
		mTabs.setWeightSum(weightSum);
	}

	public void setTabBarIconTextSize(float sizePx) {
		mTextSize = sizePx;
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
			@Override
			public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
				watch(newAdapter);
			}
		});
		watch(pager.getAdapter());
	}

	private void watch(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabs.removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			final int page = i;
			CharSequence title = mAdapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(pad, pad, pad, pad);
			if (mTextSize > 0) {
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(page);
				}
			});
			float weight = i < mWeights.length ? mWeights[i] : 1;
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
		}
		selectTab(mPager == null ? 0 : mPager.getCurrentItem());
	}

	public int getCurrentItem() {
		return mPager == null ? 0 : mPager.getCurrentItem();
	}

	public void setCurrentItem(int item) {
		mPager.setCurrentItem(item);
		selectTab(mPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setAlpha(selected ? 1f : 0.6f);
			if (selected) {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}
}
