/*
 * Stand-in for the pull-to-refresh library's base widget: a vertical layout holding the
 * refreshable view between a start and an end label. A drag past the start (from the top, when
 * the view can't scroll further up) or past the end (from the bottom, when it can't scroll
 * further down) shows the pull label, then the release label; letting go past the threshold
 * shows the refreshing label and calls the listener, until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final Label startLabel;
	private final Label endLabel;
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing;
	private float downY;
	private Label pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		refreshableView = createRefreshableView(context, attrs);
		startLabel = new Label(context, "下拉可刷新", "释放可刷新", "正在刷新...");
		endLabel = new Label(context, "上拉可加载...", "释放可加载...", "正在加载...");
		addView(startLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(endLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Leaves the plain listener in place, and that one wins at release; the library's two setters
	 * each clear the other kind of listener.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				for (Label l : labels(includeStart, includeEnd)) l.pull = label;
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				for (Label l : labels(includeStart, includeEnd)) l.refreshing = label;
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				for (Label l : labels(includeStart, includeEnd)) l.release = label;
			}
		};
	}

	private Label[] labels(boolean includeStart, boolean includeEnd) {
		if (includeStart && includeEnd) return new Label[] { startLabel, endLabel };
		return includeStart ? new Label[] { startLabel } : includeEnd ? new Label[] { endLabel } : new Label[0];
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Hides both labels at once, where the library scrolls the header back into place with an
	 * animation.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		pulling = null;
		startLabel.setVisibility(GONE);
		endLabel.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = null;
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && pulling == null) {
			// Any move claims the gesture here, sideways ones too, where the library waits for a
			// mostly vertical move past the touch slop.
			pulling = labelFor(event.getY() - downY);
		}
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			return true;
		}
		if (refreshing) {
			return true;
		}
		float distance = event.getY() - downY;
		if (pulling == null) {
			pulling = labelFor(distance);
			if (pulling == null) return false;
		}
		boolean past = Math.abs(distance) >= threshold;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			pulling.show(past ? pulling.release : pulling.pull);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && past) {
			refreshing = true;
			pulling.show(pulling.refreshing);
			boolean start = pulling == startLabel;
			if (listener != null) {
				listener.onRefresh(this);
			} else if (start) {
				listener2.onPullDownToRefresh(this);
			} else {
				listener2.onPullUpToRefresh(this);
			}
		} else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			onRefreshComplete();
		}
		return true;
	}

	private Label labelFor(float distance) {
		if (listener == null && listener2 == null) return null;
		if (distance > 0 && mode.permitsStart() && !refreshableView.canScrollVertically(-1)) return startLabel;
		if (distance < 0 && mode.permitsEnd() && !refreshableView.canScrollVertically(1)) return endLabel;
		return null;
	}

	private static class Label extends TextView {
		CharSequence pull;
		CharSequence release;
		CharSequence refreshing;

		Label(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
			setGravity(Gravity.CENTER);
			setPadding(0, 16, 0, 16);
			setVisibility(GONE);
		}

		void show(CharSequence text) {
			setText(text);
			setVisibility(VISIBLE);
		}
	}
}
