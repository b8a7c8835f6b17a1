/*
 * Exercises DownloaderService against the local API server, recording every transfer's state
 * through DownloaderProvider rows keyed by url. The service is built fresh for each test, but rows
 * and the server persist. For that reason each test gets its own slow url, and the class adds a
 * /slow route to the shared server once. Tests cover progress broadcasts, stop, toggle and
 * startAll selection, delete and clear, the pause on wifi loss and the download notification. They
 * poll row status with Wait.until, which runs the main looper between checks.
 */
package com.yixia.weibo.sdk.download;

import static com.yixia.weibo.sdk.download.DownloaderProvider.CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;

import com.yixia.weibo.sdk.Wait;
import com.yixia.weibo.sdk.WithApiServer;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest extends WithApiServer {

	/**
	 * These three urls name folders of the server's theme data and download as zips; MISSING has
	 * no folder, so the server answers 404.
	 */
	private static final String SUNSET = "https://api.vendor.example/zip/store/Sunset.zip";
	private static final String FOREST = "https://api.vendor.example/zip/store/Forest.zip";
	private static final String PIANO = "https://api.vendor.example/zip/music/Piano.zip";
	private static final String MISSING = "https://api.vendor.example/zip/store/Missing.zip";


	/**
	 * 64 KB sent in 16 parts, 100 ms apart, so a download can be stopped while it runs; a url of its
	 * own for each test, as the downloads of an earlier test may still write to the provider
	 */
	private final String slow = "https://api.vendor.example/slow?" + System.nanoTime();

	private final Application app = RuntimeEnvironment.getApplication();

	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * A new service instance for every test.
	 */
	private final DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();

	@BeforeClass
	public static void serveASlowFile() {
		// The route is added to the server that WithApiServer started; the catch swallows the
		// write error that follows when a client stops reading.
		server.createContext("/slow", exchange -> {
			exchange.sendResponseHeaders(200, 16 * 4096);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 16; i++) {
					out.write(new byte[4096]);
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// the download was stopped
			}
		});
	}

	/**
	 * Returns -1 when no row has the url, which later checks use to mean the row was removed.
	 */
	private int column(String url, String column) {
		try (Cursor c = resolver.query(CONTENT_URI, new String[] { column }, "url=?", new String[] { url }, null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	private int status(String url) {
		return column(url, DownloaderProvider.COL_STATUS);
	}

	/**
	 * A null status leaves the provider's default; PIANO is expected to be STATUS_INIT afterwards.
	 */
	private void insert(String url, Integer status, int type) {
		ContentValues values = new ContentValues();
		values.put(DownloaderProvider.COL_URL, url);
		values.put(DownloaderProvider.COL_DATA, DownloaderProvider.generateVideoPath(url));
		if (status != null)
			values.put(DownloaderProvider.COL_STATUS, status);
		values.put(DownloaderProvider.COL_TYPE, type);
		resolver.insert(CONTENT_URI, values);
	}

	@Test
	public void downloadsAFileAndBroadcastsItsProgress() {
		// startDownload marks the row STATUS_ING before it returns, as the next line checks
		// without waiting.
		service.startDownload("slow", slow, "thumb", 7, 0);
		assertEquals(DownloaderProvider.STATUS_ING, status(slow));
		Wait.until(() -> status(slow) == DownloaderProvider.STATUS_DONE);
		assertEquals(100, column(slow, DownloaderProvider.COL_PERCENT));
		// 16 parts of 4096 bytes give 65536 bytes on disk.
		assertEquals(16 * 4096, new File(DownloaderProvider.generateVideoPath(slow)).length());

		List<Integer> percents = new ArrayList<Integer>();
		// Iterates over a copy of the recorded broadcasts; the percentages must rise without ever
		// dropping, over more than 16 broadcasts.
		for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			if (DownloaderService.BROADCAST_DOWNLOAD_ACTION.equals(intent.getAction())) {
				assertEquals(slow, intent.getStringExtra(DownloaderProvider.COL_URL));
				percents.add(intent.getIntExtra(DownloaderProvider.COL_PERCENT, -1));
			}
		}
		assertTrue(percents.size() > 16);
		for (int i = 1; i < percents.size(); i++) {
			assertTrue(percents.get(i) >= percents.get(i - 1));
		}

		// A url that already has a row is refused: this overload returns false.
		assertFalse(service.startDownload("again", slow, "thumb", "again.zip", DownloaderProvider.DOWLADER_ROOT, 7, 0));
		service.startDownload("missing", MISSING, "thumb", 8, 0);
		// The 404 for MISSING ends in STATUS_ERROR.
		Wait.until(() -> status(MISSING) == DownloaderProvider.STATUS_ERROR);
	}

	@Test
	public void stopPausesAndToggleRunsOn() throws Exception {
		service.startDownload("slow", slow, "thumb", 7, 0);
		// Waits for some progress, so the stop hits a transfer that is running.
		Wait.until(() -> column(slow, DownloaderProvider.COL_PERCENT) > 0);
		service.stopDownload(slow);
		Thread.sleep(300);
		Wait.until(() -> status(slow) == DownloaderProvider.STATUS_PAUSE);
		// The paused row keeps its partial percent, below 100.
		assertTrue(column(slow, DownloaderProvider.COL_PERCENT) < 100);

		service.toggleDownload(slow);
		// Toggling a paused url resumes it, and the row is STATUS_ING at once.
		assertEquals(DownloaderProvider.STATUS_ING, status(slow));
		Wait.until(() -> status(slow) == DownloaderProvider.STATUS_DONE);
	}

	@Test
	public void startAllPicksPausedErrorAndNewRowsOfTheType() throws Exception {
		insert(SUNSET, DownloaderProvider.STATUS_PAUSE, 1);
		insert(FOREST, DownloaderProvider.STATUS_ERROR, 1);
		insert(PIANO, null, 2);
		insert(MISSING, DownloaderProvider.STATUS_DONE, 1);
		// startAll(1) picks the paused and error rows of type 1; PIANO, type 2, stays STATUS_INIT.
		service.startAll(1);
		Wait.until(() -> status(SUNSET) == DownloaderProvider.STATUS_DONE && status(FOREST) == DownloaderProvider.STATUS_DONE);
		assertEquals(DownloaderProvider.STATUS_INIT, status(PIANO));

		// startAll() with no type also picks the new PIANO row.
		service.startAll();
		Wait.until(() -> status(PIANO) == DownloaderProvider.STATUS_DONE);
		Thread.sleep(300);
		// The done row is left alone; had it been restarted, the 404 for MISSING would have turned
		// it to STATUS_ERROR.
		assertEquals(DownloaderProvider.STATUS_DONE, status(MISSING));
	}

	@Test
	public void deleteClearAndWifiLoss() throws Exception {
		service.startDownload("sunset", SUNSET, "thumb", 1, 0);
		Wait.until(() -> status(SUNSET) == DownloaderProvider.STATUS_DONE);
		File file = new File(DownloaderProvider.generateVideoPath(SUNSET));
		assertTrue(file.isFile());
		// delete removes both the row and the downloaded file.
		service.delete(SUNSET);
		assertEquals(-1, status(SUNSET));
		assertFalse(file.exists());

		insert(FOREST, DownloaderProvider.STATUS_ING, 1);
		// Creating another service moves a row left in STATUS_ING to STATUS_PAUSE.
		Robolectric.buildService(DownloaderService.class).create();
		assertEquals(DownloaderProvider.STATUS_PAUSE, status(FOREST));
		service.clearDatabase();
		assertEquals(-1, status(FOREST));

		service.startDownload("slow", slow, "thumb", 7, 0);
		Wait.until(() -> column(slow, DownloaderProvider.COL_PERCENT) > 0);
		// Wifi going to the disabling state pauses the running transfer, yet a later start still
		// downloads.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
		Wait.until(() -> status(slow) == DownloaderProvider.STATUS_PAUSE);
		service.startDownload("sunset", SUNSET, "thumb", 1, 0);
		Wait.until(() -> status(SUNSET) == DownloaderProvider.STATUS_DONE);
	}

	@Test
	public void notificationShowsWhileDownloadingAndOpensTheSetClass() {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(NotificationManager.class));
		// The class and the extra are set before the start, so the content intent of the posted
		// notification carries them.
		service.setNotificationClass(Activity.class);
		service.setNotificationExtra("from", "downloads");
		service.startDownload("slow", slow, "thumb", 7, 0);
		// The notification is posted before startDownload returns.
		Notification notification = notifications.getAllNotifications().get(0);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("downloads", intent.getStringExtra("from"));

		Wait.until(() -> status(slow) == DownloaderProvider.STATUS_DONE);
		// Once the download is done, the notification is removed.
		Wait.until(() -> notifications.getAllNotifications().isEmpty());
	}
}
