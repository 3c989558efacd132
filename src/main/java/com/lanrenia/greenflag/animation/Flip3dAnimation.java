package com.lanrenia.greenflag.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the animated view half a turn about the y axis through (centerX, centerY). Half way,
 * forward shows "to" and hides "from"; backward does the reverse.
 */
public class Flip3dAnimation extends Animation {

	private final View mFromView;
	private final View mToView;
	private final float mCenterX;
	private final float mCenterY;
	private final boolean mForward;
	private Camera mCamera;

	public Flip3dAnimation(View fromView, View toView, int centerX, int centerY, boolean forward) {
		mFromView = fromView;
		mToView = toView;
		mCenterX = centerX;
		mCenterY = centerY;
		mForward = forward;
		setDuration(500);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// First half 0 to 90 degrees, second half -90 to 0, so the new side is not mirrored.
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			degrees -= 180;
			// Applied on every later frame too, so the last frame leaves the swap in place.
			show(mForward ? mToView : mFromView, mForward ? mFromView : mToView);
		}
		if (!mForward)
			degrees = -degrees;

		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}

	private static void show(View shown, View hidden) {
		if (shown.getVisibility() != View.VISIBLE)
			shown.setVisibility(View.VISIBLE);
		if (hidden.getVisibility() != View.GONE)
			hidden.setVisibility(View.GONE);
	}
}
