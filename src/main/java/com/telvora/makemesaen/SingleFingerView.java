/*
 * The sticker's placement is held as a centre, an angle in degrees and a scale. updateMatrix
 * rebuilds one Matrix from these before each draw and each touch-down, and both drawing and hit
 * tests use that matrix. A touch-down picks TURN when the finger lands within the push image's
 * radius of the mapped lower right corner, and DRAG when it lands inside the sticker; otherwise
 * the view declines the gesture. Moves then change either the centre, or the angle and scale, and
 * invalidate to redraw.
 */
package com.telvora.makemesaen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one sticker over the photo. One finger on the sticker drags it; one finger on the push
 * image at its lower right corner turns and scales it about its centre.
 */
public class SingleFingerView extends View {
	/**
	 * Touch modes: TURN is chosen on the push image, DRAG on the sticker body, and NONE between
	 * gestures.
	 */
	private static final int NONE = 0, DRAG = 1, TURN = 2;

	private Bitmap sticker;
	private final Bitmap push;
	/**
	 * placed stays false until the first updateMatrix, which then centres the sticker in the view.
	 */
	private boolean pushShown = true, placed;
	private float centerX, centerY, angle, scale = 1f;
	private int mode = NONE;
	/**
	 * Snapshot taken at touch-down; TURN measures each move against it rather than against the
	 * previous move, so rounding errors do not build up.
	 */
	private float lastX, lastY, startAngle, startDistance, startRotation, startScale;
	private final Matrix matrix = new Matrix();

	public SingleFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		push = BitmapFactory.decodeResource(getResources(), R.drawable.push_image);
	}

	public void setPushImage(int drawableRes) {
		sticker = BitmapFactory.decodeResource(getResources(), drawableRes);
		invalidate();
	}

	public void showPushImage() {
		pushShown = true;
		invalidate();
	}

	public void hidePushImage() {
		pushShown = false;
		invalidate();
	}

	private void updateMatrix() {
		// Needs layout to have run, since the starting centre comes from getWidth and getHeight;
		// after the first call, placed keeps the dragged centre.
		if (!placed) {
			centerX = getWidth() / 2f;
			centerY = getHeight() / 2f;
			placed = true;
		}
		// Order matters: centring the bitmap on the origin first makes the scale and rotation act
		// about the sticker's centre, before the last step moves it to (centerX, centerY).
		matrix.setTranslate(-sticker.getWidth() / 2f, -sticker.getHeight() / 2f);
		matrix.postScale(scale, scale);
		matrix.postRotate(angle);
		matrix.postTranslate(centerX, centerY);
	}

	/** Where the push image stands: the sticker's lower right corner. */
	private float[] pushPoint() {
		// The bitmap's (width, height) corner is mapped through the current matrix, so the push
		// image follows every drag, turn and scale.
		float[] p = { sticker.getWidth(), sticker.getHeight() };
		matrix.mapPoints(p);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sticker == null) {
			return;
		}
		updateMatrix();
		canvas.drawBitmap(sticker, matrix, null);
		if (pushShown) {
			float[] p = pushPoint();
			canvas.drawBitmap(push, p[0] - push.getWidth() / 2f, p[1] - push.getHeight() / 2f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sticker == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Rebuilt first, so the hit tests use the current placement even if no draw has
			// happened since the last change.
			updateMatrix();
			float[] p = pushPoint();
			if (pushShown && Math.hypot(x - p[0], y - p[1]) <= push.getWidth() / 2f) {
				mode = TURN;
				startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
				startDistance = (float) Math.hypot(x - centerX, y - centerY);
				startRotation = angle;
				startScale = scale;
			} else {
				// The inverse maps the touch back into bitmap pixels, where the test is a plain
				// rectangle check whatever the rotation.
				Matrix inverse = new Matrix();
				matrix.invert(inverse);
				float[] s = { x, y };
				inverse.mapPoints(s);
				if (s[0] < 0 || s[1] < 0 || s[0] > sticker.getWidth() || s[1] > sticker.getHeight()) {
					// not on this sticker: the view below may take the touch
					return false;
				}
				mode = DRAG;
			}
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// DRAG adds the finger's step to the centre; TURN is skipped when the touch-down was
			// exactly on the centre, because startDistance would then be zero.
			if (mode == DRAG) {
				centerX += x - lastX;
				centerY += y - lastY;
			} else if (mode == TURN && startDistance > 0) {
				// The angle moves by the finger's turn about the centre and the scale by the ratio
				// of its distances, so the corner tracks the finger: going from (48, 32) to (-48,
				// 72) turns 33.7° into 123.7°, a change of 90°, while the distance grows from 57.7
				// to 86.5, a factor of 1.5.
				angle = startRotation + (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startAngle;
				scale = startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance;
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only the mode is reset; the angle, scale and centre stay where the gesture left
			// them.
			mode = NONE;
			return true;
		}
		return false;
	}
}
