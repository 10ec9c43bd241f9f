/*
 * Builds each frame's matrix with a Camera: a push along z, then a turn about y. The matrix is
 * then shifted so that the turn pivots on the view's centre, which initialize records from the
 * view's size.
 */
package com.dormetro.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical centre line, pushed back by depthZ; reverse moves the depth the
 * other way as the turn goes on.
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees, toDegrees, depthZ;
	private final boolean reverse;
	private final Camera camera = new Camera();
	private float centerX, centerY;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float depthZ, boolean reverse, View view) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		// Depth falls from depthZ to 0 when reverse is false and rises from 0 to depthZ when true;
		// with depthZ 300, halfway gives 150 either way.
		camera.translate(0, 0, depthZ * (reverse ? interpolatedTime : 1 - interpolatedTime));
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// preTranslate moves the centre to the origin before the camera's transform and
		// postTranslate moves it back, so the view turns about its centre rather than its top-left
		// corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
