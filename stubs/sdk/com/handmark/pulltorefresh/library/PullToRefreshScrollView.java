/*
 * Stand-in for the pull-to-refresh library's scroll view: a PullToRefreshBase around a
 * ScrollView. The single child given in the layout moves into the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		ScrollView scroll = getRefreshableView();
		if (scroll != null && getChildCount() == 3) {
			// Drops the child's index and layout params for match-parent by wrap-content; the
			// library keeps both.
			scroll.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			super.addView(child, index, params);
		}
	}
}
