/*
 * Passes an HttpRequest download's callbacks on to the owning DownloaderThread. Each progress
 * value is stored in thread.mProgress and reported to its info listener as code 101. When the
 * download stops, the listener waits 500 ms, then reports info 103 if progress reached 100 and
 * error -203 otherwise. Cancelling is driven by interrupting the thread that polls needCancel.
 */
package com.yixia.weibo.sdk;

import com.yixia.camera.demo.log.Logger;
import com.yixia.weibo.sdk.api.HttpRequest;

class DownloadProgressListener implements HttpRequest.OnReceiveProgress {
    final VideoProcessEngine.DownloaderThread thread;
    private final HttpRequest request;

    DownloadProgressListener(final VideoProcessEngine.DownloaderThread thread, HttpRequest request) {
        this.thread = thread;
        this.request = request;
    }

    /**
     * 停止下载
     */
    @Override
    public void onStopProgress(int progress) {
        Logger.d("VideoProcessEngine", "onStopProgress progress:" + progress);
        try {
            Thread.sleep(500);
            if (progress >= 100) {
                this.thread.mInfoListener.onInfo(103, 0);
            } else {
                this.thread.mErrorListener.onError(-203, 0);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Catching InterruptedException clears the interrupt flag, so it is set again here and
            // later needCancel checks on this thread still see it.
            Thread.currentThread().interrupt();
            this.thread.mErrorListener.onError(-203, 0);
        }
    }

    /**
     * 下载进度
     */
    @Override
    public void onProgress(int progress) {
        this.thread.mProgress = progress;
        this.thread.mInfoListener.onInfo(101, progress);
    }

    /**
     * 取消下载
     */
    @Override
    public boolean needCancel() {
        return Thread.currentThread().isInterrupted();
    }
}
