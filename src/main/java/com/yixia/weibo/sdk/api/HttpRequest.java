/*
 * Extends the http-request library's request with a download to file that reports whole-percent
 * progress and asks the listener about cancelling before each read.
 */
package com.yixia.weibo.sdk.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * http-request 加上带进度、可取消的下载
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

	/**
	 * 下载进度，均为百分比
	 */
	public interface OnReceiveProgress {

		void onProgress(int progress);

		/** 下载结束或取消 */
		void onStopProgress(int progress);

		/** 每读一块之前询问是否取消 */
		boolean needCancel();
	}

	public HttpRequest(CharSequence url, String method) throws HttpRequestException {
		super(url, method);
	}

	public static HttpRequest get(CharSequence url) throws HttpRequestException {
		return new HttpRequest(url, METHOD_GET);
	}

	/**
	 * 把响应写入文件；非 2xx 的响应不写文件，进度停在 0
	 */
	public HttpRequest receive(File file, OnReceiveProgress listener) throws HttpRequestException {
		int percent = 0;
		if (code() / 100 == 2) {
			// Without a positive Content-Length no progress is reported, but the body is still
			// written.
			long length = contentLength(), received = 0;
			byte[] buffer = new byte[8192];
			try (InputStream in = stream(); OutputStream out = new FileOutputStream(file)) {
				int read;
				while (!listener.needCancel() && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					received += read;
					// Progress fires only when the whole percent changes. For example, 50 000 of
					// 200 000 bytes gives 25, and later chunks that stay within 25 percent report
					// nothing.
					if (length > 0 && received * 100 / length != percent) {
						percent = (int) (received * 100 / length);
						listener.onProgress(percent);
					}
				}
			} catch (IOException e) {
				// I/O errors are rethrown unchecked as HttpRequestException.
				throw new HttpRequestException(e);
			}
		}
		// Reached in every case that does not throw, with the last percent, which is 0 for a
		// non-2xx response.
		listener.onStopProgress(percent);
		return this;
	}
}
