/*
 * Mirrors the first half of the image onto the second half.
 */
package com.landedor.utils.filters;

/**
 * 镜面：后一半是前一半的镜像；horizontal 时左右对称，否则上下对称
 */
public class ReflectionFilter implements IImageFilter {

	private boolean horizontal;

	public ReflectionFilter(boolean horizontal) {
		this.horizontal = horizontal;
	}

	@Override
	public Image process(Image img) {
		int w = img.width, h = img.height;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels in the second half read their mirror in the first half; for width 5, x 3
				// reads 1, x 4 reads 0, and the middle x 2 keeps its own value.
				int sx = horizontal && x >= w / 2 ? w - 1 - x : x;
				int sy = !horizontal && y >= h / 2 ? h - 1 - y : y;
				// Writes destArray directly, so alpha is copied unchanged rather than taken
				// through setDest.
				img.destArray[y * w + x] = img.colorArray[sy * w + sx];
			}
		}
		return img;
	}
}
