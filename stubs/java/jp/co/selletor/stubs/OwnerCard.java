/*
 * Stands in for Android's contacts provider, which Robolectric lacks, holding one card, the owner's,
 * in a vCard file; and for the companion app jp.co.selletor.SmartShare, whose preferences
 * (ownerInfo/ownerUri) name the owner's contact to ContentLoader.
 */
package jp.co.selletor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;

/** The contacts provider with the owner's card, and the companion app that names it. */
public class OwnerCard extends ContentProvider {

	private static final String SMART_SHARE = "jp.co.selletor.SmartShare";

	/** The card's file, in the app's files. */
	private static File card;

	/**
	 * Writes the owner's card, registers the provider and the companion app, whose owner is contact 1
	 * of the provider.
	 */
	public static void install(Context context, String ownerName) throws IOException {
		card = new File(context.getFilesDir(), "owner.vcf");
		try (FileOutputStream out = new FileOutputStream(card)) {
			out.write(("BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + ownerName + "\r\nFN:" + ownerName + "\r\nEND:VCARD\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		Robolectric.setupContentProvider(OwnerCard.class, ContactsContract.AUTHORITY);

		PackageInfo info = new PackageInfo();
		info.packageName = SMART_SHARE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = SMART_SHARE;
		info.applicationInfo.dataDir = new File(context.getDataDir().getParentFile(), SMART_SHARE).getPath();
		PackageManager pm = context.getPackageManager();
		shadowOf(pm).installPackage(info);
		try {
			context.createPackageContext(SMART_SHARE, Context.CONTEXT_IGNORE_SECURITY)
					.getSharedPreferences("ownerInfo", Context.MODE_MULTI_PROCESS).edit()
					.putString("ownerUri", Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1").toString())
					.commit();
		} catch (PackageManager.NameNotFoundException e) {
			throw new IOException(e);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The card's row, for contacts/1 only. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
		if ("1".equals(uri.getLastPathSegment()) && card.isFile()) {
			cursor.addRow(new Object[] { 1, card.getName() });
		}
		return cursor;
	}

	/** The card itself, for contacts/1 only. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (!"1".equals(uri.getLastPathSegment())) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "text/x-vcard";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
