/*
 * Clips an ImageView's drawing to a centred circle that is rebuilt on each draw from the current
 * size.
 */
package com.landedor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁剪为视图内最大的圆
 */
public class CircularImage extends ImageView {

	private Path circle = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		// The path is reused and reset on each draw, so a size change is picked up at the next
		// draw.
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Clipping before super.onDraw keeps the image inside the circle; nothing is drawn outside
		// it.
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}
}
