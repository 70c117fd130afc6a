/*
 * Robolectric tests of the service's life cycle and of file transfers through the stub dongle and
 * peer. They cover starting on attach, the no-dongle error, sending into the peer's inbox and
 * receiving into the save folder. Each test builds its own ServiceController and feeds it intents
 * whose options set the save folder, auto authentication and screen off. Results are polled with
 * await, which idles the main looper and sleeps so the service's threads can finish. The
 * controller is destroyed after each test.
 */
package jp.co.selletor.tjetservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.selletor.stubs.Dongle;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.tjetservice.custom.UsbLaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class TjetServiceTest {

	private static final String ACTION = "jp.co.selletor.tjet.intent.action.";

	@Rule
	public Peer.Folders tmp = new Peer.Folders();

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<TjetService> service;

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void dongleAttachedStartsTheServiceWhoseEngineGoesIdle() throws Exception {
		Dongle.attach(app);
		// Creating the launch activity with a USB attach intent should request the service; the
		// test then starts the service itself from the recorded intent.
		Robolectric.buildActivity(UsbLaunchActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).create();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TjetService.class.getName(), started.getComponent().getClassName());

		// Start id 1 goes to the first command, and later commands in the test use 2 and up.
		service = Robolectric.buildService(TjetService.class, started).create().startCommand(0, 1);
		assertTrue(broadcast(ACTION + "IND_SERVICE_START"));
		// Asked to wait, the engine goes from Idle to waiting for a peer.
		service.withIntent(options(new Intent(ACTION + "TEMP_ACTIVATE"))).startCommand(0, 2);
		await(() -> broadcast(ACTION + "NOTIFY_WAITSTART"));
	}

	@Test
	public void withoutDongleTheServiceReportsDeviceNotFoundAndStops() throws Exception {
		service = Robolectric.buildService(TjetService.class).create();
		// Create alone, with no dongle, is expected to stop the service; the errType 1 broadcast
		// can arrive later, so it is awaited.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		await(() -> broadcast(i -> (ACTION + "NOTIFY_ERR").equals(i.getAction()) && i.getIntExtra("errType", -1) == 1));
	}

	@Test
	public void sentFileLandsInThePeersInbox() throws Exception {
		File photo = tmp.newFile("photo.jpg");
		Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.US_ASCII));
		Dongle.attach(app);
		service = Robolectric.buildService(TjetService.class).create();

		ArrayList<Uri> objects = new ArrayList<Uri>();
		objects.add(Uri.fromFile(photo));
		// The send request carries the file URIs in the objects list extra, together with the
		// shared options.
		service.withIntent(options(new Intent(ACTION + "SEND_OBJECTS")).putParcelableArrayListExtra("objects", objects)).startCommand(0, 1);

		File landed = new File(tmp.inbox, "photo.jpg");
		// Equal lengths alone could hold before the session ends, so the controller must also be
		// inactive before the bytes are compared.
		awaitSessionEnd(() -> landed.length() == photo.length());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(landed.toPath()));
	}

	@Test
	public void peersFileLandsInTheSaveFolder() throws Exception {
		File pushed = new File(tmp.push, "note.txt");
		Files.write(pushed.toPath(), "hello from the peer".getBytes(StandardCharsets.US_ASCII));
		Dongle.attach(app);
		service = Robolectric.buildService(TjetService.class).create();

		service.withIntent(options(new Intent(ACTION + "TEMP_ACTIVATE"))).startCommand(0, 1);

		awaitSessionEnd(() -> saved("note.txt") != null && saved("note.txt").length() == pushed.length());
		assertArrayEquals(Files.readAllBytes(pushed.toPath()), Files.readAllBytes(saved("note.txt").toPath()));
	}

	/** The file has moved and the controller is back at Idle (inactive). */
	private void awaitSessionEnd(Callable<Boolean> moved) throws Exception {
		// Both conditions must hold on the same poll.
		await(() -> moved.call() && !service.get().isActive());
	}

	private Intent options(Intent intent) {
		// The save folder is saved under the rule's root, and saved() searches that same folder.
		return intent.putExtra("opt_SaveFolder", new File(tmp.getRoot(), "saved").getPath())
				.putExtra("opt_AutoAuth", true)
				.putExtra("opt_ScreenOff", true);
	}

	private File saved(String name) throws Exception {
		File root = new File(tmp.getRoot(), "saved");
		// Returns null until the service has created the folder.
		if (!root.exists()) {
			return null;
		}
		// Files.walk also descends into subfolders, so a file saved anywhere under saved is found
		// and the first name match wins. Try-with-resources closes the walk stream.
		try (Stream<Path> files = Files.walk(root.toPath())) {
			return files.map(Path::toFile).filter(f -> f.getName().equals(name)).findFirst().orElse(null);
		}
	}

	private boolean broadcast(String action) {
		return broadcast(i -> action.equals(i.getAction()));
	}

	private boolean broadcast(Predicate<Intent> matching) {
		try {
			// The broadcast list may grow on the service's thread during the stream; a
			// ConcurrentModificationException counts as no match until the next poll.
			return shadowOf(app).getBroadcastIntents().stream().anyMatch(matching);
		} catch (ConcurrentModificationException e) {
			return false; // the service is broadcasting on another thread; look again
		}
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of idling and a 20 ms sleep, which is about 10 s of sleeping before the
		// final assertion decides.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}
}
