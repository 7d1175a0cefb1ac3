/*
 * Blends a horizontal hue gradient over the image.
 */
package com.landedor.utils.filters;

import android.graphics.Color;

/**
 * 彩虹：从左到右一条色相渐变，以 30% 叠在图上
 */
public class RainBowFilter implements IImageFilter {

	private static final float ALPHA = 0.3f;

	@Override
	public Image process(Image img) {
		for (int x = 0; x < img.width; x++) {
			// Hue runs from 0 at the left to just under 360 at the right; the colour is computed
			// once per column and reused for every row.
			int rainbow = Color.HSVToColor(new float[] { 360f * x / img.width, 1f, 1f });
			for (int y = 0; y < img.height; y++) {
				int i = y * img.width + x;
				int c = img.colorArray[i];
				// Each channel is 70% source and 30% rainbow; a white pixel under pure red becomes
				// 255, 179, 179.
				img.setDest(i, Color.red(c) * (1 - ALPHA) + Color.red(rainbow) * ALPHA,
						Color.green(c) * (1 - ALPHA) + Color.green(rainbow) * ALPHA,
						Color.blue(c) * (1 - ALPHA) + Color.blue(rainbow) * ALPHA);
			}
		}
		return img;
	}
}
