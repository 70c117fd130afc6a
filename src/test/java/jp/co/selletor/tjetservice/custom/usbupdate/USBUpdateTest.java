package jp.co.selletor.tjetservice.custom.usbupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.selletor.stubs.Dongle;
import jp.co.selletor.tjetservice.TjetService;

/** The firmware update the service offers when it starts with a dongle older than the image in assets/fw. */
@RunWith(RobolectricTestRunner.class)
public class USBUpdateTest {

	private static final String ACTION = "jp.co.selletor.tjet.intent.action.";

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<TjetService> service;

	@Before
	public void plugOlderDongle() {
		System.setProperty("dongle.fwVersion", "0110");
		Dongle.attach(app, 0x0A0C);
	}

	@After
	public void stopService() {
		service.destroy();
	}

	@Test
	public void acceptedUpdateWritesTheImage() throws Exception {
		service = Robolectric.buildService(TjetService.class).create();
		reply(DialogInterface.BUTTON_POSITIVE);
		assertEquals(USBUpdateProgressActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The dongle restarts with the new firmware; its detach ends the update and the service.
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		service = Robolectric.buildService(TjetService.class).create();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("120", fwVersion());
		goesOn();
	}

	@Test
	public void declinedUpdateLeavesTheDongleAndTheServiceGoesOn() throws Exception {
		service = Robolectric.buildService(TjetService.class).create();
		reply(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(app).getNextStartedActivity());
		goesOn();
		service.destroy();

		service = Robolectric.buildService(TjetService.class).create();
		assertEquals("110", fwVersion());
	}

	/** Answers the confirmation the service asks for and hands the reply to the service. */
	private void reply(int button) {
		Intent confirm = shadowOf(app).getNextStartedActivity();
		assertEquals(USBUpdateConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		Robolectric.buildActivity(USBUpdateConfirmActivity.class, confirm).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
	}

	/** The service goes on as usual: asked to wait, its engine waits for a peer. */
	private void goesOn() throws Exception {
		service.withIntent(new Intent(ACTION + "TEMP_ACTIVATE").putExtra("opt_ScreenOff", true)).startCommand(0, 3);
		await(() -> broadcast(ACTION + "NOTIFY_WAITSTART") != null);
	}

	private String fwVersion() throws Exception {
		service.withIntent(new Intent(ACTION + "GET_FW_VERSION_REQ")).startCommand(0, 4);
		return broadcast(ACTION + "GET_FW_VERSION_RSP").getStringExtra("fwVersion");
	}

	/** The latest broadcast of the action, or null. */
	private Intent broadcast(String action) {
		while (true) {
			try {
				List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
				Collections.reverse(sent);
				return sent.stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
			} catch (ConcurrentModificationException e) {
				// the service is broadcasting on another thread; look again
			}
		}
	}

	/** Runs the main looper while the app's threads work, until the condition holds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
