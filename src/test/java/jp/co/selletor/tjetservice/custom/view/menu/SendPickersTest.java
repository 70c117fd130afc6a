/*
 * Drives each picker activity through a Host. open() starts the picker; the test taps or selects
 * entries and presses Send, and approveAndAwaitSent accepts the peer and waits for the sent
 * screen. The peer's inbox is then compared byte for byte with the source. Files of another kind
 * are written as decoys and must not be listed or sent. The public static helpers at the end are
 * shared with SendActivityTest. The Host exists only once open() has run, which is why close()
 * checks for null.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.selletor.stubs.Host;
import jp.co.selletor.stubs.MediaStoreStub;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.tjetservice.custom.view.SendWaitingActivity;
import jp.co.selletor.tjetservice.custom.view.common.HistoryShare;
import jp.co.selletor.tjetservice.custom.view.SentActivity;
import jp.co.selletor.transferjetutility.R;

/** The send menu's three pickers: files, photos and videos, music. */
@RunWith(RobolectricTestRunner.class)
public class SendPickersTest {

	@Rule
	public Peer.Folders tmp = new Peer.Folders();

	private Host host;

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	/** The file picker goes down into a folder and up again; the file tapped there reaches the peer. */
	@Test
	public void sendsTheTappedFileToThePeer() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File report = write(new File(root, "Documents/report.pdf"), 6000);
		// A second file in the folder, so the folder lists two entries and the one-file inbox
		// check proves only the tapped file was sent.
		write(new File(root, "Documents/notes.txt"), 10);

