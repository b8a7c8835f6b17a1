/*
 * Runs downloads for the provider's records and keeps their status in step with the worker
 * threads. Each start path inserts or finds a row by URL, marks it STATUS_ING and submits a
 * DownloaderThread to the pool, keyed by URL so it can be cancelled. Worker callbacks pass through
 * one single-thread executor, which writes status and percent, broadcasts the change and refreshes
 * the notification. stopAll shuts the pool down and drops it, and the next downloadInternal builds
 * a new one; any Wi-Fi state broadcast other than enabled triggers stopAll. Clients reach the
 * service through LocalBinder.
 */
package com.yixia.weibo.sdk.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.yixia.camera.demo.log.Logger;
import com.yixia.weibo.sdk.api.HttpRequest;
import com.yixia.weibo.sdk.util.Crypto;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 资源下载服务
 * 
 *
 */
public class DownloaderService extends Service {

	protected static final String TAG = "DownloaderService";

	/**
	 * This broadcast is sent after every status update and carries url, status and percent extras
	 * under the provider's column names.
	 */
	public static final String BROADCAST_DOWNLOAD_ACTION = "com.yixia.videoeditor.download.broadcast";

	/**
	 * Binder for clients in the same process; it returns the service instance itself.
	 */
	public class LocalBinder extends Binder {
		public DownloaderService getService() {
			return DownloaderService.this;
		}
	}

	/**
	 * Sets up the download root, Wi-Fi listener, resolver and pool before prepare runs, because
	 * prepare needs mResolver; rows left running from an earlier run have no worker after a
	 * restart.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		DownloaderProvider.ensureDownloaderRoot();
		mReceiver = new WifiReceiver(this);
		registerReceiver(mReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));
		mResolver = getContentResolver();
		mNotificationClass = VDownloaderConfigHelper.NOTIFICATION_CLASS;
		mThreadPool = new ThreadPool();
		// 启动时，将正在下载的状态改为暂停
		prepare();
	}

	/**
	 * Deletes every row with a positive id through the provider, which also removes each row's
	 * file; running workers are not cancelled.
	 */
	public void clearDatabase() {
		if (mResolver != null) {
			mResolver.delete(DownloaderProvider.CONTENT_URI,
					DownloaderProvider.COL_ID + ">0", null);
		}
	}

