/*
 * Maps each pixel to sepia and then fades it toward a light gray.
 */
package com.landedor.utils.filters;

import android.graphics.Color;

/**
 * 黑白（老照片）：转为褐色调，再向浅灰褪色 20%
 */
public class OldPhotoFilter implements IImageFilter {

	private static final float FADE = 0.2f;
	private static final int FADE_TO = 200;

	@Override
	public Image process(Image img) {
		for (int i = 0; i < img.colorArray.length; i++) {
			int c = img.colorArray[i];
			int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			// Standard sepia channel weights; each result is capped at 255 before fading.
			float sr = Math.min(255, 0.393f * r + 0.769f * g + 0.189f * b);
			float sg = Math.min(255, 0.349f * r + 0.686f * g + 0.168f * b);
			float sb = Math.min(255, 0.272f * r + 0.534f * g + 0.131f * b);
			// Each channel keeps 80% of its value and adds 40 from the fade target 200, so a sepia
			// value of 255 gives 244 and 0 gives 40.
			img.setDest(i, sr * (1 - FADE) + FADE_TO * FADE, sg * (1 - FADE) + FADE_TO * FADE,
					sb * (1 - FADE) + FADE_TO * FADE);
		}
		return img;
	}
}
