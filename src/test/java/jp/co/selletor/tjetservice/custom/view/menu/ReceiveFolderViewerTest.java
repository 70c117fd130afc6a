package jp.co.selletor.tjetservice.custom.view.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.selletor.stubs.MediaStoreStub;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class ReceiveFolderViewerTest {

	/** 受信フォルダの2ファイルを日付降順で並べ、メニューで名前昇順に並べ替え、1つをビューアで開く */
	@Test
	public void listsSortsAndOpensReceivedFiles() throws Exception {
		MediaStoreStub.install();
		Application app = RuntimeEnvironment.getApplication();
		// The stored save-folder preference, taken under public external storage.
		File folder = Environment.getExternalStoragePublicDirectory(
				new Preferences().getPreference_INTENTOPT_SAVEFOLDER(app));
		// The timestamps only need order: b.txt's is larger, so it is newer though its name sorts
		// second, which makes date order and name order differ.
		File older = received(folder, "a.jpg", 1500000000000L);
		File newer = received(folder, "b.txt", 1600000000000L);
		IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
		viewer.addDataScheme("file");
		viewer.addDataType("image/*");
		ComponentName viewerActivity = new ComponentName("viewer.app", "viewer.app.ViewActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewerActivity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewerActivity, viewer);

		ReceiveFolderViewerActivity activity =
				Robolectric.buildActivity(ReceiveFolderViewerActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// Adapter items hold full paths, so the expected lists are of getPath values.
		assertEquals(Arrays.asList(newer.getPath(), older.getPath()), shown(list));

		// The sort dialog opens from the action bar's menu button and is then the latest dialog.
		activity.getActionBarView().findViewById(R.id.menu_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radioNameAsc).performClick();
		assertEquals(Arrays.asList(older.getPath(), newer.getPath()), shown(list));

		// After the name sort row 0 is a.jpg; no view is passed.
		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file", view.getData().getScheme());
		assertEquals(older.getPath(), view.getData().getPath());
		// The type follows from the .jpg name.
		assertEquals("image/jpeg", view.getType());
	}

	private static File received(File folder, String name, long modified) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Content is just the name's bytes; only date and name matter here.
			out.write(name.getBytes("UTF-8"));
		}
		// Set after the stream is closed, since writing would update the time.
		file.setLastModified(modified);
		return file;
	}

	private static List<String> shown(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is cast to FileListViewItem and its file name is the full path.
			paths.add(((FileListViewItem) adapter.getItem(i)).getFileName());
		}
		return paths;
	}
}
