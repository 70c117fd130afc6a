/*
 * Robolectric tests that drive the service, its screens and the stub dongle and peer through
 * failures and screen power changes, and check the error dialogs and action bar texts a user would
 * see. The run helper does the system's part: it steps the main looper one task at a time, starts
 * each service intent on one shared ServiceController, and builds each requested activity into
 * screens. The service works on other threads, so each test waits through run for a condition
 * instead of a fixed number of steps. After each test the controller is destroyed if one was
 * started.
 */
package jp.co.selletor.tjetservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.selletor.stubs.Dongle;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.tjetservice.custom.view.ErrorActivity;
import jp.co.selletor.tjetservice.custom.view.ReceiveWaitingActivity;
import jp.co.selletor.tjetservice.custom.view.SendActivity;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity;
import jp.co.selletor.transferjetutility.R;

/** The errors the service reports, as the screens show them, and the screen going off and on. */
@RunWith(RobolectricTestRunner.class)
public class TjetServiceErrorTest {

	private static final String ACTION = "jp.co.selletor.tjet.intent.action.";

	@Rule
	public Peer.Folders tmp = new Peer.Folders();

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<TjetService> service;
	/**
	 * Start ids given to startCommand count up from 1 across all service intents in one test.
	 */
	private int startId;
	/**
	 * Every activity that run has built, in start order; screens are never removed from this list.
	 */
	private final List<Activity> screens = new ArrayList<Activity>();

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void sharingWithoutDongleEndsOnTheNoAdapterError() throws Exception {
		// No dongle is attached here, so the share is expected to end on the no-device error and
		// the send screen is expected to finish.
		Activity send = Robolectric.buildActivity(SendActivity.class, share()).setup().get();

		AlertDialog dialog = runUntilDialog();
		assertEquals(app.getString(R.string.ERROR_MSG_NO_USB_DEVICE), message(dialog));
		assertTrue(send.isFinishing());
	}

	@Test
	public void removingTheDongleWhileTheTopMenuWaitsShowsTheDeviceError() throws Exception {
		UsbDevice dongle = Dongle.attach(app);
		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		// The action bar text is checked only after the service has broadcast the start of the
		// wait.
		run(() -> broadcast("NOTIFY_WAITSTART"));
		assertTrue(texts(top.getActionBar().getCustomView()).contains(app.getString(R.string.MSG_ACTBER_RECEIVING)));

		// The device is taken out of the USB manager shadow before the detach broadcast is sent,
		// as the system would order them.
		shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(dongle);
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		run(() -> shadowOf(service.get()).isStoppedBySelf());
		// The controller is destroyed here and cleared, so stop does not destroy it a second time
		// and run would build a new one for any later start.
		service.destroy();
		service = null;
		run(() -> texts(top.getActionBar().getCustomView()).contains(app.getString(R.string.MSG_ACTBER_NO_DEVICE)));
	}

	@Test
	public void aTransferThePeerFailsEndsOnTheSendError() throws Exception {
		// Sets the property the stub peer reads for this test; the send is then expected to end on
		// the sending error.
		System.setProperty("peer.fail", "-128");
		Dongle.attach(app);
		Robolectric.buildActivity(SendActivity.class, share()).setup();
		// The user approves the peer on the send-wait screen.
		run(() -> ShadowDialog.getLatestDialog() != null && message((AlertDialog) ShadowDialog.getLatestDialog()).contains("Peer"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AlertDialog dialog = runUntilDialog();
		assertEquals(app.getString(R.string.ERROR_MSG_SENDING_OTHER), message(dialog));
	}

	@Test
	public void screenOffEndsTheReceiveWaitAndScreenOnResumesIt() throws Exception {
		Dongle.attach(app);
		// An explicit component is set so that run picks this intent up and delivers it to the
		// controller.
		app.startService(new Intent(ACTION + "TEMP_ACTIVATE").setClassName(app, TjetService.class.getName()));
		run(() -> open(ReceiveWaitingActivity.class));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The controller has gone back to Idle before the screen comes on again.
		run(() -> !open(ReceiveWaitingActivity.class) && !service.get().isActive());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		run(() -> open(ReceiveWaitingActivity.class));
	}

	private Intent share() throws Exception {
		// Writes a three-byte JPEG into the rule's temporary folder and shares it as a file URI in
		// EXTRA_STREAM.
		File photo = tmp.newFile("photo.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
	}

	private AlertDialog runUntilDialog() throws Exception {
		// Both checks are needed: run must have built the error screen, and a dialog must have
		// been shown.
		run(() -> screens.stream().anyMatch(a -> a instanceof ErrorActivity) && ShadowDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private boolean open(Class<? extends Activity> screen) {
		// True only for a screen that run built and that is not finishing; finished screens stay
		// in the list but no longer count.
		return screens.stream().anyMatch(a -> screen.isInstance(a) && !a.isFinishing());
	}

	private boolean broadcast(String action) {
		try {
			// The shadow's broadcast list may grow on the service's thread during the stream. A
			// ConcurrentModificationException counts as no match, and the caller polls again.
			return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> (ACTION + action).equals(i.getAction()));
		} catch (ConcurrentModificationException e) {
			return false; // the service is broadcasting on another thread; look again
		}
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Runs the main looper a task at a time until done, and after each task does what Android does for
	 * the app: runs the services and opens the screens it asked for (the top menu is already open).
	 */
	private void run(Callable<Boolean> done) throws Exception {
		// At most 1000 rounds; if the condition still fails after them, the final assertTrue fails
		// the test.
		for (int n = 0; n < 1000 && !done.call(); n++) {
			// When the looper is idle, a short sleep lets other threads post work, and then the
			// clock moves on 100 ms so delayed tasks become due; otherwise exactly one queued task
			// runs.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// The first started service intent creates the controller. Every intent, the first
			// included, then goes through startCommand with the next start id.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
				if (service == null) {
					service = Robolectric.buildService(TjetService.class, i).create();
				}
				service.withIntent(i).startCommand(0, ++startId);
			}
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				Class<? extends Activity> screen = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
				if (screen != TopMenuActivity.class) {
					screens.add(Robolectric.buildActivity(screen, i).setup().get());
				}
			}
		}
		assertTrue(done.call());
	}

	private static List<String> texts(View view) {
		// Collects the text of the view and of all its descendants, depth first; a null view gives
		// an empty list because both instanceof checks fail.
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
