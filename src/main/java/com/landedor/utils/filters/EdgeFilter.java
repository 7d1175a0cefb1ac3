/*
 * Computes a 3x3 Sobel gradient on the gray of each source pixel and writes 255 minus its
 * magnitude as gray.
 */
package com.landedor.utils.filters;

/**
 * 素描：灰度的 Sobel 梯度越大越黑，平坦处为白
 */
public class EdgeFilter implements IImageFilter {

	@Override
	public Image process(Image img) {
		int w = img.width, h = img.height;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int[] g = new int[9];
				for (int k = 0; k < 9; k++) {
					// Neighbours outside the image are clamped to the nearest edge pixel; k covers
					// the block row by row, from 0 top-left to 8 bottom-right.
					int nx = Math.min(w - 1, Math.max(0, x + k % 3 - 1));
					int ny = Math.min(h - 1, Math.max(0, y + k / 3 - 1));
					g[k] = img.gray(ny * w + nx);
				}
				int gx = g[2] + 2 * g[5] + g[8] - g[0] - 2 * g[3] - g[6];
				int gy = g[6] + 2 * g[7] + g[8] - g[0] - 2 * g[1] - g[2];
				// A flat area gives gx = gy = 0 and stays white at 255, while a magnitude of 255
				// or more clamps to black.
				float v = 255 - (float) Math.hypot(gx, gy);
				img.setDest(y * w + x, v, v, v);
			}
		}
		return img;
	}
}
