/*
 * Turns each pixel pure white or black by its gray value from Image.gray, where a gray of exactly
 * 128 counts as white.
 */
package com.landedor.utils.filters;

/**
 * 版画：灰度不低于 128 为白，否则为黑
 */
public class ThresholdFilter implements IImageFilter {

	private static final int THRESHOLD = 128;

	@Override
	public Image process(Image img) {
		for (int i = 0; i < img.colorArray.length; i++) {
			int v = img.gray(i) >= THRESHOLD ? 255 : 0;
			img.setDest(i, v, v, v);
		}
		return img;
	}
}
