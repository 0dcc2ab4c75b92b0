/*
 * Wraps one scrolling child between a header inflated above it and a footer appended below it. The
 * header's top margin drives everything: it starts at minus the header height, hiding the header,
 * and pulling changes it so the whole column slides down to reveal the header or up to reveal the
 * footer. Touch handling first intercepts a drag once it passes the touch slop at the content's
 * edge, then moves the column by half the drag and sets each indicator's state. On release it
 * either starts a refresh, keeping the indicator in view, or springs back. While either side is
 * refreshing, no new pull starts until the matching complete method is called.
 */
package com.ixmevel.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmevel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Vertical layout around one scrolling view (its child in the layout file), with refresh_header
 * above and refresh_footer below it. Dragging down while the content is at its top shows the
 * header; released once the header is fully out, it calls onHeaderRefresh. Dragging up while the
 * content is at its end does the same with the footer and onFooterRefresh. The header stays shown
 * until onHeaderRefreshComplete, the footer until onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * mPullState says which indicator the current gesture moves; it is reset on every touch-down.
	 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	/**
	 * Indicator states: PULL while not yet far enough, RELEASE once letting go would refresh,
	 * REFRESHING until completion.
	 */
	private static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;

	private View mHeaderView, mFooterView, mContent;
	private ImageView mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mHeaderUpdatedAt, mFooterText;
	private int mHeaderHeight, mFooterHeight;
	private int mHeaderState = STATE_PULL, mFooterState = STATE_PULL;
	private int mPullState = PULL_NONE;
	/**
	 * Y of the last touch-down; every delta in the gesture is measured from it.
	 */
	private float mDownY;
	private int mTouchSlop;
	private boolean mEnablePullTorefresh = true;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Taken before the header is added, so the content must be the first child of this view in
		// the layout file.
		mContent = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());

		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// The refresh layouts must give their root an exact height; it is used in pixels for every
		// margin below.
		mHeaderHeight = mHeaderView.getLayoutParams().height;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// Pulls the header up by its full height so it sits just above the visible area until a
		// pull.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = mFooterView.getLayoutParams().height;
		// Appended after the content, so the footer shows only once the column is pushed up.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once startPull accepts the drag, true takes the rest of the gesture away from the
			// child and sends it to onTouchEvent.
			return startPull(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Computed before the switch, so on touch-down it uses the old mDownY and is ignored.
		float deltaY = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			// Reached when no child consumed the down, so this view must claim it to get the
			// moves.
			return true;
		case MotionEvent.ACTION_MOVE:
			// If interception already chose a direction, later moves skip startPull and only
			// reposition.
			if (mPullState != PULL_NONE || startPull(deltaY)) {
				pull(deltaY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState != PULL_NONE) {
				// The final position is applied before release so the state reflects where the
				// finger lifted.
				pull(deltaY);
				release();
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Decides whether a drag of deltaY from the touch-down point pulls the header or footer. */
	private boolean startPull(float deltaY) {
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING
				|| mContent == null) {
			return false;
		}
		// canScroll(-1) false means the content is already at its top; a drag of more than the
		// slop downward then pulls the header, unless disabled.
		if (deltaY > mTouchSlop && mEnablePullTorefresh && !canScroll(-1)) {
			mPullState = PULL_DOWN;
		} else if (deltaY < -mTouchSlop && !canScroll(1)) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	private boolean canScroll(int direction) {
		if (mContent instanceof AbsListView) {
			// Lists are asked through canScrollList, other views through canScrollVertically.
			return ((AbsListView) mContent).canScrollList(direction);
		}
		return mContent.canScrollVertically(direction);
	}

	/** Moves header, content and footer by half the drag, as a resistance. */
	private void pull(float deltaY) {
		// Half the drag, as an example with header height 120: dragging 200 gives offset 100,
		// margin -20 and state PULL; dragging 240 gives offset 120, margin 0 and state RELEASE.
		int offset = (int) (deltaY / 2);
		if (mPullState == PULL_DOWN) {
			// Moving back past the touch-down point is clamped, so the header never goes above its
			// hidden position.
			offset = Math.max(offset, 0);
			setHeaderTopMargin(offset - mHeaderHeight);
			setHeaderState(offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
		} else {
			offset = Math.min(offset, 0);
			// Pulling up also moves the header margin, pushing the column up; with header 120 and
			// footer 100, dragging -300 gives offset -150, margin -270 and RELEASE because 150 >=
			// 100.
			setHeaderTopMargin(offset - mHeaderHeight);
			setFooterState(-offset >= mFooterHeight ? STATE_RELEASE : STATE_PULL);
		}
	}

	private void release() {
		if (mPullState == PULL_DOWN && mHeaderState == STATE_RELEASE) {
			// Margin 0 keeps the whole header in view while refreshing.
			setHeaderTopMargin(0);
			setHeaderState(STATE_REFRESHING);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onHeaderRefresh(this);
			}
		} else if (mPullState == PULL_UP && mFooterState == STATE_RELEASE) {
			// Shifts the column up by exactly the footer height so the footer stays in view while
			// loading.
			setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
			setFooterState(STATE_REFRESHING);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onFooterRefresh(this);
			}
		} else {
			// Any pull that did not reach RELEASE springs back to the hidden position.
			setHeaderTopMargin(-mHeaderHeight);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = topMargin;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		// The label follows the state; the arrow image and the progress bar swap places only for
		// REFRESHING.
		mHeaderText.setText(state == STATE_PULL ? R.string.pull_to_refresh_pull_label
				: state == STATE_RELEASE ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_refreshing_label);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		mFooterProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mFooterText.setText(state == STATE_PULL ? R.string.pull_to_refresh_footer_pull_label
				: state == STATE_RELEASE ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_refreshing_label);
	}

	public void onHeaderRefreshComplete() {
		// Hides the header, resets its text and stamps the current time in HH:mm.
		setHeaderTopMargin(-mHeaderHeight);
		setHeaderState(STATE_PULL);
		mHeaderUpdatedAt.setText("更新于 "
				+ new SimpleDateFormat("HH:mm").format(new Date()));
	}

	public void onFooterRefreshComplete() {
		// The footer is hidden by restoring the header's margin, since that margin positions the
		// whole column.
		setHeaderTopMargin(-mHeaderHeight);
		setFooterState(STATE_PULL);
	}

	/** false turns off the pull-down (header) refresh; pulling up still loads more. */
	public void setEnablePullTorefresh(boolean enable) {
		mEnablePullTorefresh = enable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public interface OnRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);

		public void onFooterRefresh(PullToRefreshView view);
	}
}
