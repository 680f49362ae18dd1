package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for ViewPagerIndicator's TabPageIndicator: the published 2.4.1 lacks setTabStyle and
 * resetTab, which the app calls. A tab strip inflated from layouts: one tab per page of the
 * ViewPager, titled with the page title; a tap selects the page, and the current page's tab is
 * marked selected (so state-list backgrounds and colours show it).
 *
 * setTabStyle(firstBg, midBg, lastBg, textColor, textSize): the backgrounds (colour or drawable
 * resources) of the first, middle and last tab (a single tab takes the first), where a negative
 * value keeps that slot as it was; the text colour, a colour resource id or a literal ARGB
 * colour; the text size in sp, where a value of 0 or less keeps the size. The style is kept for
 * tabs built later and applied to the tabs already there.
 */
public class TabPageIndicator extends HorizontalScrollView {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;

	private int mFirstBg = 0;
	private int mMidBg = 0;
	private int mLastBg = 0;
	private boolean mHasTextColor = false;
	private int mTextColor;
	private float mTextSize = 0;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		PagerAdapter adapter = view.getAdapter();
		// A pager with no adapter fails here with a NullPointerException, after its page listener
		// is already set; the library's indicator throws IllegalStateException instead.
		int count = adapter.getCount();
		String[] titles = new String[count];
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			titles[i] = title == null ? "" : title.toString();
		}
		buildTabs(titles);
	}

	public void setTabStyle(int firstBg, int midBg, int lastBg, int textColor, int textSize) {
		if (firstBg >= 0) {
			mFirstBg = firstBg;
		}
		if (midBg >= 0) {
			mMidBg = midBg;
		}
		if (lastBg >= 0) {
			mLastBg = lastBg;
		}
		mHasTextColor = true;
		mTextColor = textColor;
		if (textSize > 0) {
			mTextSize = textSize;
		}
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			styleTab((TextView) mTabLayout.getChildAt(i), i, count);
		}
	}

	/**
	 * Makes the strip one tab titled head, which selects the first page.
	 */
	public void resetTab(String head) {
		buildTabs(new String[] { head });
	}

	private void buildTabs(String[] titles) {
		mTabLayout.removeAllViews();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(index);
					}
					selectTab(index);
				}
			});
			styleTab(tab, i, titles.length);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager == null ? 0 : mViewPager.getCurrentItem());
	}

	private void styleTab(TextView tab, int index, int count) {
		int background;
		if (index == 0) {
			background = mFirstBg;
		} else if (index == count - 1) {
			background = mLastBg;
		} else {
			background = mMidBg;
		}
		tab.setBackgroundResource(background);
		if (mHasTextColor) {
			int high = mTextColor >>> 24;
			if (high == 0x7f || high == 0x01) {
				tab.setTextColor(getResources().getColorStateList(mTextColor));
			} else {
				tab.setTextColor(mTextColor);
			}
		}
		if (mTextSize > 0) {
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		}
	}

	/**
	 * This only marks tabs as selected. The library's indicator also scrolls the strip to bring
	 * the selected tab into view.
	 */
	private void selectTab(int position) {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			mTabLayout.getChildAt(i).setSelected(i == position);
		}
	}
}
