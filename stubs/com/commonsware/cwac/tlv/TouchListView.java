/*
 * Stand-in for com.commonsware.cwac.tlv.TouchListView (CWAC TouchListView, an outside library no
 * package registry serves). It is not that library: only the members this app calls are here,
 * written for this project. A ListView whose rows the user drags to a new place (a press on the
 * row's start, the grab area, then a vertical move; DropListener.drop(from, to) on release) or
 * flings sideways away (RemoveListener.remove(which)).
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	/** Width of the grab area at the start of each row, in dp. */
	private static final int GRAB_DP = 48;

	private DropListener dropListener;
	private RemoveListener removeListener;

	private final int touchSlop;
	private final int minFlingVelocity;
	private final int grabWidth;
	private final GestureDetector flingDetector;

	private int candidatePosition = INVALID_POSITION;
	private float downY;
	private boolean dragging = false;
	private View dragView;

	public TouchListView(Context context) {
		this(context, null);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		grabWidth = (int) (GRAB_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (removeListener == null || dragging || e1 == null)
					return false;
				if (Math.abs(velocityX) < minFlingVelocity || Math.abs(velocityX) < 2 * Math.abs(velocityY))
					return false;
				int position = pointToPosition((int) e1.getX(), (int) e1.getY());
				if (position == INVALID_POSITION)
					return false;
				removeListener.remove(position);
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (removeListener != null && flingDetector.onTouchEvent(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// the flung row is gone: its release must not also click it
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			boolean result = super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return result;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dropListener != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					candidatePosition = ev.getX() < grabWidth ? pointToPosition((int) ev.getX(), (int) ev.getY()) : INVALID_POSITION;
					downY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (startDrag(ev))
						return true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					candidatePosition = INVALID_POSITION;
					break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// a row that does not take touches leaves the whole gesture to the list itself
		if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!dragging)
			return super.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (dragView != null)
					dragView.setTranslationY(ev.getY() - downY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (dragView != null)
					dragView.setTranslationY(0);
				int from = candidatePosition;
				int to = targetPosition((int) ev.getY());
				dragging = false;
				dragView = null;
				candidatePosition = INVALID_POSITION;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null && to != INVALID_POSITION && to != from)
					dropListener.drop(from, to);
				break;
			}
		}
		return true;
	}

	/** Starts dragging the row pressed in the grab area once the finger has moved vertically. */
	private boolean startDrag(MotionEvent ev) {
		if (dropListener == null || candidatePosition == INVALID_POSITION || Math.abs(ev.getY() - downY) <= touchSlop)
			return false;
		dragging = true;
		dragView = getChildAt(candidatePosition - getFirstVisiblePosition());
		return true;
	}

	/** The row under y; above the first or below the last row gives the first or the last one. */
	private int targetPosition(int y) {
		if (getChildCount() == 0)
			return INVALID_POSITION;
		if (y < getChildAt(0).getTop())
			return getFirstVisiblePosition();
		if (y >= getChildAt(getChildCount() - 1).getBottom())
			return getLastVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom())
				return getFirstVisiblePosition() + i;
		}
		return INVALID_POSITION;
	}
}