	/**
	 * For each URL, cancels its task and deletes rows whose url or file path equals it; the
	 * notification is refreshed once at the end, and a null array does nothing.
	 */
	public void delete(String... urls) {
		if (urls != null) {
			for (String url : urls) {
				if (mThreadPool != null)
					mThreadPool.remove(url);
				if (mResolver != null)
					mResolver.delete(DownloaderProvider.CONTENT_URI,
							DownloaderProvider.COL_URL + "=? OR "
									+ DownloaderProvider.COL_DATA + "=?",
							new String[] { url, url });
			}
			toggleNotification();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the workers before unregistering the receiver registered in onCreate.
		stopAll();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The service stops after unbinding only when no pool thread is busy, so downloads in flight
	 * keep it alive.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		final boolean r = super.onUnbind(intent);
		if (!isRunning()) {
			Log.i(TAG, "onUnbind - stopSelf");
			stopSelf();
		}
		return r;
	}

	private final IBinder mBinder = new LocalBinder();

	private ThreadPool mThreadPool;

	private ContentResolver mResolver;

	private void prepare() {
		synchronized (this) {
			ContentValues values = new ContentValues();
			values.put(DownloaderProvider.COL_STATUS,
					DownloaderProvider.STATUS_PAUSE);
			try {
				mResolver.update(DownloaderProvider.CONTENT_URI, values,
						DownloaderProvider.COL_STATUS + "="
								+ DownloaderProvider.STATUS_ING, null);
			} catch (Exception ex) {
				// The error is logged rather than thrown so service creation still completes.
				Logger.e(ex);
			}
		}
	}

	/**
	 * True only while a pool exists, has not been shut down and has at least one thread executing;
	 * tasks waiting in the queue do not count.
	 */
	public boolean isRunning() {
		synchronized (this) {
			return mThreadPool != null && mThreadPool.isRunning();
		}
	}

	/**
	 * Restarts every row that is neither running nor done, which means paused, error or init rows,
	 * using their stored url and path.
	 */
	public void startAll() {
		if (mResolver != null)
			synchronized (this) {
				Cursor cursor = mResolver.query(
						DownloaderProvider.CONTENT_URI, new String[] {
								DownloaderProvider.COL_URL,
								DownloaderProvider.COL_DATA },
						DownloaderProvider.COL_STATUS + " not in ("
								+ DownloaderProvider.STATUS_ING + ","
								+ DownloaderProvider.STATUS_DONE + ")", null,
						null);
				if (cursor != null && !cursor.isClosed()) {
					if (cursor.moveToFirst()) {
						do {
							downloadInternal(cursor.getString(0),
									cursor.getString(1));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
	}

	/**
	 * 根据type全部下载
	 * 
	 * @param type
	 */
	public void startAll(int type) {
		// Works the same as startAll(), limited to rows whose type column equals type.
		if (mResolver != null)
			synchronized (this) {
				Cursor cursor = mResolver.query(
						DownloaderProvider.CONTENT_URI, new String[] {
								DownloaderProvider.COL_URL,
								DownloaderProvider.COL_DATA },
						DownloaderProvider.COL_TYPE + "=" + type + " AND "
								+ DownloaderProvider.COL_STATUS + " not in ("
								+ DownloaderProvider.STATUS_ING + ","
								+ DownloaderProvider.STATUS_DONE + ")", null,
						null);
				if (cursor != null && !cursor.isClosed()) {
					if (cursor.moveToFirst()) {
						do {
							downloadInternal(cursor.getString(0),
									cursor.getString(1));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
	}

	/**
	 * shutdownNow interrupts running workers. The next download builds a new pool.
	 */
	public void stopAll() {
		// The notification is refreshed after shutdown so it sees the stopped pool and is removed;
		// nulling the pool makes downloadInternal build a new one.
		synchronized (this) {
			if (mThreadPool != null) {
				mThreadPool.shutdown();
				toggleNotification();
			}
			mThreadPool = null;
		}
	}

	/**
	 * Adds a new download; if the URL is already recorded, it toggles that URL instead, pausing it
	 * when running and restarting it otherwise.
	 */
	public void toggleDownload(String title, String url, String thumb,
			String name, String directory, int externalId, int ext1) {
		if (!startDownload(title, url, thumb, name, directory, externalId, ext1))
			toggleDownload(url);
	}

	/**
	 * Restarts the row with this id unless it is already running; ids of zero or below are
	 * ignored.
	 */
	public void startDownload(long id) {
		if (id > 0l) {
			// If no row has this id, state stays -1 and nothing is downloaded.
			int state = -1;
			Cursor cursor = mResolver
					.query(ContentUris.withAppendedId(
							DownloaderProvider.CONTENT_URI, id), null, null,
							null, null);
			String path = "";
			String url = "";
			if (cursor.moveToFirst()) {
				state = cursor.getInt(cursor
						.getColumnIndex(DownloaderProvider.COL_STATUS));
				path = cursor.getString(cursor
						.getColumnIndex(DownloaderProvider.COL_DATA));
				url = cursor.getString(cursor
						.getColumnIndex(DownloaderProvider.COL_URL));
			}
			cursor.close();

			if (state != -1 && state != DownloaderProvider.STATUS_ING) {
				downloadInternal(url, path);
			}
		}
	}

	/**
	 * Reads the first row for the URL; a running row is stopped, and any other row is restarted
	 * with its stored path.
	 */
	public void toggleDownload(String url) {
		// 根据URL如果正在下载就取消下载
		int state = -1;
		Cursor cursor = mResolver.query(DownloaderProvider.CONTENT_URI, null,
				DownloaderProvider.COL_URL + "=?", new String[] { url }, null);
		String path = "";
		if (cursor.moveToFirst()) {
			state = cursor.getInt(cursor
					.getColumnIndex(DownloaderProvider.COL_STATUS));
			path = cursor.getString(cursor
					.getColumnIndex(DownloaderProvider.COL_DATA));
		}
		cursor.close();

		if (state == DownloaderProvider.STATUS_ING) {
			stopDownload(url);
		} else {
			downloadInternal(url, path);
		}

	}

	/**
	 * The row is marked paused only when cancel succeeds; a task that already completed and left
	 * the map leaves the row unchanged.
	 */
	public void stopDownload(String url) {
		synchronized (this) {
			// 判断是否已经存在于下载数据队列中,
			Cursor cursor = mResolver.query(DownloaderProvider.CONTENT_URI,
					null, DownloaderProvider.COL_URL + "=?",
					new String[] { url }, null);
			boolean has = cursor.moveToFirst();
			cursor.close();

			// 如果存在，并且当前运行的线程队列中也存在
			if (has && mThreadPool != null && mThreadPool.remove(url)) {
				Log.e(TAG, "stopDownload success!");
				ContentValues values = new ContentValues();
				values.put(DownloaderProvider.COL_STATUS,
						DownloaderProvider.STATUS_PAUSE);
				mResolver.update(DownloaderProvider.CONTENT_URI, values,
						DownloaderProvider.COL_URL + "=?",
						new String[] { url });
			}
		}
	}

	/**
	 * Works like the seven-argument toggle but takes row values built by the caller.
	 */
	public void toggleDownload(String url, String name, String directory,
			ContentValues values) {

		if (!startDownload(url, name, directory, values))
			toggleDownload(url);
	}

	/**
	 * Uses the default root and an MD5-of-URL .zip name, which gives the same path as
	 * DownloaderProvider.generateVideoPath.
	 */
	public void startDownload(String title, String url, String thumb,
			int externalId, int ext1) {
		startDownload(title, url, thumb,
				Crypto.md5(url) + DownloaderProvider.DOWLADER_SUFIX,
				DownloaderProvider.DOWLADER_ROOT,
				externalId, ext1);
	}

	/**
	 * Inserts the caller's values unchanged, so the path computed here only reaches the worker.
	 * Values must contain url for later updates by URL to find the row. Returns false with no
	 * changes when the URL already exists.
	 */
	public boolean startDownload(String url, String name, String directory,
			ContentValues values) {
		synchronized (this) {
			Cursor cursor = mResolver.query(DownloaderProvider.CONTENT_URI,
					null, DownloaderProvider.COL_URL + "=?",
					new String[] { url }, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				Logger.e("[DownloaderService]startDownload...url exsit!!!" + url);
				return false;
			}
			cursor.close();

			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String path = new File(directory, name).getPath();

			mResolver.insert(DownloaderProvider.CONTENT_URI, values);

			downloadInternal(url, path);

		}
		return true;
	}

	/**
	 * Returns false when a row with this URL exists. Otherwise it creates the directory, inserts a
	 * row whose path is directory/name and starts the worker. All of this runs under the service
	 * lock, so two calls for one URL cannot both insert.
	 */
	public boolean startDownload(String title, String url, String thumb,
			String name, String directory, int externalId, int ext1) {
		synchronized (this) {
			// 判断是否已经存在于下载数据队列中,若URL已经存在则返回,添加下载任务失败
			Cursor cursor = mResolver.query(DownloaderProvider.CONTENT_URI,
					null, DownloaderProvider.COL_URL + "=?",
					new String[] { url }, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				return false;
			}
			cursor.close();

			String path = "";

			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			path = new File(directory, name).getPath();

			ContentValues values = new ContentValues();
			values.put(DownloaderProvider.COL_TITLE, title);
			values.put(DownloaderProvider.COL_THUMB, thumb);
			values.put(DownloaderProvider.COL_URL, url);
			values.put(DownloaderProvider.COL_DATA, path);
			values.put(DownloaderProvider.COL_DIRECTORY, directory);
			values.put(DownloaderProvider.COL_EXTERNAL_ID, externalId);
			values.put(DownloaderProvider.COL_EXT1, ext1);

			mResolver.insert(DownloaderProvider.CONTENT_URI, values);

			downloadInternal(url, path);
		}
		return true;
	}

	private void downloadInternal(final String url, String path) {

		String pWhere = DownloaderProvider.COL_URL + "=?";
		String[] pArgs = new String[] { url };

		// stopAll 之后重建线程池
		if (mThreadPool == null)
			mThreadPool = new ThreadPool();
		ContentValues values = new ContentValues();
		// The row is marked running before queuing so the toggleNotification call below counts it.
		values.put(DownloaderProvider.COL_STATUS, DownloaderProvider.STATUS_ING);
		mResolver.update(DownloaderProvider.CONTENT_URI, values, pWhere, pArgs);

		VideoDownloader.OnInfoListener infoListener = new VideoDownloader.OnInfoListener() {
			@Override
			public boolean onInfo(int what, int extra) {
				// Code 100 (start) changes nothing; 101 stores the progress as percent.
				if (what == 101) {
					updateDownload(url, DownloaderProvider.STATUS_ING, extra);
				} else if (what == 103) {
					// The task leaves the map first, so a later stopDownload finds nothing to
					// cancel.
					completeDownload(url);
					updateDownload(url, DownloaderProvider.STATUS_DONE, 100);
				}
				return true;
			}
		};
		VideoDownloader.OnErrorListener errorListener = new VideoDownloader.OnErrorListener() {
			@Override
			public boolean onError(int what, int extra) {
				// 被 stopDownload、stopAll 中断的下载为暂停
				if (Thread.currentThread().isInterrupted()) {
					updateDownload(url, DownloaderProvider.STATUS_PAUSE, -1);
				} else {
					// Any other failure frees the URL's map entry and records STATUS_ERROR; a
					// percent of -1 keeps the stored percent.
					completeDownload(url);
					updateDownload(url, DownloaderProvider.STATUS_ERROR, -1);
				}
				return true;
			}
		};
		// Tasks are keyed by URL, so queuing the same URL again replaces the earlier Future in the
		// map.
		mThreadPool.queue(new DownloaderThread(url, path, infoListener, errorListener), url);
		toggleNotification();
	}

	private synchronized void completeDownload(String url) {
		if (mThreadPool != null)
			mThreadPool.complete(url);
	}

	/**
	 * 下载线程的状态更新依次在这里进行：SQLite 等待连接时会清除线程的中断标记，而停止下载靠的就是它
	 */
	private final ExecutorService mUpdater = Executors.newSingleThreadExecutor();

	/**
	 * 更新下载状态和进度（percent 小于 0 时不变），广播并更新通知
	 */
	private void updateDownload(final String url, final int status, final int percent) {
		// Runs on mUpdater, so updates from all workers apply in the order they were posted; the
		// broadcast carries -1 when the percent was left unchanged.
		mUpdater.execute(() -> {
			ContentValues values = new ContentValues();
			values.put(DownloaderProvider.COL_STATUS, status);
			if (percent >= 0)
				values.put(DownloaderProvider.COL_PERCENT, percent);
			mResolver.update(DownloaderProvider.CONTENT_URI, values,
					DownloaderProvider.COL_URL + "=?", new String[] { url });

			Intent intent = new Intent(BROADCAST_DOWNLOAD_ACTION);
			intent.putExtra(DownloaderProvider.COL_URL, url);
			intent.putExtra(DownloaderProvider.COL_STATUS, status);
			intent.putExtra(DownloaderProvider.COL_PERCENT, percent);
			sendBroadcast(intent);
			toggleNotification();
		});
	}

	/**
	 * 异步下载文件
	 * 
	 *
	 */
	static class DownloaderThread implements Runnable {

		private String mUrl;

		private String mPath;

		VideoDownloader.OnInfoListener mInfoListener;
		VideoDownloader.OnErrorListener mErrorListener;

		/**
		 * Holds the last progress reported by the receive callbacks; completion needs it to reach
		 * 100.
		 */
		int mProgress;

		public DownloaderThread(String url, String path,
				VideoDownloader.OnInfoListener infoListener,
				VideoDownloader.OnErrorListener errorListener) {
			mUrl = url;
			mPath = path;
			mInfoListener = infoListener;
			mErrorListener = errorListener;
		}

		@Override
		public void run() {
			try {
				// Reports 100 before the request, 101 with each progress value, and 103 once when
				// progress reaches 100. Reports -203 otherwise and -202 on an exception.
				mInfoListener.onInfo(100, 0);

				HttpRequest r = HttpRequest.get(mUrl);
				r.receive(new File(mPath), new HttpRequest.OnReceiveProgress() {

					@Override
					public void onStopProgress(int progress) {
						// 结果由下面的检查报告一次
						mProgress = progress;
					}

					@Override
					public void onProgress(int progress) {
						mProgress = progress;
						mInfoListener.onInfo(101, progress);
					}

					@Override
					public boolean needCancel() {
						// Cancellation polls the worker's interrupt flag, which
						// Future.cancel(true) and shutdownNow both set.
						return Thread.currentThread().isInterrupted();
					}

				});

				// A download counts as done only when the response is OK and progress reached
				// exactly 100; for example, an OK response that stopped at 80 reports -203.
				if (r.ok() && mProgress == 100)
					mInfoListener.onInfo(103, 0);
				else
					mErrorListener.onError(-203, 0);

			} catch (Exception e) {
				mErrorListener.onError(-202, 0);
				e.printStackTrace();
			}
		}

	}

	/**
	 * A fixed pool of six threads with an unbounded queue, so extra downloads wait instead of
	 * being rejected; mTasks maps each URL to its Future for cancellation.
	 */
	private static class ThreadPool {
		private boolean mStopped = false;

		private ThreadPoolExecutor mQueue;

		private HashMap<String, Future<Runnable>> mTasks = new HashMap<String, Future<Runnable>>(
				6);

		/**
		 * Initialize the object
		 * 
		 */
		public ThreadPool() {
			// Core size equals maximum size, so the 60-second keep-alive does not shrink the pool
			// while core timeout is off.
			mQueue = new ThreadPoolExecutor(6, 6, 60, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), sThreadFactory);
		}

		public void queue(Runnable run, String url) {
			synchronized (this) {
				// submit(run, run) makes the Future's result the runnable itself.
				mTasks.put(url, mQueue.submit(run, run));
			}
		}

		public synchronized void complete(String url) {
			if (mTasks.containsKey(url))
				mTasks.remove(url);
		}

		/**
		 * cancel(true) interrupts a running worker, but the entry stays in the map, so a second
		 * call gets false from cancel.
		 */
		public synchronized boolean remove(String url) {
			if (mTasks.containsKey(url)) {
				return mTasks.get(url).cancel(true);
			}

			return false;
		}

		public boolean isRunning() {
			synchronized (this) {
				return !mStopped && mQueue.getActiveCount() > 0;
			}
		}

		/**
		 * Only the first call acts: it clears the map and calls shutdownNow, which interrupts
		 * workers and discards queued tasks; later calls do nothing.
		 */
		public void shutdown() {
			synchronized (this) {
				if (!mStopped) {
					mTasks.clear();
					mQueue.shutdownNow();
					mStopped = true;
				}
			}
		}

		/**
		 * The counter is static, so thread numbers keep rising across every pool the service
		 * creates.
		 */
		private static final ThreadFactory sThreadFactory = new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(r, "DownloaderThread #"
						+ mCount.getAndIncrement());
			}
		};
	}

	/**
	 * Holds the service weakly so this registration does not keep it reachable; a broadcast
	 * arriving after collection is ignored.
	 */
	private static class WifiReceiver extends BroadcastReceiver {
		private WeakReference<DownloaderService> mService;

		private WifiReceiver(DownloaderService service) {
			mService = new WeakReference<DownloaderService>(service);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final DownloaderService service = mService.get();
			if (service == null) {
				return;
			}
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);
			// Any state other than enabled, including enabling and unknown, stops all downloads;
			// turning Wi-Fi on does not resume them.
			switch (state) {
			case WifiManager.WIFI_STATE_ENABLED:
				break;
			default:
				service.stopAll();
				break;
			}
		}
	}

	private boolean isWifiAvailable() {
		ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wiFiInfo = connectivityMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wiFiInfo.isConnected();
	}

	private WifiReceiver mReceiver;

	/**
	 * Sets the activity opened by tapping the notification; onCreate sets a default from the
	 * config helper.
	 */
	public void setNotificationClass(Class<?> clazz) {
		mNotificationClass = clazz;
	}

	private Class<?> mNotificationClass;

	private HashMap<String, String> mNotificationExtras;

	/**
	 * Each extra is added to the notification intent as a string, and a repeated name overwrites
	 * the earlier value.
	 */
	public void setNotificationExtra(String name, String value) {
		if (mNotificationExtras == null)
			mNotificationExtras = new HashMap<String, String>();
		mNotificationExtras.put(name, value);
	}

	private static final int NOTIFICATION_ID = 1;

	/**
	 * 有下载进行时显示通知，点击打开 mNotificationClass；没有时移除
	 */
	public void toggleNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Only rows in STATUS_ING are counted, and the count appears in the notification title.
		Cursor cursor = mResolver.query(DownloaderProvider.CONTENT_URI,
				new String[] { DownloaderProvider.COL_ID },
				DownloaderProvider.COL_STATUS + "=" + DownloaderProvider.STATUS_ING, null, null);
		int running = cursor.getCount();
		cursor.close();
		if (running == 0 || mThreadPool == null || mThreadPool.mStopped) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		// Creating a channel whose id already exists is allowed, so this can run on every refresh.
		manager.createNotificationChannel(new NotificationChannel(TAG, TAG,
				NotificationManager.IMPORTANCE_LOW));
		Notification.Builder builder = new Notification.Builder(this, TAG)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载 " + running).setOngoing(true);
		if (mNotificationClass != null) {
			Intent intent = new Intent(this, mNotificationClass);
			if (mNotificationExtras != null)
				for (Map.Entry<String, String> extra : mNotificationExtras.entrySet())
					intent.putExtra(extra.getKey(), extra.getValue());
			// With FLAG_UPDATE_CURRENT, each refresh replaces the extras of the PendingIntent that
			// shares request code 0.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
