package jp.co.selletor.tjetservice.custom.view.menu;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.selletor.stubs.MediaStoreStub;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class SendMediaFileActivityTest {

	@Test
	public void listsThePhotosAndVideosOnStorage() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File photo = write(new File(root, "DCIM/Camera/photo.jpg"));
		File video = write(new File(root, "Movies/clip.mp4"));
		write(new File(root, "Music/song.mp3"));
		write(new File(root, "Documents/note.pdf"));
		MediaStoreStub.install();

		SendMediaFileActivity activity = Robolectric.buildActivity(SendMediaFileActivity.class).setup().get();

		ListAdapter adapter = ((GridView) activity.findViewById(R.id.gridview)).getAdapter();
		Set<String> listed = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SendMediaFileItem) {
				SendMediaFileItem item = (SendMediaFileItem) adapter.getItem(i);
				if (item.isItem()) {
					listed.add(item.getFileName());
				}
			}
		}
		Set<String> expected = new HashSet<String>();
		expected.add(photo.getPath());
		expected.add(video.getPath());
		assertEquals(expected, listed);
	}

	private static File write(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		return file;
	}
}
