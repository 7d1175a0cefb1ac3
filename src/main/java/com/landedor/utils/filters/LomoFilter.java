/*
 * Warms each pixel and darkens it by its distance from the centre.
 */
package com.landedor.utils.filters;

import android.graphics.Color;

/**
 * 淡雅LOMO：红色提高、蓝色降低的暖色调，四周渐暗（角上剩 40%）
 */
public class LomoFilter implements IImageFilter {

	@Override
	public Image process(Image img) {
		for (int y = 0; y < img.height; y++) {
			for (int x = 0; x < img.width; x++) {
				float d = img.distanceFromCentre(x, y);
				// Brightness is 1 at the centre, 0.85 halfway out and 0.4 at the corners.
				float light = 1 - 0.6f * d * d;
				int i = y * img.width + x;
				int c = img.colorArray[i];
				// Red is raised by 10% plus 10 and blue is cut by 10% before the vignette.
				img.setDest(i, (Color.red(c) * 1.1f + 10) * light, Color.green(c) * light,
						(Color.blue(c) * 0.9f) * light);
			}
		}
		return img;
	}
}
