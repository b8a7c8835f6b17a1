/*
 * Exposes a single SQLite table of download records through a content provider, together with the
 * rules for where downloaded files live. Uris resolve through the static matcher either to the
 * whole table or to one row by numeric id. Query, update and getType accept both forms, while
 * insert accepts only the table form. Insert stamps the creation time and update stamps the update
 * time before writing, and each write notifies observers through the resolver kept in onCreate.
 * Delete first queries the matching rows, then removes each record and its file or directory in
 * its own transaction.
 */
package com.yixia.weibo.sdk.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.yixia.weibo.sdk.util.Crypto;

import java.io.File;

/**
 * 下载操作Provider
 * 
 *
 */
public class DownloaderProvider extends ContentProvider {

	/**
	 * This field is not final, but CONTENT_URI and the matcher both capture its value during class
	 * initialisation, so assigning it later does not change them.
	 */
	public static String AUTHORITY = VDownloaderConfigHelper.AUTHORITY;

	/**
	 * This is the table Uri; appending a row id to it gives the single-row form that videos/#
	 * matches.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ DownloaderProvider.AUTHORITY + "/videos");

	/**
	 * These are the column names of the videos table; COL_DATA holds the local file path that
	 * delete removes from disk, and the index script declares COL_URL unique.
	 */
	public static final String COL_ID = "_id";

	public static final String COL_DATA = "_data";

	public static final String COL_URL = "url";

	public static final String COL_TITLE = "title";

	public static final String COL_THUMB = "thumb";

	public static final String COL_CREATED_TIME = "created_time";

	public static final String COL_UPDATED_TIME = "updated_time";

	public static final String COL_PERCENT = "percent";

	public static final String COL_STATUS = "status";

	public static final String COL_WATCHED = "watched";

	public static final String COL_SIZE = "size";

	public static final String COL_DURATION = "duration";

	public static final String COL_DOWNLOAD_RATE = "download_rate";

	public static final String COL_DIRECTORY = "_directory";

	public static final String COL_EXTERNAL_ID = "external_id";

	public static final String COL_EXT1 = "ext1";

	public static final String COL_EXT2 = "ext2";

	public static final String COL_EXT3 = "ext3";

	public static final String COL_TYPE = "type";
	
	public static final String COL_CATEGORY = "category";
	
	public static final String CONTENT_TYPE_VIDEOS = "vnd.android.cursor.dir/vnd.yixia.videos";

	public static final String CONTENT_ITEM_TYPE_VIDEO = "vnd.android.cursor.item/vnd.yixia.video";


	/**
	 * The root download directory sits on external storage and is built once at class load from
	 * the package name in the config helper.
	 */
	public static final String DOWLADER_ROOT = Environment
			.getExternalStorageDirectory() + "/Android/data/"
			+ VDownloaderConfigHelper.PACKAGE_NAME + "/downloads/";

	public static final String DOWLADER_SUFIX = ".zip";

	/**
	 * STATUS_DONE is 0, so finished rows come first, then rows are ordered by watched, then newest
	 * created first.
	 */
	public static final String ORDER_DEFAULT = "status ASC, watched ASC, created_time DESC";

	/**
	 * These are the states stored in COL_STATUS; new rows default to STATUS_INIT through the table
	 * definition.
	 */
	public static final int STATUS_DONE = 0;

	public static final int STATUS_ING = 1;

	public static final int STATUS_PAUSE = 2;

	public static final int STATUS_ERROR = 3;
	
	public static final int STATUS_INIT = 4;

	/**
	 * Maps a URL to DOWLADER_ROOT + MD5(url) + ".zip", so the same URL always yields the same
	 * path.
	 */
	public static String generateVideoPath(String url) {
		return DOWLADER_ROOT + Crypto.md5(url) + DOWLADER_SUFIX;
	}

	/**
	 * Creates the root and any missing parents; the result of mkdirs is ignored.
	 */
	public static void ensureDownloaderRoot() {
		File root = new File(DOWLADER_ROOT);
		if (!root.exists())
			root.mkdirs();
	}

	public static final String DATABASE_NAME = "downloads.db";

	/**
	 * Any version change makes onUpgrade rebuild the table, which drops every existing row.
	 */
	public static final int DATABASE_VERSION = 3;

	/**
	 * Placeholders are filled in argument order, so adding a column means inserting it at the
	 * matching spot in both lists. Status takes DEFAULT STATUS_INIT through %d, and watched,
	 * external_id, ext1, size, duration and type default to 0.
	 */
	private static final String SQL_CREATE_TABLE = String.format(
			"CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, " +
			"%s TEXT, %s TEXT, %s TEXT, %s TEXT, " +
			"%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER DEFAULT 0," +
			"  %s INTEGER DEFAULT %d, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, " +
			"%s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, " +
			"%s TEXT, %s TEXT, %s TEXT);",

					"videos", COL_ID, COL_URL, COL_DATA, COL_TITLE, COL_THUMB,
					COL_CREATED_TIME, COL_UPDATED_TIME, COL_PERCENT,
					COL_DOWNLOAD_RATE, COL_WATCHED, COL_STATUS, STATUS_INIT, COL_DIRECTORY, COL_EXTERNAL_ID,
					COL_EXT1, COL_SIZE, COL_DURATION, COL_TYPE, COL_CATEGORY, 
					COL_EXT2, COL_EXT3
					);
	
	private static final String SQL_ADD_INDEX = "CREATE UNIQUE INDEX index_videos_data ON videos(url);"
			+ "CREATE INDEX index_videos_status ON videos(status);"
			+ "CREATE INDEX index_videos_watched ON videos(watched);"
			+ "CREATE INDEX index_videos_name_key ON videos(title);";