		SendFileActivity picker = open(SendFileActivity.class);
		ListView list = picker.findViewById(R.id.listview);
		tap(list, "Documents");
		assertEquals(2, list.getAdapter().getCount());
		// Home goes back up; the next tap goes down into the folder again.
		picker.findViewById(R.id.home_button).performClick();
		tap(list, "Documents");
		tap(list, report.getName());
		TextView title = picker.getActionBarView().findViewById(R.id.file_title_view);
		// MSG_SELECT_NUM is the one-item title; MSG_SELECT_NUMS below takes a count.
		assertEquals(picker.getString(R.string.MSG_SELECT_NUM), title.getText().toString());
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(inbox(report.getName()).toPath()));
		// inbox("") is the folder itself; one entry means notes.txt stayed behind.
		assertEquals(1, inbox("").list().length);
	}

	/** The music picker lists the songs under their album; Send does nothing until select-all, then sends them all to the peer. */
	@Test
	public void sendsAllSongsToThePeer() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File one = write(new File(root, "Music/Album/one.mp3"), 4000);
		File two = write(new File(root, "Music/Album/two.mp3"), 2000);
		// Decoy outside Music; it must not appear among the three rows.
		write(new File(root, "DCIM/photo.jpg"), 10);

		SendMusicFileActivity picker = open(SendMusicFileActivity.class);
		ListView list = picker.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount()); // the album's header and its two songs

		// Send with nothing selected does nothing.
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();
		// run(0) lets posted work run, so any screen the Send started would be on top by now.
		host.run(0);
		assertSame(picker, host.top());

		picker.getActionBarView().findViewById(R.id.select_all_button).performClick();
		TextView title = picker.getActionBarView().findViewById(R.id.file_title_view);
		// After select-all the title is formatted with 2, the number of songs.
		assertEquals(picker.getString(R.string.MSG_SELECT_NUMS, 2), title.getText().toString());
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(inbox(one.getName()).toPath()));
		assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(inbox(two.getName()).toPath()));
	}

	/** The picker lists the photos and videos on storage; the one tapped reaches the peer's folder. */
	@Test
	public void sendsTheTappedPhotoToThePeer() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File photo = write(new File(root, "DCIM/Camera/photo.jpg"), 3000);
		File video = write(new File(root, "Movies/clip.mp4"), 5000);
		// 400 days before the video is 400 × 24 × 3600 × 1000 = 34,560,000,000 ms, making the
		// photo clearly older; assertTrue fails if the time cannot be set.
		assertTrue(photo.setLastModified(video.lastModified() - 400L * 24 * 3600 * 1000));
		write(new File(root, "Music/song.mp3"), 10);
		write(new File(root, "Documents/note.pdf"), 10);

		SendMediaFileActivity picker = open(SendMediaFileActivity.class);

		// Newest first; the sort menu turns that to oldest first.
		GridView grid = picker.findViewById(R.id.gridview);
		// Default order puts the newest, the video, first.
		assertEquals(video.getPath(), firstItem(grid));
		picker.getActionBarView().findViewById(R.id.menu_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radioAsc).performClick();
		// Lets the re-sort reach the grid before it is read.
		host.run(0);
		assertEquals(photo.getPath(), firstItem(grid));

		ListAdapter adapter = grid.getAdapter();
		Set<String> listed = new HashSet<String>();
		int photoAt = -1;
		// The grid holds entries whose isItem is false, which are skipped; photoAt keeps the
		// photo's adapter position.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SendMediaFileItem && ((SendMediaFileItem) adapter.getItem(i)).isItem()) {
				listed.add(((SendMediaFileItem) adapter.getItem(i)).getFileName());
				if (photo.getPath().equals(((SendMediaFileItem) adapter.getItem(i)).getFileName())) {
					photoAt = i;
				}
			}
		}
		// Only the photo and the video are listed; the song and the PDF are left out.
		assertEquals(new HashSet<String>(java.util.Arrays.asList(photo.getPath(), video.getPath())), listed);

		// getChildAt wants an index among visible children, so the adapter position is offset by
		// the first visible one.
		grid.performItemClick(grid.getChildAt(photoAt - grid.getFirstVisiblePosition()), photoAt, photoAt);
		TextView title = picker.getActionBarView().findViewById(R.id.file_title_view);
		assertEquals(picker.getString(R.string.MSG_SELECT_NUM), title.getText().toString());
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(inbox(photo.getName()).toPath()));
		assertEquals(1, inbox("").list().length);
		// The send is recorded in the shared history: with direction = 0 there is exactly one row,
		// with status 1, the photo's path as hint and its 3000 bytes as total.
		try (Cursor c = picker.getContentResolver().query(HistoryShare.CONTENT_URI, HistoryShare.PROJECTION, "direction = 0", null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(c.getColumnIndexOrThrow("status")));
			assertEquals(photo.getPath(), c.getString(c.getColumnIndexOrThrow("hint")));
			assertEquals(photo.length(), c.getLong(c.getColumnIndexOrThrow("total_bytes")));
			assertFalse(c.moveToNext());
		}
	}

	/** A thumbnail load cancelled when the grid reuses its cell for another photo is let go once the loads have run. */
	@Test
	public void thumbnailLoadCancelledByScrollingIsLetGo() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		write(new File(root, "DCIM/one.jpg"), 10);
		write(new File(root, "DCIM/two.jpg"), 10);

		SendMediaFileActivity picker = open(SendMediaFileActivity.class);
		GridView grid = picker.findViewById(R.id.gridview);
		host.run(0);
		ListAdapter adapter = grid.getAdapter();
		// After the loop cellAt is the last item's position and otherAt the item before it; with
		// two photos both are set.
		int cellAt = -1;
		int otherAt = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SendMediaFileItem && ((SendMediaFileItem) adapter.getItem(i)).isItem()) {
				otherAt = cellAt;
				cellAt = i;
			}
		}
		View cell = grid.getChildAt(cellAt - grid.getFirstVisiblePosition());
		// The image view's tag holds the load started for this cell; only a weak reference is
		// kept, so the test itself does not hold on to it.
		WeakReference<Object> cancelled = new WeakReference<Object>(cell.findViewById(R.id.imageview).getTag());
		assertNotNull(cancelled.get());
		// Rebinds the same cell to the other photo, the way a scrolling grid reuses a view.
		adapter.getView(otherAt, cell, grid);

		// Up to 50 rounds of running the Host's work and collecting garbage, stopping as soon as
		// the old load is gone.
		for (int i = 0; i < 50 && cancelled.get() != null; i++) {
			host.run(100);
			System.gc();
		}
		assertNull(cancelled.get());
	}

	/** Lets the media store index the storage, plugs the dongle in and opens the picker. */
	private <T extends Activity> T open(Class<T> picker) {
		// Callers write their files before calling open; open is called once per test, as it
		// replaces host.
		MediaStoreStub.install();
		host = new Host();
		return host.start(new Intent(RuntimeEnvironment.getApplication(), picker));
	}

	/** Taps the list's row of that file or folder name. */
	private void tap(ListView list, String name) {
		// Runs pending work first so the list shows the current folder.
		host.run(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares the last path segment, e.g. root/Documents/report.pdf gives report.pdf, so
			// a folder matches by its bare name too.
			if (new File(((FileListViewItem) list.getAdapter().getItem(i)).getFileName()).getName().equals(name)) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		// Reached only when no row has that name.
		throw new AssertionError(name + " not listed");
	}

	private static String firstItem(GridView grid) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof SendMediaFileItem && ((SendMediaFileItem) item).isItem()) {
				return ((SendMediaFileItem) item).getFileName();
			}
		}
		// Null when the grid has no item entry.
		return null;
	}

	/** The user approves the peer on the searching screen; the send then runs to the sent screen. */
	public static void approveAndAwaitSent(Host host) throws Exception {
		// Approval waits for the searching screen's positive button; the send then has a longer
		// limit, 20000, to reach SentActivity.
		assertTrue(host.until(() -> host.top() instanceof SendWaitingActivity && button(DialogInterface.BUTTON_POSITIVE) != null, 10000));
		button(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> host.top() instanceof SentActivity, 20000));
	}

	/** A shown button of the dialog shown last, or null. */
	public static Button button(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when the latest dialog is not an AlertDialog, is not showing, or lacks that button;
		// a hidden button counts as absent too, so callers can poll on != null.
		Button b = (d instanceof AlertDialog && d.isShowing()) ? ((AlertDialog) d).getButton(which) : null;
		return (b != null && b.getVisibility() == View.VISIBLE) ? b : null;
	}

	/** A file in the peer's folder. */
	public static File inbox(String name) {
		// The folder comes from the peer.inbox system property; an empty name gives the folder
		// itself.
		return new File(System.getProperty("peer.inbox"), name);
	}

	public static File write(File file, int size) throws Exception {
		// Creates missing parent folders; an existing file is overwritten.
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			// Byte i is i × 31 + size cut to a byte, e.g. for size 10 the bytes start 10, 41, 72,
			// so files of different sizes differ in content.
			bytes[i] = (byte) (i * 31 + size);
		}
		Files.write(file.toPath(), bytes);
		return file;
	}
}
