/*
 * Rounds each channel to the nearest of levels evenly spaced values.
 */
package com.landedor.utils.filters;

import android.graphics.Color;

/**
 * 色彩分离：每个通道只留 levels 个等距的值
 */
public class PosterizeFilter implements IImageFilter {

	private int levels;

	public PosterizeFilter(int levels) {
		this.levels = levels;
	}

	@Override
	public Image process(Image img) {
		// With levels 3 the step is 127.5, so channel 100 rounds to one step and becomes 128 after
		// clamping; levels must be at least 2.
		float step = 255f / (levels - 1);
		for (int i = 0; i < img.colorArray.length; i++) {
			int c = img.colorArray[i];
			img.setDest(i, Math.round(Color.red(c) / step) * step, Math.round(Color.green(c) / step) * step,
					Math.round(Color.blue(c) / step) * step);
		}
		return img;
	}
}
