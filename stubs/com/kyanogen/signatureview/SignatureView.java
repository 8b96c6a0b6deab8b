/*
 * Stand-in for com.kyanogen.signatureview.SignatureView (an outside signature-pad library no
 * package registry serves). It is not that library: only the members this app calls are here,
 * written for this project. The user signs with a finger; the strokes are drawn in black on a
 * white bitmap that getSignatureBitmap() returns.
 */
package com.kyanogen.signatureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Bitmap bitmap;
	private Canvas canvas;
	private boolean empty = true;

	public SignatureView(Context context) {
		this(context, null);
	}

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	/** True while nothing has been signed since the view was created or cleared. */
	public boolean isBitmapEmpty() {
		return empty;
	}

	/** A copy of the signature: black strokes on white, the size of the view. */
	public Bitmap getSignatureBitmap() {
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	public void clearCanvas() {
		path.reset();
		if (canvas != null)
			canvas.drawColor(Color.WHITE);
		empty = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0)
			return;
		Bitmap nowa = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas nowyCanvas = new Canvas(nowa);
		nowyCanvas.drawColor(Color.WHITE);
		if (bitmap != null)
			nowyCanvas.drawBitmap(bitmap, 0, 0, null);
		bitmap = nowa;
		canvas = nowyCanvas;
	}

	@Override
	protected void onDraw(Canvas c) {
		if (bitmap != null)
			c.drawBitmap(bitmap, 0, 0, null);
		c.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || canvas == null)
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				path.reset();
				path.moveTo(x, y);
				// a tap alone leaves a dot
				path.lineTo(x + 0.1f, y);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++)
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				path.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				canvas.drawPath(path, paint);
				path.reset();
				empty = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				path.reset();
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}
}
