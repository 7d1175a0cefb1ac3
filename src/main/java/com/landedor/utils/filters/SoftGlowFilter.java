/*
 * Blurs the image with a box blur and mixes the blur back over the source.
 */
package com.landedor.utils.filters;

import android.graphics.Color;

/**
 * 朦胧：半径 radius 的模糊图，以 softness 的比例混回原图，再加上 glow 倍的模糊图提亮
 */
public class SoftGlowFilter implements IImageFilter {

	private int radius;
	private float softness;
	private float glow;

	public SoftGlowFilter(int radius, float softness, float glow) {
		this.radius = radius;
		this.softness = softness;
		this.glow = glow;
	}

	@Override
	public Image process(Image img) {
		int w = img.width, h = img.height;
		// The blur is separable. The first pass runs along rows (step 1, a new row every w) and
		// the second along columns (step w, a new column every 1).
		int[] blur = boxBlur(boxBlur(img.colorArray, w, h, 1, w), h, w, w, 1);
		for (int i = 0; i < blur.length; i++) {
			int c = img.colorArray[i], bl = blur[i];
			// Each channel is c + softness*(blur - c) + glow*blur. Softness 0 with glow 0 returns
			// the source, softness 1 gives the blur, and any positive glow brightens before
			// clamping.
			img.setDest(i, Color.red(c) + softness * (Color.red(bl) - Color.red(c)) + glow * Color.red(bl),
					Color.green(c) + softness * (Color.green(bl) - Color.green(c)) + glow * Color.green(bl),
					Color.blue(c) + softness * (Color.blue(bl) - Color.blue(c)) + glow * Color.blue(bl));
		}
		return img;
	}

	/**
	 * 沿一个方向的均值模糊：lines 条长 len 的线，线内相邻像素的下标差为 step，相邻线的起点差为 lineStep
	 */
	private int[] boxBlur(int[] src, int len, int lines, int step, int lineStep) {
		int[] out = new int[src.length];
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int p = 0; p < len; p++) {
				int r = 0, g = 0, b = 0, n = 0;
				// The window shrinks at the ends instead of padding, and n counts the pixels
				// summed; for radius 2 at p 0 it averages 3 pixels.
				for (int q = Math.max(0, p - radius); q <= Math.min(len - 1, p + radius); q++, n++) {
					int c = src[start + q * step];
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
				}
				// Color.rgb sets alpha to 255; the result's alpha is later taken from the source
				// by setDest.
				out[start + p * step] = Color.rgb(r / n, g / n, b / n);
			}
		}
		return out;
	}
}
