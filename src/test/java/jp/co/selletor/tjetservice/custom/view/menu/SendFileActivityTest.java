package jp.co.selletor.tjetservice.custom.view.menu;

import static jp.co.selletor.tjetservice.custom.view.menu.SendMediaFileActivityTest.approveAndAwaitSent;
import static jp.co.selletor.tjetservice.custom.view.menu.SendMediaFileActivityTest.inbox;
import static jp.co.selletor.tjetservice.custom.view.menu.SendMediaFileActivityTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.selletor.stubs.Host;
import jp.co.selletor.stubs.MediaStoreStub;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class SendFileActivityTest {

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

	/** The file picker goes down into a folder and up again; the file tapped there reaches the peer. */
	@Test
	public void sendsTheTappedFileToThePeer() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File report = write(new File(root, "Documents/report.pdf"), 6000);
		write(new File(root, "Documents/notes.txt"), 10);
		MediaStoreStub.install();
		host = new Host();

		SendFileActivity picker = host.start(new Intent(RuntimeEnvironment.getApplication(), SendFileActivity.class));
		ListView list = (ListView) picker.findViewById(R.id.listview);
		tap(list, "Documents");
		assertEquals(2, list.getAdapter().getCount());
		picker.findViewById(R.id.home_button).performClick();
		tap(list, "Documents");
		tap(list, report.getName());
		TextView title = (TextView) picker.getActionBarView().findViewById(R.id.file_title_view);
		assertEquals(picker.getString(R.string.MSG_SELECT_NUM), title.getText().toString());
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(inbox(report.getName()).toPath()));
		assertEquals(1, inbox("").list().length);
	}

	/** Taps the list's row of that file or folder name. */
	private void tap(ListView list, String name) {
		host.run(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (new File(((FileListViewItem) list.getAdapter().getItem(i)).getFileName()).getName().equals(name)) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
