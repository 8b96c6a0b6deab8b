package els.android.asent.Helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import els.android.asent.Activity.Debug;

/**
 * Przesunięcie wiersza listy (RecyclerView) palcem w lewo lub w prawo. Po przesunięciu ponad
 * połowę szerokości wiersza albo rzucie w tę stronę woła OnSwipeCallback z pozycją wiersza.
 * Dla strony z dismiss = true wiersz odjeżdża za krawędź, dla drugiej wraca na miejsce; w obu
 * przypadkach po wywołaniu wiersz jest przywracany (dane zmienia wołający).
 * Listener tylko obserwuje gest (zawsze zwraca false), więc RecyclerView i jego
 * ItemTouchHelper dostają wszystkie zdarzenia jak bez niego.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

	public interface OnSwipeCallback {
		void onSwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

		void onSwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);
	}

	private RecyclerView _recyclerView;
	private OnSwipeCallback _callback;
	private boolean _dismissLeft;
	private boolean _dismissRight;

	private int _slop;
	private int _minFlingVelocity;
	private int _maxFlingVelocity;
	private long _animationTime;

	private boolean _paused = false;
	private View _downView;
	private int _downPosition;
	private float _downX;
	private float _downY;
	private boolean _swiping;
	private VelocityTracker _velocityTracker;

	public SwipeListViewTouchListener(RecyclerView recyclerView, OnSwipeCallback callback, boolean dismissLeft, boolean dismissRight) {
		_recyclerView = recyclerView;
		_callback = callback;
		_dismissLeft = dismissLeft;
		_dismissRight = dismissRight;

		ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
		_slop = vc.getScaledTouchSlop();
		_minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		_maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		_animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Wstrzymuje przesuwanie wierszy, gdy lista jest przewijana palcem.
	 */
	public RecyclerView.OnScrollListener makeScrollListener() {
		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				_paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				rozpocznij(motionEvent);
				return false;

			case MotionEvent.ACTION_MOVE: {
				// gdy wiersz wcześniej przejął ACTION_DOWN, lista widzi gest dopiero od ruchu
				if (_downView == null) {
					rozpocznij(motionEvent);
					return false;
				}
				_velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - _downX;
				float deltaY = motionEvent.getRawY() - _downY;
				if (!_swiping && Math.abs(deltaX) > _slop && Math.abs(deltaX) > Math.abs(deltaY)) {
					_swiping = true;
					_recyclerView.requestDisallowInterceptTouchEvent(true);
				}
				if (_swiping) {
					_downView.setTranslationX(deltaX);
					_downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / _downView.getWidth())));
				}
				return false;
			}

			case MotionEvent.ACTION_UP: {
				if (_downView == null)
					return false;
				if (_swiping) {
					_velocityTracker.addMovement(motionEvent);
					_velocityTracker.computeCurrentVelocity(1000);
					float deltaX = motionEvent.getRawX() - _downX;
					float velocityX = _velocityTracker.getXVelocity();
					float velocityY = _velocityTracker.getYVelocity();

					boolean przesunieto = false;
					boolean wPrawo = deltaX > 0;
					if (Math.abs(deltaX) > _downView.getWidth() / 2) {
						przesunieto = true;
					} else if (_minFlingVelocity <= Math.abs(velocityX) && Math.abs(velocityX) <= _maxFlingVelocity
							&& Math.abs(velocityY) < Math.abs(velocityX) && (velocityX > 0) == wPrawo) {
						przesunieto = true;
					}

					if (przesunieto && _downPosition != RecyclerView.NO_POSITION)
						zakonczPrzesuniecie(_downView, _downPosition, wPrawo);
					else
						przywroc(_downView);
				}
				wyczysc();
				return false;
			}

			case MotionEvent.ACTION_CANCEL:
				if (_downView != null && _swiping)
					przywroc(_downView);
				wyczysc();
				return false;
		}
		return false;
	}

	private void rozpocznij(MotionEvent motionEvent) {
		if (_paused)
			return;
		View child = _recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
		if (child == null)
			return;
		_downView = child;
		_downPosition = _recyclerView.getChildAdapterPosition(child);
		_downX = motionEvent.getRawX();
		_downY = motionEvent.getRawY();
		_swiping = false;
		_velocityTracker = VelocityTracker.obtain();
		_velocityTracker.addMovement(motionEvent);
	}

	private void zakonczPrzesuniecie(final View wiersz, final int pozycja, final boolean wPrawo) {
		Debug.Debug(Debug.DEBUG_TAG_SWIPE, "SwipeListViewTouchListener pozycja: " + pozycja + " w prawo: " + wPrawo);
		boolean dismiss = wPrawo ? _dismissRight : _dismissLeft;
		float celX = dismiss ? (wPrawo ? wiersz.getWidth() : -wiersz.getWidth()) : 0;
		wiersz.animate()
				.translationX(celX)
				.alpha(dismiss ? 0f : 1f)
				.setDuration(_animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						wiersz.animate().setListener(null);
						wiersz.setTranslationX(0);
						wiersz.setAlpha(1f);
						int[] pozycje = new int[] { pozycja };
						if (wPrawo)
							_callback.onSwipeRight(_recyclerView, pozycje);
						else
							_callback.onSwipeLeft(_recyclerView, pozycje);
					}
				});
	}

	private void przywroc(View wiersz) {
		wiersz.animate().translationX(0).alpha(1f).setDuration(_animationTime).setListener(null);
	}

	private void wyczysc() {
		if (_velocityTracker != null)
			_velocityTracker.recycle();
		_velocityTracker = null;
		_downView = null;
		_downPosition = RecyclerView.NO_POSITION;
		_swiping = false;
	}
}
