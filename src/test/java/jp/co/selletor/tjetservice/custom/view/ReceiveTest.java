/*
 * End-to-end receive tests in which a Host stub runs the app's screens and the service together,
 * while a stub peer pushes the files placed in its push folder. Tests approve, refuse or cancel
 * the peer with the latest dialog's buttons. They then wait on the top screen, the dialog text and
 * the count of NOTIFY_WAITSTART broadcasts, which reaches 2 when waiting resumes after the first
 * session. Saved files, notifications and history rows are checked afterwards, and the Host is
 * closed after each test. The last test recreates the error screen directly to check when
 * receiving restarts.
 */
package jp.co.selletor.tjetservice.custom.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.selletor.stubs.Host;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.tjetservice.TjetService;
import jp.co.selletor.tjetservice.custom.view.common.HistoryShare;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

	private static final String ACTION = "jp.co.selletor.tjet.intent.action.";

	@Rule
	public Peer.Folders tmp = new Peer.Folders();

	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.close();
		}
	}

	/** 受信待ちで相手を承認すると、2ファイルが保存先にそのまま届き、受信完了の通知と画面のあと再び受信を待ち、履歴に2行残る */
	@Test
	public void approvedPeersTwoFilesLandInTheSaveFolder() throws Exception {
		byte[] text = "hello from the peer".getBytes();
		byte[] photo = new byte[100000];
		// A Random seeded with 1 gives the same 100000 bytes on every run.
		new Random(1).nextBytes(photo);
		Files.write(new File(tmp.push, "a.txt").toPath(), text);
		Files.write(new File(tmp.push, "b.jpg").toPath(), photo);
		File saved = new File(tmp.getRoot(), "saved");
		host = new Host();
		// Receiving starts from a service intent that sets the save folder and turns transfer
		// notification on, with no screen opened first.
		app.startService(new Intent(ACTION + "TEMP_ACTIVATE").setClassName(app, TjetService.class.getName())
				.putExtra("opt_SaveFolder", saved.getPath()).putExtra("opt_TransferNotification", true));

		// The peer's id and name are formatted into MSG_CONFIRM_MACHINE_ID, and message matches
		// the dialog text by prefix.
		await(() -> host.top() instanceof ReceiveWaitingActivity
				&& message(app.getString(R.string.MSG_CONFIRM_MACHINE_ID, "0123456789abcdef", "Peer")));
		button(AlertDialog.BUTTON_POSITIVE);
		await(() -> host.top() instanceof ReceivedActivity);
		// The first notification's text must be the received message.
		assertEquals(app.getString(R.string.MSG_RECEIVED), shadowOf(app.getSystemService(NotificationManager.class))
				.getAllNotifications().get(0).extras.getString("android.text"));
		// A count of 2 means a second wait start followed the first, so the service went back to
		// waiting after the session.
		await(() -> host.top() instanceof ReceiveWaitingActivity && waits() == 2);

		assertArrayEquals(text, Files.readAllBytes(new File(saved, "a.txt").toPath()));
		assertArrayEquals(photo, Files.readAllBytes(new File(saved, "b.jpg").toPath()));
		// Only rows with direction = 1 are read, ordered by _id, so the last row belongs to the
		// second file, b.jpg.
		try (Cursor rows = app.getContentResolver().query(HistoryShare.CONTENT_URI,
				new String[] {"hint", "status", "total_bytes"}, "direction = 1", null, "_id")) {
			assertEquals(2, rows.getCount());
			rows.moveToLast();
			// hint holds the saved file's full path, status is 1, and total_bytes equals the
			// photo's 100000 bytes.
			assertEquals(new File(saved, "b.jpg").getPath(), rows.getString(0));
			assertEquals(1, rows.getInt(1));
			assertEquals(photo.length, rows.getLong(2));
		}
	}

	/** トップメニューで相手を断ると、何も保存されず、エラー表示を閉じると再び受信を待つ */
	@Test
	public void refusedPeerLeavesNoFileAndTheTopMenuWaitsAgain() throws Exception {
		Files.write(new File(tmp.push, "a.txt").toPath(), "hello".getBytes());
		host = new Host();
		// No save folder option is given here, so files would go to the default folder that
		// folder() returns.
		host.start(new Intent(app, TopMenuActivity.class));

		await(() -> message(app.getString(R.string.MSG_CONFIRM_MACHINE_ID, "0123456789abcdef", "Peer")));
		button(AlertDialog.BUTTON_NEGATIVE);
		await(() -> host.top() instanceof ErrorActivity);
		button(AlertDialog.BUTTON_POSITIVE);
		await(() -> host.top() instanceof TopMenuActivity && waits() == 2);
		assertEquals(0, folder().list().length);
	}

	/** 自動認証で受信が進む途中で中止すると、途中のファイルは消え、トップメニューは再び受信を待つ */
	@Test
	public void stopDuringTheReceiveRemovesThePartialFile() throws Exception {
		// 12 << 20 is 12 * 1048576 = 12582912 bytes of zeros.
		byte[] big = new byte[12 << 20];
		Files.write(new File(tmp.push, "big.bin").toPath(), big);
		// Sets the chunk delay property the stub peer reads, so a partly written file can be seen
		// before the cancel.
		System.setProperty("peer.chunkDelay", "2000");
		// Auto authentication is on, so the receive proceeds with no confirm button being pressed.
		new Preferences().putSettingPreference_SETTING_AUTOAUTH(app, true);
		host = new Host();
		host.start(new Intent(app, TopMenuActivity.class));

		File partial = new File(folder(), "big.bin");
		// Cancel is pressed only after the progress dialog shows and some bytes are on disk, so
		// there is a partial file to remove.
		await(() -> host.top() instanceof ReceivingActivity && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& partial.length() > 0);
		button(AlertDialog.BUTTON_NEGATIVE);
		await(() -> host.top() instanceof ErrorActivity && message(app.getString(R.string.CONTEXT_RECEIVE_CANCELED)));
		assertFalse(partial.exists());
		button(AlertDialog.BUTTON_POSITIVE);
		await(() -> host.top() instanceof TopMenuActivity && waits() == 2);
	}

	/** 受信中止のエラーを画面の回転で作り直しても受信は再開せず、OKで閉じたときに再開する */
	@Test
	public void turnedReceiveCancelledErrorRestartsTheReceiveOnlyOnOk() {
		ActivityController<ErrorActivity> error = Robolectric.buildActivity(ErrorActivity.class,
				new Intent().putExtra("errType", 0x0205)).setup();
		// Started services are cleared first, so any start found after recreate came from the
		// recreate.
		shadowOf(app).clearStartedServices();
		error.recreate();
		assertNull(shadowOf(app).getNextStartedService());
		// OK is pressed by calling the handler directly, and the TEMP_ACTIVATE start is checked
		// once pause, stop and destroy have run.
		error.get().onClickPositive(0);
		error.pause().stop().destroy();
		assertEquals(ACTION + "TEMP_ACTIVATE", shadowOf(app).getNextStartedService().getAction());
	}

	private static File folder() {
		return Environment.getExternalStoragePublicDirectory(Preferences.DEFVALUE_INTENTOPT_SAVEFOLDER);
	}

	/**
	 * Counts every NOTIFY_WAITSTART broadcast since the test began.
	 */
	private long waits() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> (ACTION + "NOTIFY_WAITSTART").equals(i.getAction())).count();
	}

	private static boolean message(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// False when no dialog has been shown or the latest one is dismissed. String.valueOf turns
		// a null message into text, and the prefix match lets extra text after the formatted
		// string pass.
		return d != null && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(text);
	}

	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	private void await(Callable<Boolean> condition) throws Exception {
		// Host.until is given a limit of 20000, and a false result fails the test.
		assertTrue(host.until(condition, 20000));
	}
}
