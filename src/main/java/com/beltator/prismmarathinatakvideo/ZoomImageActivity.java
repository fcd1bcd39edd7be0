/*
 * Decodes the image file named by the IMAGE_INTENT_KEY extra into a full-screen ImageView and
 * drives that view's matrix by touch. Every layout change refits the picture and records that
 * scale as fitScale. All zooming, by pinch or double tap, goes through zoom, which keeps the scale
 * between fitScale and MAX_SCALE times it. Drags translate the same matrix.
 */
package com.beltator.prismmarathinatakvideo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.beltator.prismmarathinatakvideo.interfaces.ZCActivityLifecycle;

/**
 * Shows a saved picture full screen: pinch or double tap zooms it, a drag moves it.
 */
public class ZoomImageActivity extends Activity implements ZCActivityLifecycle {
	public static final String IMAGE_INTENT_KEY = "image_path";
	public static final String IMAGE_INTENT_TRYOUT = "image_tryout";
	public static final String IMAGE_INTENT_ZOOMABLE = "image_zoomable";
	/**
	 * A multiple of the fitted scale, not an absolute scale.
	 */
	static final float MAX_SCALE = 5f;

	ImageView ivZoom;
	Matrix matrix = new Matrix();
	float fitScale = 1;
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storeContext();
		storeClassVariables();
		initUIHandles();
		initUIListeners();
		formatUI();
	}

	@Override
	public void storeContext() {
	}

	@Override
	public void storeClassVariables() {
		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1.5× the fitted scale, a double tap returns to fit; otherwise it asks to
				// double. With fitScale 0.5, a tap at 0.5 goes to 1.0. The next tap, since 1.0 >
				// 0.75, multiplies by 0.5/1.0 and returns to 0.5.
				zoom(scale() > 1.5f * fitScale ? fitScale / scale() : 2, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The detector's distances run from the new position to the old, so they are
				// negated to move the picture with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				ivZoom.setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void initUIHandles() {
		ivZoom = new ImageView(this);
		setContentView(ivZoom);
	}

	@Override
	public void initUIListeners() {
		ivZoom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				// The gesture detector is skipped during a pinch so the fingers' motion does not
				// also pan the picture.
				if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		ivZoom.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				fit();
			}
		});
	}

	@Override
	public void formatUI() {
		ivZoom.setBackgroundColor(getResources().getColor(R.color.black));
		// The MATRIX scale type is what makes setImageMatrix take effect.
		ivZoom.setScaleType(ImageView.ScaleType.MATRIX);
		ivZoom.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE_INTENT_KEY)));
	}

	/**
	 * Fits the whole picture into the screen, centred.
	 */
	void fit() {
		Drawable d = ivZoom.getDrawable();
		// There is no drawable when decodeFile found no readable picture; the view then stays
		// black.
		if (d == null) return;
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, ivZoom.getWidth(), ivZoom.getHeight()), Matrix.ScaleToFit.CENTER);
		fitScale = scale();
		ivZoom.setImageMatrix(matrix);
	}

	float scale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading only the x scale is enough because every scaling here is uniform.
		return values[Matrix.MSCALE_X];
	}

	void zoom(float factor, float focusX, float focusY) {
		// Clamps so the resulting scale stays within fitScale to MAX_SCALE × fitScale. With
		// fitScale 0.5 and scale 2.0, a pinch factor of 1.5 is cut to 5 × 0.5 / 2.0 = 1.25,
		// leaving scale 2.5.
		factor = Math.max(fitScale / scale(), Math.min(factor, MAX_SCALE * fitScale / scale()));
		matrix.postScale(factor, factor, focusX, focusY);
		ivZoom.setImageMatrix(matrix);
	}
}
