/*
 * Drives the external TOL flow end to end. An outside MAIN intent with opt_Mode 2 starts
 * TransferJet; the test builds TjetService from the intent the activity started, marks it running
 * and bound, and waits for TOL broadcasts. A second start while busy must give an error, and after
 * an auth result the peer receives the 4-byte content id and the pushed file completes. Each
 * started-service intent is handed to the service controller by hand, with rising start ids.
 */
package jp.co.selletor.tjetservice.custom.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.selletor.stubs.Dongle;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.tjetservice.TjetService;

/** External control (TOL): another app starts the MAIN activity, and the peer pulls the content id. */
@RunWith(RobolectricTestRunner.class)
public class TransferJetTest {

	/**
	 * Prefix shared by every action here, e.g. ACTION + "TOL_ERROR".
	 */
	private static final String ACTION = "jp.co.selletor.tjet.intent.action.";

	@Rule
	public Peer.Folders tmp = new Peer.Folders();

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<TjetService> service;

	@Before
	public void peer() {
		// Set before each test to x-tol/content_id; the test later waits for a file named
		// content_id in the peer's inbox.
		System.setProperty("peer.get", "x-tol/content_id");
	}

	@After
	public void stop() {
		// The service is built only mid-test, so a failure before that leaves it null.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void tolStartLetsThePeerPullTheContentIdAndPushTheContent() throws Exception {
		File content = new File(tmp.push, "recipe.txt");
		// The pushed content is named recipe.txt, the contentName the final TOL_PROGRESS check
		// expects.
		Files.write(content.toPath(), "content for id 258".getBytes(StandardCharsets.US_ASCII));
		Dongle.attach(app);

		start(new Intent(Intent.ACTION_MAIN).putExtra("opt_Mode", 2).putExtra("opt_Mode_Int_Data1", new int[] { 258 })
				.putExtra("opt_SaveFolder", new File(tmp.getRoot(), "saved").getPath()));
		// Built from the intent the activity asked to start, then given startCommand with start id
		// 1.
		service = Robolectric.buildService(TjetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		running(service.get());
		await(() -> broadcast("TOL_AUTH_REQUEST", "opt_ProductName", "Peer"));

		// A second start while the first is under way.
		start(new Intent(Intent.ACTION_MAIN).putExtra("opt_Mode", 2).putExtra("opt_Mode_Int_Data1", new int[] { 259 }));
		// The 8 is boxed as an Integer, matching the type broadcast() compares against.
		await(() -> broadcast("TOL_ERROR", "errorType", 8));

		start(new Intent("jp.co.selletor.tjet.intent.action.APP_AUTH_RESULT").putExtra("result", true));
		// The list also holds bind intents, so the last entry is taken as the start caused by the
		// auth result.
		List<Intent> started = shadowOf(app).getAllStartedServices(); // binds included
		// Start id 2 follows the earlier 1.
		service.withIntent(started.get(started.size() - 1)).startCommand(0, 2);

		File contentId = new File(tmp.inbox, "content_id");
		await(() -> contentId.length() == 4);
		// 258 as a 4-byte big-endian int is 0x00000102, hence the bytes 0, 0, 1, 2.
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, Files.readAllBytes(contentId.toPath()));
		// Completion: a progress broadcast names the file with state 4, and the service ends up
		// inactive.
		await(() -> broadcast("TOL_PROGRESS", "contentName", "recipe.txt") && broadcast("TOL_PROGRESS", "state", 4)
				&& !service.get().isActive());
	}

	/** Starts the activity as another app would, and lets it ask the service for its state. */
	private void start(Intent intent) {
		// Only create(), not resume; the idle then runs what onCreate posted to the main looper.
		Robolectric.buildActivity(TransferJet.class, intent).create();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The service runs and binds, as the system would tell the activity. */
	private void running(TjetService svc) {
		ComponentName name = new ComponentName(app, TjetService.class);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = name;
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
		// bindService for that component now connects to the binder the real service returns from
		// onBind.
		shadowOf(app).setComponentNameAndServiceForBindService(name, svc.onBind(new Intent()));
	}

	private boolean broadcast(String action, String extra, Object value) {
		try {
			// Searches every broadcast sent so far, so an earlier match keeps counting;
			// value.equals compares boxed types, so an int extra matches an Integer value but not
			// a Long.
			return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> (ACTION + action).equals(i.getAction())
					&& i.getExtras() != null && value.equals(i.getExtras().get(extra)));
		} catch (ConcurrentModificationException e) {
			return false; // the service is broadcasting on another thread; look again
		}
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 times, each advancing the main looper's clock 20 ms and sleeping 20 ms
		// of real time, so at most about 10 s of each.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // delayed broadcasts too
			Thread.sleep(20);
		}
		// One last check, so a timeout fails here.
		assertTrue(condition.call());
	}
}
