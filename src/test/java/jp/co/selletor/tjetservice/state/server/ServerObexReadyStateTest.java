package jp.co.selletor.tjetservice.state.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowBuild;

import jp.co.selletor.stubs.Dongle;
import jp.co.selletor.stubs.OwnerCard;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.tjetservice.TjetService;

/** The peer's GET requests while the app waits for it. */
@RunWith(RobolectricTestRunner.class)
public class ServerObexReadyStateTest {

	@Rule
	public Peer.Folders tmp = new Peer.Folders();

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<TjetService> service;

	@Before
	public void dongle() {
		// Attached before each test so the service finds the adapter when it starts.
		Dongle.attach(app);
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void capabilityAndOwnerCardAreSentToThePeer() throws Exception {
		OwnerCard.install(app, "Owner");
		// The comma-separated objects the peer asks for in this test.
		System.setProperty("peer.get", "x-obex/capability,telecom/pb/0.vcf");
		waitForPeer();

		File capability = new File(tmp.inbox, "capability.xml");
		await(() -> capability.length() > 0 && vcard() != null && vcard().length() > 0 && !service.get().isActive());
		assertTrue(read(capability).contains("<Model>" + Build.MODEL + "</Model>"));
		assertTrue(read(vcard()).contains("FN:Owner"));
	}

	/** A model name out of ASCII takes more bytes than letters; the peer still gets the whole capability. */
	@Test
	public void capabilityWithAWideModelNameArrivesWhole() throws Exception {
		// Five characters that take three bytes each in UTF-8, fifteen bytes in all.
		ShadowBuild.setModel("テスト端末");
		System.setProperty("peer.get", "x-obex/capability");
		waitForPeer();

		File capability = new File(tmp.inbox, "capability.xml");
		await(() -> capability.length() > 0 && !service.get().isActive());
		// Checking the end shows nothing was cut after the model name.
		assertTrue(read(capability).endsWith("<Model>テスト端末</Model>\n</General>\n</Capability>\n"));
	}

	@Test
	public void otherGetIsRefusedAndTheSessionGoesOn() throws Exception {
		System.setProperty("peer.get", "notes.txt");
		File pushed = new File(tmp.push, "photo.jpg");
		Files.write(pushed.toPath(), "jpeg bytes".getBytes(StandardCharsets.US_ASCII));
		waitForPeer();

		await(() -> saved("photo.jpg") != null && saved("photo.jpg").length() == pushed.length() && !service.get().isActive());
		// The refused object never reaches the inbox.
		assertFalse(new File(tmp.inbox, "notes.txt").exists());
	}

	private void waitForPeer() {
		service = Robolectric.buildService(TjetService.class).create();
		// Saves under the test's own folder and turns on the auto-auth and screen-off options.
		service.withIntent(new Intent("jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE")
				.putExtra("opt_SaveFolder", new File(tmp.getRoot(), "saved").getPath())
				.putExtra("opt_AutoAuth", true)
				.putExtra("opt_ScreenOff", true)).startCommand(0, 1);
	}

	private File vcard() {
		File[] cards = tmp.inbox.listFiles((dir, name) -> name.endsWith(".vcf"));
		// Null when the inbox is missing or holds no .vcf; otherwise the first card listFiles
		// returns.
		return (cards == null || cards.length == 0) ? null : cards[0];
	}

	private File saved(String name) throws Exception {
		File root = new File(tmp.getRoot(), "saved");
		// Walks the whole tree, as the received file may land in a subfolder.
		return root.exists() ? Files.walk(root.toPath()).map(java.nio.file.Path::toFile)
				.filter(f -> f.getName().equals(name)).findFirst().orElse(null) : null;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// At most 500 turns of 20 ms, idling the main looper each turn; the condition is asserted
		// once more after the loop.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}
}
