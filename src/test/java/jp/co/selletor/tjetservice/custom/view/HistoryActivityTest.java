/*
 * Robolectric tests of the history screen. Transfers are recorded through the real send and
 * receive session managers, then HistoryActivity is opened on a chosen tab and its list fragments
 * are read. Setup makes AsyncTask work run on the test thread, and the list helper moves the main
 * looper clock on so the loaders have finished. The tests cover the rows under each tab, clearing
 * one tab after the confirmation dialog, the dialog for a received file that is gone, and keeping
 * the chosen tab across pause and resume.
 */
package jp.co.selletor.tjetservice.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.selletor.tjetservice.custom.session.TjetReceiveSessionManager;
import jp.co.selletor.tjetservice.custom.session.TjetSendSessionManager;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void loadInline() {
		// ローダの読み込みをテストのスレッドで行う
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** 受信セッションが受け終えたファイルを履歴に書く */
	private void received(String path) {
		// Session id 1 and peer-A, the name the receive row is expected to show as the target
		// device.
		TjetReceiveSessionManager session = new TjetReceiveSessionManager(1, mContext, "peer-A");
		session.addTransferFileInfo(path, "image/jpeg", 1234);
		// Completed with true; the test then expects exactly one row under Receive.
		session.completeTransfer(Uri.parse("content://media/external/images/media/8"), true);
	}

	/** 送信セッションが送り終えたファイルを履歴に書く */
	private void sent(String name) {
		// A send session with id 2 gets one media URI. startTransfer gives the name shown in the
		// row and the peer name peer-B.
		TjetSendSessionManager session = new TjetSendSessionManager(2, mContext);
		session.addTransferFileInfo(new ArrayList<Uri>(Collections.singletonList(Uri.parse("content://media/external/images/media/7"))));
		session.startTransfer(name, 99, "peer-B");
		session.completeTransfer(name, true);
	}

	private HistoryActivity open(int bootMode) {
		// The boot mode extra chooses the tab that is selected when the screen opens.
		ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class,
				new Intent(mContext, HistoryActivity.class).putExtra(HistoryActivity.BOOT_MODE_KEY, bootMode));
		return controller.setup().get();
	}

	/** 一覧の読み込み(変更後の再読み込みは 2 秒おき)を待って、タブの一覧を返す */
	private static ListView list(HistoryActivity activity, String tab) {
		// Three seconds is longer than one reload interval, so a reload due after a change has run
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return ((ListFragment) activity.getFragmentManager().findFragmentByTag(tab)).getListView();
	}

	private static String text(ListView list, int row, int id) {
		// Builds the row view from the adapter with no recycled view, so the text read is what the
		// list would show.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void sentAndReceivedRowsAppearUnderTheirTabs() {
		// The provider adds the timestamp on insert, so it must fall between this time and the
		// time of the check.
		long before = System.currentTimeMillis();
		received("/sdcard/TransferJet/recv.jpg");
		sent("sent.jpg");
		HistoryActivity activity = open(HistoryActivity.BOOT_MODE_RECV);
		ListView recv = list(activity, "Receive");
		// Only the received row is under Receive, even though a sent row exists too.
		assertEquals(1, recv.getCount());
		Cursor row = (Cursor) recv.getItemAtPosition(0);
		long written = row.getLong(row.getColumnIndexOrThrow("timestamp"));
		assertTrue(before <= written && written <= System.currentTimeMillis());
		assertEquals("/sdcard/TransferJet/recv.jpg", text(recv, 0, R.id.transfer_title));
		assertEquals("peer-A", text(recv, 0, R.id.targetdevice));

		// Selecting the Send tab at index 1 adds its fragment, and list then waits for it to load.
		activity.getActionBar().getTabAt(1).select();
		ListView send = list(activity, "Send");
		assertEquals(1, send.getCount());
		assertEquals("sent.jpg", text(send, 0, R.id.transfer_title));
		assertEquals("peer-B", text(send, 0, R.id.targetdevice));
	}

	@Test
	public void clearListAsksThenEmptiesTheTab() {
		sent("a.jpg");
		received("/sdcard/TransferJet/b.jpg");
		HistoryActivity activity = open(HistoryActivity.BOOT_MODE_SEND);
		assertEquals(1, list(activity, "Send").getCount());

		// The clear item opens a dialog fragment tagged remove_dialog; idling the looper commits
		// it so that it can be found by its tag.
		shadowOf(activity).clickMenuItem(R.id.MENU_CLEAR_LIST);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("remove_dialog");
		((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Only the Send tab is emptied, and the received row is still there.
		assertEquals(0, list(activity, "Send").getCount());
		activity.getActionBar().getTabAt(0).select();
		assertEquals(1, list(activity, "Receive").getCount());
	}

	@Test
	public void openingAReceivedRowWhoseFileIsGoneShowsTheDialog() {
		received("/sdcard/TransferJet/gone.jpg");
		HistoryActivity activity = open(HistoryActivity.BOOT_MODE_RECV);
		ListView recv = list(activity, "Receive");
		// No file exists at the recorded path, so opening the row is expected to add the no-object
		// error fragment under its tag.
		recv.performItemClick(null, 0, recv.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("ERROR_MSG_NO_OBJECT"));
	}

	/** The tab the user chose stays chosen when the screen comes back. */
	@Test
	public void theChosenTabStaysWhenTheScreenComesBack() {
		ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class,
				new Intent(mContext, HistoryActivity.class).putExtra(HistoryActivity.BOOT_MODE_KEY, HistoryActivity.BOOT_MODE_SEND)).setup();
		controller.get().getActionBar().getTabAt(0).select();
		// Pause and resume keep the same activity, so Receive at index 0, chosen after opening on
		// Send, must still be selected.
		controller.pause().resume();
		assertEquals(0, controller.get().getActionBar().getSelectedNavigationIndex());
	}
}
