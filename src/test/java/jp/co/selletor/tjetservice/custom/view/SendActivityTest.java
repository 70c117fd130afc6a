/*
 * Checks that content shared into SendActivity by other apps reaches the peer's folder byte for
 * byte, and that Stop on the searching screen cancels the send. Each test builds a share intent
 * with share() and starts it through a Host. It then reuses SendPickersTest's helpers:
 * approveAndAwaitSent drives the approval dialog to the sent screen, while inbox and write name
 * and fill files. Storage files are written before the media store stub is installed and the Host
 * is made, and the Host is closed after each test.
 */
package jp.co.selletor.tjetservice.custom.view;

import static jp.co.selletor.tjetservice.custom.view.menu.SendPickersTest.approveAndAwaitSent;
import static jp.co.selletor.tjetservice.custom.view.menu.SendPickersTest.button;
import static jp.co.selletor.tjetservice.custom.view.menu.SendPickersTest.inbox;
import static jp.co.selletor.tjetservice.custom.view.menu.SendPickersTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.selletor.stubs.Host;
import jp.co.selletor.stubs.MediaStoreStub;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.tjetservice.TjetService;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

	/**
	 * A JUnit rule, so it is set up and torn down around each test; NameOnly's file is placed
	 * under its root.
	 */
	@Rule
	public Peer.Folders tmp = new Peer.Folders();

	private Host host;
	private File photo;
	private File song;

	@Before
	public void storage() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// The two files differ in size, 3000 and 5000 bytes, so write() gives each its own byte
		// pattern and a mix-up between them fails the byte comparison.
		photo = write(new File(root, "DCIM/photo.jpg"), 3000);
		song = write(new File(root, "Music/song.mp3"), 5000);
		// Installed after the files exist: mediaUri later finds the photo in the media store by
		// its path and fails if it is not there.
		MediaStoreStub.install();
		host = new Host();
	}

	@After
	public void close() {
		host.close();
	}

	/** Another app shares one photo by its media store URI. */
	@Test
	public void sharedStreamReachesThePeer() throws Exception {
		// The URI carries the media store id of the photo, not its path.
		host.start(share(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, mediaUri(photo)));

		approveAndAwaitSent(host);
		// The received copy is looked up by the source's file name and must match its bytes
		// exactly.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(inbox(photo.getName()).toPath()));
	}

	/** Another app shares a text, which the app reads as the URI of what to send. */
	@Test
	public void sharedTextReachesThePeer() throws Exception {
		// The text is the song's file URI as a string, passed as EXTRA_TEXT with no stream extra.
		host.start(share(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, Uri.fromFile(song).toString()));

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(inbox(song.getName()).toPath()));
	}

	/** Another app shares a file of its own provider, which gives its name and size but no path or type. */
	@Test
	public void sharedStreamWithoutPathReachesThePeer() throws Exception {
		// The file sits under the rule's root, not on external storage, and is set before the
		// provider is registered so its first query already sees it.
		NameOnly.file = write(new File(tmp.getRoot(), "other/note.txt"), 300);
		// Registered under the authority other.app, so the content URI below resolves to this
		// provider.
		Robolectric.setupContentProvider(NameOnly.class, "other.app");
		host.start(share(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other.app/note.txt")));

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(NameOnly.file.toPath()), Files.readAllBytes(inbox("note.txt").toPath()));
	}

	/** Another app shares several streams, a media store URI and a file URI, at once. */
	@Test
	public void sharedStreamsReachThePeer() throws Exception {
		// Two kinds of URI in one ArrayList, the form EXTRA_STREAM takes for ACTION_SEND_MULTIPLE.
		ArrayList<Uri> streams = new ArrayList<Uri>();
		streams.add(mediaUri(photo));
		streams.add(Uri.fromFile(song));
		host.start(share(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(inbox(photo.getName()).toPath()));
		assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(inbox(song.getName()).toPath()));
	}

	/** Stop on the searching screen cancels the send; the app comes back to idle, nothing sent. */
	@Test
	public void stopWhileSearchingCancels() throws Exception {
		host.start(share(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
		// button() returns null until the dialog shows and the button is visible, so this polls
		// until the searching screen offers its negative button.
		assertTrue(host.until(() -> host.top() instanceof SendWaitingActivity && button(DialogInterface.BUTTON_NEGATIVE) != null, 10000));

		// The negative button must carry the Stop label of the top activity's resources.
		assertEquals(host.top().getString(R.string.BUTTON_STOP), button(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		button(DialogInterface.BUTTON_NEGATIVE).performClick();

		assertTrue(host.until(() -> host.top() instanceof ErrorActivity && button(DialogInterface.BUTTON_POSITIVE) != null, 10000));
		// The latest dialog is the error screen's; its message must contain the canceled text.
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains(host.top().getString(R.string.CONTEXT_SEND_CANCELED)));
		button(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once dismissed no activity is left on top, the service is no longer active, and the
		// peer's folder, which inbox("") gives itself, holds no file.
		assertTrue(host.until(() -> host.top() == null, 10000));
		assertFalse(host.service(TjetService.class).isActive());
		assertEquals(0, inbox("").list().length);
	}

	/**
	 * Explicit component plus the wildcard type; callers add the extras their action needs.
	 */
	private static Intent share(String action) {
		return new Intent(action).setClass(RuntimeEnvironment.getApplication(), SendActivity.class).setType("*/*");
	}

	/** The media store's URI of a picture, as a gallery shares it. */
	private static Uri mediaUri(File file) {
		// Looks up the photo's row in the images table by its DATA path and appends that _ID to
		// EXTERNAL_CONTENT_URI, e.g. an id of 7 gives .../images/media/7; try-with-resources
		// closes the cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=?", new String[] {file.getPath()}, null)) {
			// Fails the test if the stub has no row for that path.
			assertTrue(c.moveToFirst());
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
		}
	}

	/** Another app's provider of one file: an empty path column, the name and the size. */
	public static class NameOnly extends ContentProvider {
		/**
		 * Static because setupContentProvider builds the provider from its class, so the test sets
		 * the file before registering it.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each query ignores its URI, projection and selection and returns this one row; DATA
			// is null so no file path is offered.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA,
					MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE});
			c.addRow(new Object[] {null, file.getName(), file.length()});
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file read-only whatever mode is asked.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is given, so only the name and size describe the file.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
