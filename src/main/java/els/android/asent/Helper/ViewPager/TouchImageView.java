package els.android.asent.Helper.ViewPager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zdjęcie dopasowane do widoku, powiększane dwoma palcami (do 4 razy) i przesuwane jednym
 * palcem, gdy jest powiększone.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SKALA = 1f;
	private static final float MAX_SKALA = 4f;

	private Matrix _matrix = new Matrix();
	private float[] _m = new float[9];
	/** Powiększenie względem dopasowania do widoku. */
	private float _skala = 1f;
	private int _szerokoscWidoku, _wysokoscWidoku;
	/** Rozmiar zdjęcia dopasowanego do widoku (przy _skala = 1). */
	private float _szerokoscDopasowana, _wysokoscDopasowana;

	/** Zdjęcie, dla którego policzono dopasowanie. */
	private Drawable _dopasowany;

	private PointF _ostatni = new PointF();
	private boolean _przesuwanie = false;
	private ScaleGestureDetector _scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		inicjuj(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inicjuj(context);
	}

	private void inicjuj(Context context) {
		setClickable(true);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(_matrix);
		_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				_przesuwanie = false;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float nowaSkala = Math.max(MIN_SKALA, Math.min(MAX_SKALA, _skala * detector.getScaleFactor()));
				float czynnik = nowaSkala / _skala;
				_skala = nowaSkala;
				_matrix.postScale(czynnik, czynnik, detector.getFocusX(), detector.getFocusY());
				popraw();
				return true;
			}
		});

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_scaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						_ostatni.set(event.getX(), event.getY());
						_przesuwanie = true;
						break;
					case MotionEvent.ACTION_MOVE:
						if (_przesuwanie && !_scaleDetector.isInProgress() && event.getPointerCount() == 1) {
							_matrix.postTranslate(event.getX() - _ostatni.x, event.getY() - _ostatni.y);
							popraw();
							_ostatni.set(event.getX(), event.getY());
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_CANCEL:
						_przesuwanie = false;
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Czy powiększone zdjęcie da się przesunąć w danym kierunku (ujemny: w lewo).
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		_matrix.getValues(_m);
		float x = _m[Matrix.MTRANS_X];
		float szerokosc = _szerokoscDopasowana * _skala;
		if (szerokosc <= _szerokoscWidoku)
			return false;
		if (direction < 0)
			return x < -1;
		return x + szerokosc > _szerokoscWidoku + 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int szerokosc = MeasureSpec.getSize(widthMeasureSpec);
		int wysokosc = MeasureSpec.getSize(heightMeasureSpec);
		// ponowny pomiar tego samego zdjęcia w tym samym rozmiarze nie kasuje powiększenia
		if (szerokosc != _szerokoscWidoku || wysokosc != _wysokoscWidoku || getDrawable() != _dopasowany) {
			_szerokoscWidoku = szerokosc;
			_wysokoscWidoku = wysokosc;
			dopasuj();
		}
	}

	/**
	 * Zdjęcie wpisane w widok i wyśrodkowane; powiększenie wraca do 1.
	 */
	private void dopasuj() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || _szerokoscWidoku == 0 || _wysokoscWidoku == 0)
			return;
		float skalaDopasowania = Math.min((float) _szerokoscWidoku / d.getIntrinsicWidth(), (float) _wysokoscWidoku / d.getIntrinsicHeight());
		_szerokoscDopasowana = skalaDopasowania * d.getIntrinsicWidth();
		_wysokoscDopasowana = skalaDopasowania * d.getIntrinsicHeight();
		_skala = 1f;
		_matrix.setScale(skalaDopasowania, skalaDopasowania);
		_matrix.postTranslate((_szerokoscWidoku - _szerokoscDopasowana) / 2, (_wysokoscWidoku - _wysokoscDopasowana) / 2);
		setImageMatrix(_matrix);
		_dopasowany = d;
	}

	/**
	 * Pilnuje, by zdjęcie nie odjechało od krawędzi: mniejszy od widoku wymiar jest wyśrodkowany,
	 * większy nie odsłania tła.
	 */
	private void popraw() {
		_matrix.getValues(_m);
		float dx = przesuniecie(_m[Matrix.MTRANS_X], _szerokoscWidoku, _szerokoscDopasowana * _skala);
		float dy = przesuniecie(_m[Matrix.MTRANS_Y], _wysokoscWidoku, _wysokoscDopasowana * _skala);
		_matrix.postTranslate(dx, dy);
		setImageMatrix(_matrix);
	}

	private float przesuniecie(float trans, float widok, float zawartosc) {
		if (zawartosc <= widok)
			return (widok - zawartosc) / 2 - trans;
		if (trans > 0)
			return -trans;
		if (trans + zawartosc < widok)
			return widok - zawartosc - trans;
		return 0;
	}
}
