/*
 * Stands in for Android's media store (the provider on the "media" authority), which Robolectric
 * lacks. It indexes the files and folders under the external storage folder into SQLite on every
 * query and answers MediaStore.Files "external" and the external images, video and audio media
 * URIs, their item URIs, getType and opening an item's file.
 */
package jp.co.selletor.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class MediaStoreStub extends ContentProvider {

	private static final int FILES = 0;
	private static final int IMAGES = FileColumns.MEDIA_TYPE_IMAGE;
	private static final int AUDIO = FileColumns.MEDIA_TYPE_AUDIO;
	private static final int VIDEO = FileColumns.MEDIA_TYPE_VIDEO;
	/** Added to a match code for an item URI (…/#). */
	private static final int ITEM = 100;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/file", FILES);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/file/#", FILES + ITEM);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGES + ITEM);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO + ITEM);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEO);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO + ITEM);
	}

	private SQLiteDatabase db;

	/**
	 * Registers the stand-in for the "media" authority in this Robolectric run, with the public
	 * folders (the receive folder among them) under the external storage folder it indexes, as on a
	 * device.
	 */
	public static MediaStoreStub install() {
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		return Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
				+ " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER, parent INTEGER,"
				+ " date_modified INTEGER, _size INTEGER, artist TEXT, album TEXT)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		scan();
		List<String> args = new ArrayList<String>();
		String where = null;
		if (match % ITEM != FILES) {
			where = FileColumns.MEDIA_TYPE + "=?";
			args.add(String.valueOf(match % ITEM));
		}
		if (match >= ITEM) {
			where = DatabaseUtils.concatenateWhere(where, FileColumns._ID + "=?");
			args.add(String.valueOf(ContentUris.parseId(uri)));
		}
		where = DatabaseUtils.concatenateWhere(where, selection);
		String[] allArgs = args.toArray(new String[0]);
		if (selectionArgs != null) {
			allArgs = DatabaseUtils.appendSelectionArgs(allArgs, selectionArgs);
		}
		return db.query("files", projection, where, allArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		if (MATCHER.match(uri) < ITEM) {
			return null;
		}
		try (Cursor c = query(uri, new String[] {FileColumns.MIME_TYPE}, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = null;
		if (MATCHER.match(uri) >= ITEM) {
			try (Cursor c = query(uri, new String[] {FileColumns.DATA}, null, null, null)) {
				path = c.moveToFirst() ? c.getString(0) : null;
			}
		}
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * Keeps no thumbnails: a thumbnail request (it carries EXTRA_SIZE) finds none, so MediaStore's
	 * getThumbnail gives null and the pickers show their placeholder.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {
		if (opts != null && opts.containsKey(ContentResolver.EXTRA_SIZE)) {
			throw new FileNotFoundException("no thumbnail for " + uri);
		}
		return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
	}

	/** The code only reads the store; the table follows the files alone. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/** Brings the table in line with the files now under the external storage folder. */
	private void scan() {
		Map<String, long[]> known = new HashMap<String, long[]>();
		try (Cursor c = db.query("files", new String[] {FileColumns._ID, FileColumns.DATA,
				FileColumns.DATE_MODIFIED, FileColumns.SIZE}, null, null, null, null, null)) {
			while (c.moveToNext()) {
				known.put(c.getString(1), new long[] {c.getLong(0), c.getLong(2), c.getLong(3)});
			}
		}
		Set<String> seen = new HashSet<String>();
		db.beginTransaction();
		try {
			scanFolder(Environment.getExternalStorageDirectory(), 0, known, seen);
			for (Map.Entry<String, long[]> e : known.entrySet()) {
				if (!seen.contains(e.getKey())) {
					db.delete("files", FileColumns._ID + "=?", new String[] {String.valueOf(e.getValue()[0])});
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void scanFolder(File folder, long parentId, Map<String, long[]> known, Set<String> seen) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			String path = f.getAbsolutePath();
			seen.add(path);
			long modified = f.lastModified() / 1000;
			long[] row = known.get(path);
			long id;
			if (row != null && row[1] == modified && row[2] == f.length()) {
				id = row[0];
			} else {
				ContentValues values = describe(f, parentId);
				if (row != null) {
					id = row[0];
					db.update("files", values, FileColumns._ID + "=?", new String[] {String.valueOf(id)});
				} else {
					id = db.insert("files", null, values);
				}
			}
			if (f.isDirectory()) {
				scanFolder(f, id, known, seen);
			}
		}
	}

	/** The row for a file or folder, as the platform's scanner fills it. */
	private static ContentValues describe(File f, long parentId) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		String mime = null;
		if (f.isFile() && dot >= 0) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase(Locale.ROOT));
		}
		int mediaType = FileColumns.MEDIA_TYPE_NONE;
		if (mime != null && mime.startsWith("image/")) {
			mediaType = FileColumns.MEDIA_TYPE_IMAGE;
		} else if (mime != null && mime.startsWith("audio/")) {
			mediaType = FileColumns.MEDIA_TYPE_AUDIO;
		} else if (mime != null && mime.startsWith("video/")) {
			mediaType = FileColumns.MEDIA_TYPE_VIDEO;
		}
		ContentValues values = new ContentValues();
		values.put(FileColumns.DATA, f.getAbsolutePath());
		values.put(FileColumns.DISPLAY_NAME, name);
		values.put(FileColumns.TITLE, dot > 0 && f.isFile() ? name.substring(0, dot) : name);
		values.put(FileColumns.MIME_TYPE, mime);
		values.put(FileColumns.MEDIA_TYPE, mediaType);
		values.put(FileColumns.PARENT, parentId);
		values.put(FileColumns.DATE_MODIFIED, f.lastModified() / 1000);
		values.put(FileColumns.SIZE, f.length());
		if (mediaType == FileColumns.MEDIA_TYPE_AUDIO) {
			// Tags as the platform reads them; untagged music gets "<unknown>" and its folder's name.
			String title = null;
			String artist = null;
			String album = null;
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(f.getAbsolutePath());
				title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			} catch (RuntimeException e) {
				// not a readable media file: the defaults below stand
			} finally {
				try {
					mmr.release();
				} catch (Exception e) {
					// nothing to free
				}
			}
			if (title != null) {
				values.put(FileColumns.TITLE, title);
			}
			values.put(MediaStore.Audio.AudioColumns.ARTIST, artist != null ? artist : MediaStore.UNKNOWN_STRING);
			values.put(MediaStore.Audio.AudioColumns.ALBUM, album != null ? album : f.getParentFile().getName());
		}
		return values;
	}
}
