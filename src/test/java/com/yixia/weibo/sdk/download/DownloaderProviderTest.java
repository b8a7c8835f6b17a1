/*
 * Drives DownloaderProvider through the application's ContentResolver. The first test covers
 * insert, query, update and delete on both the collection and the item URIs, and checks that
 * deleting a row removes its file. The second covers the rejections: a second row with the same
 * url, an unknown path, and an insert on an item URI.
 */
package com.yixia.weibo.sdk.download;

import static com.yixia.weibo.sdk.download.DownloaderProvider.CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The title is set to the url; only url and data vary between rows.
	 */
	private Uri insert(String url, String data) {
		ContentValues values = new ContentValues();
		values.put(DownloaderProvider.COL_URL, url);
		values.put(DownloaderProvider.COL_DATA, data);
		values.put(DownloaderProvider.COL_TITLE, url);
		return resolver.insert(CONTENT_URI, values);
	}

	private int count(Uri uri) {
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void insertQueryUpdateDeleteWithFiles() throws Exception {
		File file = folder.newFile("a.zip");
		// Row a points at a file that exists, while b's path is never created.
		Uri a = insert("http://a", file.getPath());
		insert("http://b", folder.getRoot() + "/b.zip");
		assertEquals(2, count(CONTENT_URI));
		try (Cursor c = resolver.query(a, new String[] { DownloaderProvider.COL_URL, DownloaderProvider.COL_STATUS }, null, null, null)) {
			c.moveToFirst();
			assertEquals("http://a", c.getString(0));
			assertEquals(DownloaderProvider.STATUS_INIT, c.getInt(1));
		}

		ContentValues values = new ContentValues();
		values.put(DownloaderProvider.COL_PERCENT, 50);
		// On an item URI the selection is combined with the row id; the new row's status matches
		// "4" and not "0", so one update hits no row and the other hits one.
		assertEquals(0, resolver.update(a, values, "status=?", new String[] { "0" }));
		assertEquals(1, resolver.update(a, values, "status=?", new String[] { "4" }));
		// The collection URI with no selection updates both rows.
		assertEquals(2, resolver.update(CONTENT_URI, values, null, null));

		assertEquals(DownloaderProvider.CONTENT_TYPE_VIDEOS, resolver.getType(CONTENT_URI));
		assertEquals(DownloaderProvider.CONTENT_ITEM_TYPE_VIDEO, resolver.getType(a));

		// Deleting row a also deletes the file named in its data column.
		assertEquals(1, resolver.delete(a, null, null));
		assertFalse(file.exists());
		assertEquals(1, count(CONTENT_URI));
	}

	@Test
	public void refusesUnknownUrisAndASecondRowWithTheSameUrl() {
		insert("http://a", "");
		// The url must be unique, so inserting it a second time throws SQLException.
		assertThrows(SQLException.class, () -> insert("http://a", ""));
		Uri unknown = Uri.parse("content://" + DownloaderProvider.AUTHORITY + "/other");
		assertThrows(IllegalArgumentException.class, () -> count(unknown));
		// Inserts are accepted only on the collection URI.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(ContentUris.withAppendedId(CONTENT_URI, 1), new ContentValues()));
		// getType is checked on a provider instance directly.
		DownloaderProvider provider = Robolectric.setupContentProvider(DownloaderProvider.class);
		assertThrows(IllegalArgumentException.class, () -> provider.getType(unknown));
	}
}
