/*
 * Holds a bitmap's pixels for the filters. The constructor reads them into colorArray, starts
 * destArray as a copy so that unwritten pixels keep their source value, and makes a mutable
 * ARGB_8888 copy. Filters read colorArray and write destArray, mostly through setDest.
 * copyPixelsFromBuffer must be called before getImage returns the result.
 */
package com.landedor.utils.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 滤镜处理的图片：colorArray 是原图像素，destArray 是结果像素，copyPixelsFromBuffer 把结果写入 destImage
 */
public class Image {

	public Bitmap image;
	public Bitmap destImage;
	public int width;
	public int height;
	public int[] colorArray;
	public int[] destArray;

	public Image(Bitmap img) {
		image = img;
		width = img.getWidth();
		height = img.getHeight();
		colorArray = new int[width * height];
		img.getPixels(colorArray, 0, width, 0, 0, width, height);
		destArray = colorArray.clone();
		destImage = img.copy(Bitmap.Config.ARGB_8888, true);
	}

	public void copyPixelsFromBuffer() {
		destImage.setPixels(destArray, 0, width, 0, 0, width, height);
	}

	public Bitmap getImage() {
		return destImage;
	}

	/**
	 * 原图第 i 个像素的灰度
	 */
	public int gray(int i) {
		int c = colorArray[i];
		// A weighted sum in thousandths (0.299, 0.587, 0.114); pure red 255 gives 255*299/1000 =
		// 76.
		return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
	}

	/**
	 * 点 (x, y) 到中心的距离：中心为 0，角上为 1
	 */
	public float distanceFromCentre(int x, int y) {
		float cx = (width - 1) / 2f, cy = (height - 1) / 2f;
		// Each axis is scaled to -1..1 and the length is divided by the square root of 2, so a
		// corner gives exactly 1 and an edge midpoint about 0.71.
		return (float) (Math.hypot((x - cx) / cx, (y - cy) / cy) / Math.sqrt(2));
	}

	/**
	 * 写结果的第 i 个像素，各通道限制在 0..255，透明度取原图
	 */
	public void setDest(int i, float r, float g, float b) {
		destArray[i] = Color.argb(Color.alpha(colorArray[i]), clamp(r), clamp(g), clamp(b));
	}

	static int clamp(float v) {
		// Rounds to the nearest value inside the range, so 254.6 gives 255 and -3 gives 0.
		return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
	}
}
