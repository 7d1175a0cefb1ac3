/*
 * Downloads one URL to a file in two stages. The constructor opens the connection, requires HTTP
 * 200 and records the reported length. download then streams the body to disk in 8192-byte chunks
 * and reports the running total to the listener. The exit flag is volatile, so another thread can
 * stop the loop between reads.
 */
package com.landedor.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 url 的文件下载到 saveDir，文件名取 url 的最后一段。文件经一个连接顺序取回，不分线程。
 */
public class FileDownloader {

	private HttpURLConnection conn;
	private File saveFile;
	private int fileSize;
	private volatile boolean exit;

	/**
	 * 连接服务器并取得文件大小
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
		// The file name is everything after the last '/', so for .../a/b.apk the file is
		// saveDir/b.apk.
		saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("server response " + conn.getResponseCode() + " for " + downloadUrl);
		}
		// getContentLength returns -1 when the server sends no length.
		fileSize = conn.getContentLength();
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载文件，每写入一段报告已下载的字节数；返回已下载的字节数
	 */
	public int download(DownloadProgressListener listener) throws IOException {
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(saveFile);
		int downloaded = 0;
		try {
			byte[] buffer = new byte[8192];
			int len;
			// exit is checked before each read, so a stop takes effect after the current chunk is
			// written, and the file keeps only the part read so far.
			while (!exit && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloaded += len;
				if (listener != null) {
					listener.onDownloadSize(downloaded);
				}
			}
		} finally {
			// Runs whether the loop ends, is stopped or throws, and releases the file, the stream
			// and the connection.
			out.close();
			in.close();
			conn.disconnect();
		}
		return downloaded;
	}

	/**
	 * 停止下载
	 */
	public void exit() {
		exit = true;
	}
}
