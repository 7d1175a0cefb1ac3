/*
 * Averages each pixel with copies of its row shifted to the right.
 */
package com.landedor.utils.filters;

import android.graphics.Color;

/**
 * 多重曝光：把图向右错开 amount 次，各错开宽度的 1/(2*amount)，平均叠加
 */
public class IllusionFilter implements IImageFilter {

	private int amount;

	public IllusionFilter(int amount) {
		this.amount = amount;
	}

	@Override
	public Image process(Image img) {
		// For width 300 and amount 3 the shift is 50, so each output pixel averages source columns
		// x, x+50 and x+100. amount 0 throws ArithmeticException here.
		int shift = Math.max(1, img.width / (2 * amount));
		for (int y = 0; y < img.height; y++) {
			for (int x = 0; x < img.width; x++) {
				float r = 0, g = 0, b = 0;
				for (int k = 0; k < amount; k++) {
					// The column wraps modulo the width, so copies leaving the right edge come
					// back in from the left.
					int c = img.colorArray[y * img.width + (x + k * shift) % img.width];
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
				}
				img.setDest(y * img.width + x, r / amount, g / amount, b / amount);
			}
		}
		return img;
	}
}