	private static final String SQL_ADD_TRIGGER = "CREATE TRIGGER IF NOT EXISTS video_cleanup "
			+ "DELETE ON videos" + " BEGIN" + " SELECT _DELETE_FILE(old._data);"
			+ "END";

	/**
	 * Opens downloads.db at DATABASE_VERSION and builds the schema on creation.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Dropping the trigger and table first lets onCreate serve as a full reset when
			// onUpgrade calls it.
			db.execSQL("DROP TRIGGER IF EXISTS video_cleanup");
			db.execSQL("DROP TABLE IF EXISTS videos");
			db.execSQL(SQL_CREATE_TABLE);
			db.execSQL(SQL_ADD_INDEX);
			db.execSQL(SQL_ADD_TRIGGER);
		}

		/**
		 * Upgrades do not migrate data: the table is dropped and recreated, and every download
		 * record is lost.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			onCreate(db);
		}

	}

	/**
	 * Runs at provider startup. It ensures the download root exists and keeps the resolver and
	 * helper that every CRUD method uses; SQLiteOpenHelper opens the database lazily on the first
	 * get*Database call.
	 */
	@Override
	public boolean onCreate() {
		ensureDownloaderRoot();
		mResolver = getContext().getContentResolver();
		mDB = new DatabaseHelper(getContext());
		return false;
	}

	// ---- CURDs

	/**
	 * 定义UriMatcher
	 */
	private static final int MATCHER_VIDEOS = 10;

	private static final int MATCHER_VIDEO_ID = 11;

	private static final UriMatcher URI_MATCHER;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "videos", MATCHER_VIDEOS);
		URI_MATCHER.addURI(AUTHORITY, "videos/#", MATCHER_VIDEO_ID);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Unknown Uris throw before the database is opened; for the single-row form, the query
		// builder ANDs the id filter with the caller's selection.
		switch (URI_MATCHER.match(uri)) {
		case MATCHER_VIDEOS:
			qb.setTables("videos");
			break;
		case MATCHER_VIDEO_ID:
			qb.setTables("videos");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDB.getReadableDatabase();
		return qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case MATCHER_VIDEOS:
			return CONTENT_TYPE_VIDEOS;
		case MATCHER_VIDEO_ID:
			return CONTENT_ITEM_TYPE_VIDEO;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Only the table Uri is accepted. The returned Uri is CONTENT_URI with the new id appended;
	 * for example, row 7 gives …/videos/7.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDB.getWritableDatabase();
		long rowId;

		// Updates
		values.put(COL_CREATED_TIME, System.currentTimeMillis());
		switch (URI_MATCHER.match(uri)) {
		case MATCHER_VIDEOS:
			// db.insert returns -1 on failure, which becomes an SQLException here; COL_TITLE is
			// the null-column hack used when values is empty.
			if ((rowId = db.insert("videos", COL_TITLE, values)) > 0) {
				Uri insertedVideo = ContentUris
						.withAppendedId(CONTENT_URI, rowId);
				mResolver.notifyChange(insertedVideo, null);
				return insertedVideo;
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
	}

	/**
	 * Reuses query, so both Uri forms and the caller's where clause apply. Each matched row is
	 * deleted by _id and its file removed inside its own transaction.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		Cursor c = null;
		try {
			c = query(uri, new String[] { COL_ID, COL_DATA }, where, whereArgs,
					null);
			if (c.moveToFirst()) {
				SQLiteDatabase db = mDB.getWritableDatabase();
				do {
					db.beginTransaction();
					try {
						db.delete("videos", COL_ID + "=" + c.getLong(0), null);
						deleteWithFiles(c.getString(1));
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} while (c.moveToNext());
			}

			mResolver.notifyChange(uri, null);
			// The returned count is the number of rows the query found, 0 when none; observers are
			// notified even in that case.
			return c.getCount();

		} finally {
			if (c != null)
				c.close();
		}

	}

	/**
	 * Stamps updated_time into the caller's values. For the single-row form the id filter is
	 * combined with any caller where clause; for example, id 5 with where status=1 becomes _id=5
	 * AND (status=1).
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count;
		SQLiteDatabase db = mDB.getWritableDatabase();
		values.put(COL_UPDATED_TIME, System.currentTimeMillis());
		switch (URI_MATCHER.match(uri)) {
		case MATCHER_VIDEOS:
			count = db.update("videos", values, where, whereArgs);
			break;
		case MATCHER_VIDEO_ID:
			count = db.update(
					"videos",
					values,
					COL_ID
							+ "="
							+ uri.getPathSegments().get(1)
							+ (TextUtils.isEmpty(where) ? "" : " AND (" + where
									+ ")"), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified with the request Uri even when no row changed.
		mResolver.notifyChange(uri, null);
		return count;
	}

	private ContentResolver mResolver;

	private DatabaseHelper mDB;

	/**
	 * Null or empty paths are ignored. A directory is removed recursively; a plain file is deleted
	 * together with a sibling named path plus .obj, e.g. a.zip and a.zip.obj.
	 */
	private void deleteWithFiles(String path) {
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f.exists())
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
					f = new File(path + ".obj");
					f.delete();
				}
		}
	}

	/**
	 * Works depth first, emptying each subdirectory before deleting it, because File.delete fails
	 * on a non-empty directory; a missing path or plain file returns quietly.
	 */
	public static void deleteDir(File f) {

		if (!f.exists() || !f.isDirectory())
			return;

		for (File file : f.listFiles()) {
			if (file.isDirectory()) {
				deleteDir(file);
			}
			file.delete();
		}
		f.delete();
	}

}
