package jp.co.selletor.tjetservice.custom.view.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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

@RunWith(RobolectricTestRunner.class)
public class SendMediaFileActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Host host;

	@Before
	public void peer() throws Exception {
		System.setProperty("peer.inbox", tmp.newFolder("inbox").getPath());
		Peer.reset();
	}

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
		System.clearProperty("peer.inbox");
		Peer.reset();
	}

	/** The picker lists the photos and videos on storage; the one tapped reaches the peer's folder. */
	@Test
	public void sendsTheTappedPhotoToThePeer() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File photo = write(new File(root, "DCIM/Camera/photo.jpg"), 3000);
		File video = write(new File(root, "Movies/clip.mp4"), 5000);
		assertTrue(photo.setLastModified(video.lastModified() - 400L * 24 * 3600 * 1000));
		write(new File(root, "Music/song.mp3"), 10);
		write(new File(root, "Documents/note.pdf"), 10);
		MediaStoreStub.install();
		host = new Host();

		SendMediaFileActivity picker = host.start(new Intent(RuntimeEnvironment.getApplication(), SendMediaFileActivity.class));

		// Newest first; the sort menu turns that to oldest first.
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		assertEquals(video.getPath(), firstItem(grid));
		picker.getActionBarView().findViewById(R.id.menu_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radioAsc).performClick();
		host.run(0);
		assertEquals(photo.getPath(), firstItem(grid));

		ListAdapter adapter = grid.getAdapter();
		Set<String> listed = new HashSet<String>();
		int photoAt = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SendMediaFileItem && ((SendMediaFileItem) adapter.getItem(i)).isItem()) {
				listed.add(((SendMediaFileItem) adapter.getItem(i)).getFileName());
				if (photo.getPath().equals(((SendMediaFileItem) adapter.getItem(i)).getFileName())) {
					photoAt = i;
				}
			}
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList(photo.getPath(), video.getPath())), listed);

		grid.performItemClick(grid.getChildAt(photoAt - grid.getFirstVisiblePosition()), photoAt, photoAt);
		TextView title = (TextView) picker.getActionBarView().findViewById(R.id.file_title_view);
		assertEquals(picker.getString(R.string.MSG_SELECT_NUM), title.getText().toString());
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(inbox(photo.getName()).toPath()));
		assertEquals(1, inbox("").list().length);
		try (Cursor c = picker.getContentResolver().query(HistoryShare.CONTENT_URI, HistoryShare.PROJECTION, "direction = 0", null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(c.getColumnIndexOrThrow("status")));
			assertEquals(photo.getPath(), c.getString(c.getColumnIndexOrThrow("hint")));
			assertEquals(photo.length(), c.getLong(c.getColumnIndexOrThrow("total_bytes")));
			assertFalse(c.moveToNext());
		}
	}

	private static String firstItem(GridView grid) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof SendMediaFileItem && ((SendMediaFileItem) item).isItem()) {
				return ((SendMediaFileItem) item).getFileName();
			}
		}
		return null;
	}

	/** The user approves the peer on the searching screen; the send then runs to the sent screen. */
	public static void approveAndAwaitSent(Host host) throws Exception {
		assertTrue(host.until(() -> host.top() instanceof SendWaitingActivity && button(DialogInterface.BUTTON_POSITIVE) != null, 10000));
		button(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> host.top() instanceof SentActivity, 20000));
	}

	/** A shown button of the dialog shown last, or null. */
	public static Button button(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		Button b = (d instanceof AlertDialog && d.isShowing()) ? ((AlertDialog) d).getButton(which) : null;
		return (b != null && b.getVisibility() == View.VISIBLE) ? b : null;
	}

	/** A file in the peer's folder. */
	public static File inbox(String name) {
		return new File(System.getProperty("peer.inbox"), name);
	}

	public static File write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31 + size);
		}
		Files.write(file.toPath(), bytes);
		return file;
	}
}
