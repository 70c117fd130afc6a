package jp.co.selletor.tjetservice.custom.view.menu;

import static jp.co.selletor.tjetservice.custom.view.menu.SendMediaFileActivityTest.approveAndAwaitSent;
import static jp.co.selletor.tjetservice.custom.view.menu.SendMediaFileActivityTest.inbox;
import static jp.co.selletor.tjetservice.custom.view.menu.SendMediaFileActivityTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
public class SendMusicFileActivityTest {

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

	/** The music picker lists the songs under their album; Send does nothing until select-all, then sends them all to the peer. */
	@Test
	public void sendsAllSongsToThePeer() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File one = write(new File(root, "Music/Album/one.mp3"), 4000);
		File two = write(new File(root, "Music/Album/two.mp3"), 2000);
		write(new File(root, "DCIM/photo.jpg"), 10);
		MediaStoreStub.install();
		host = new Host();

		SendMusicFileActivity picker = host.start(new Intent(RuntimeEnvironment.getApplication(), SendMusicFileActivity.class));
		ListView list = (ListView) picker.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount()); // the album's header and its two songs

		// Send with nothing selected does nothing.
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();
		host.run(0);
		assertSame(picker, host.top());

		picker.getActionBarView().findViewById(R.id.select_all_button).performClick();
		TextView title = (TextView) picker.getActionBarView().findViewById(R.id.file_title_view);
		assertEquals(picker.getString(R.string.MSG_SELECT_NUMS, 2), title.getText().toString());
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();

		approveAndAwaitSent(host);
		assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(inbox(one.getName()).toPath()));
		assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(inbox(two.getName()).toPath()));
	}
}
