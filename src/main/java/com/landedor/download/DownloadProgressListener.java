package com.landedor.download;

public interface DownloadProgressListener {

	/**
	 * @param size 已下载的字节数
	 */
	void onDownloadSize(int size);
}
