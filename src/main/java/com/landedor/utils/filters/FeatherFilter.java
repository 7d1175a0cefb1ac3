/*
 * Blends each pixel toward white by a weight that grows with its distance from the centre.
 */
package com.landedor.utils.filters;

import android.graphics.Color;

/**
 * 柔化：离中心超过一半的部分渐渐变白，角上全白
 */
public class FeatherFilter implements IImageFilter {

	@Override
	public Image process(Image img) {
		for (int y = 0; y < img.height; y++) {
			for (int x = 0; x < img.width; x++) {
				float d = img.distanceFromCentre(x, y);
				// f is 0 up to half the centre-to-corner distance and rises to 1 at the corners.
				// Squaring eases it in: d = 0.75 gives 0.5, then 0.25, so the pixel moves a
				// quarter of the way to white.
				float f = Math.max(0, (d - 0.5f) / 0.5f);
				f *= f;
				int i = y * img.width + x;
				int c = img.colorArray[i];
				img.setDest(i, Color.red(c) + (255 - Color.red(c)) * f, Color.green(c) + (255 - Color.green(c)) * f,
						Color.blue(c) + (255 - Color.blue(c)) * f);
			}
		}
		return img;
	}
}
