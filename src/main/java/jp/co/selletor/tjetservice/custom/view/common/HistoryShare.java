/*
 * Stores transfer history rows in one SQLite table and serves them through a ContentProvider at
 * CONTENT_URI. onCreate builds the open helper that every later call depends on. Query, insert and
 * delete all run against the history table, and a URI that ends in an id narrows the call to that
 * row through where and whereArgs. Inserts and deletes notify CONTENT_URI, and query cursors watch
 * that URI, so an open list reloads after writes. Update always throws.
 */
package jp.co.selletor.tjetservice.custom.view.common;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 転送履歴の共有定義と、その履歴を SQLite に保存するプロバイダ
 * 一件ごとの行は CONTENT_URI/&lt;_id&gt; で参照する
 */
public class HistoryShare extends ContentProvider {
	/** 履歴のURI */
	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.selletor.transferjetutility.history/history");

	/** 履歴一覧の列 */
	public static final String[] PROJECTION = new String[] {
		"_id", "status", "direction", "total_bytes", "hint", "destination", "timestamp"
	};

	/**
	 * The table name is shared by the schema and by every query, insert and delete.
	 */
	private static final String TABLE = "history";

	private SQLiteOpenHelper mHelper;

	/** 履歴DB */
	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// The database is at version 1, and onUpgrade does nothing, so raising the number
			// alone leaves the schema as it is.
			super(context, "history.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// PROJECTION lists only some of these columns; uri, mimetype and scanned are stored
			// but not listed there, and scanned is 0 when an insert leaves it out.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT,"
					+ " mimetype TEXT, status INTEGER, destination TEXT, direction INTEGER, total_bytes INTEGER,"
					+ " timestamp INTEGER, scanned INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; SQLiteOpenHelper opens the database file on the first
		// get*Database call.
		mHelper = new DbHelper(getContext());
		return true;
	}

	/** CONTENT_URI/&lt;_id&gt; なら、その行だけに絞る条件を足す */
	private static String where(Uri uri, String selection) {
		return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		// The id segment is appended last so that it binds to the _id=? that where adds at the
		// end; both methods must use the same size check.
		return uri.getPathSegments().size() > 1
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
				: selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cur = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// 一覧を開いたままでも書き込みで更新されるよう通知先を登録
		cur.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cur;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The values are copied so that adding timestamp leaves the caller's object unchanged.
		ContentValues row = new ContentValues(values);
		// 書き込み側は時刻を持たないので、ここで記録時刻を入れる
		if (!row.containsKey("timestamp")) {
			row.put("timestamp", System.currentTimeMillis());
		}
		long id = mHelper.getWritableDatabase().insert(TABLE, null, row);
		// SQLiteDatabase.insert returns -1 on failure. In that case nothing is notified and the
		// caller gets null instead of a row URI.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
		// Observers are notified even when no row matched and count is 0.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("history rows are not updated");
	}

	@Override
	public String getType(Uri uri) {
		// An id URI gets the item type and the collection URI gets the dir type.
		return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item" : "vnd.android.cursor.dir")
				+ "/vnd.jp.co.selletor.transferjetutility.history";
	}
}
