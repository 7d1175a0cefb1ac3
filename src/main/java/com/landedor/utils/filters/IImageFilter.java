package com.landedor.utils.filters;

public interface IImageFilter {

	/**
	 * 读 image 的原像素，把结果写进 image 的缓冲，返回该 image
	 */
	Image process(Image image);
}
