/*
 * Checks how service broadcasts are relayed as TOL_ broadcasts, keyed on the opt_Mode stored
 * through Preferences. With mode 2, each of five service events gives one relayed broadcast, in
 * the same order, with renamed extras; with mode 1 none is relayed. send() idles the main looper
 * after each broadcast so receivers finish before the next one, and relayed() picks the TOL_ ones
 * from everything the app sent.
 */
package jp.co.selletor.tjetservice.custom.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's TJetEventReceiver relays the service's broadcasts to the external (TOL) app. */
@RunWith(RobolectricTestRunner.class)
public class TJetEventReceiverTest {

	private static final String ACTION = "jp.co.selletor.tjet.intent.action.";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void inTolModeTheServiceBroadcastsAreRelayed() {
		// Stored before any send; the second test stores 1 and the same error event is then
		// dropped.
		new Preferences().putPreference(app, new Intent().putExtra("opt_Mode", 2));

		send(new Intent(ACTION + "NOTIFY_WAITSTART").putExtra("function", 2));
		send(new Intent(ACTION + "AUTH_CHECK").putExtra("productId", (short) 7).putExtra("peerDeviceName", "Peer")
				.putExtra("vendorId", 18));
		send(new Intent(ACTION + "NOTIFY_PROGRESS").putExtra("fileName", "/saved/recipe.txt").putExtra("fileSize", 18L)
				.putExtra("transferBytes", 9L));
		send(new Intent(ACTION + "NOTIFY_COMPLETED").putExtra("fileName", "/saved/recipe.txt").putExtra("fileSize", 18L)
				.putExtra("transferBytes", 18L));
		send(new Intent(ACTION + "NOTIFY_ERR").putExtra("errType", 516));

		List<Intent> tol = relayed();
		// Five inputs give five outputs, indexed below in send order.
		assertEquals(5, tol.size());
		assertEquals(1, tol.get(0).getIntExtra("state", 0));
		Intent auth = tol.get(1);
		assertEquals(ACTION + "TOL_AUTH_REQUEST", auth.getAction());
		assertEquals(7, auth.getIntExtra("opt_ProductID", 0));
		assertEquals("Peer", auth.getStringExtra("opt_ProductName"));
		assertEquals(18, auth.getIntExtra("opt_VendorID", 0));
		assertEquals(3, tol.get(2).getIntExtra("state", 0));
		// The full path /saved/recipe.txt arrives as its last segment only, and receivedSize is
		// the 9 transferred bytes, not the fileSize of 18.
		assertEquals("recipe.txt", tol.get(2).getStringExtra("contentName"));
		assertEquals(9L, tol.get(2).getLongExtra("receivedSize", 0));
		// The completed event maps to state 4, the value TransferJetTest also waits for.
		assertEquals(4, tol.get(3).getIntExtra("state", 0));
		assertEquals(ACTION + "TOL_ERROR", tol.get(4).getAction());
		// errType 516 from the service is relayed as errorType 4.
		assertEquals(4, tol.get(4).getIntExtra("errorType", 0)); // link down
	}

	@Test
	public void inNormalModeNothingIsRelayed() {
		new Preferences().putPreference(app, new Intent().putExtra("opt_Mode", 1));

		send(new Intent(ACTION + "NOTIFY_ERR").putExtra("errType", 516));

		assertTrue(relayed().isEmpty());
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling lets delivery finish before returning, which keeps relayed broadcasts in send
		// order.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Intent> relayed() {
		// The app's broadcast list holds the inputs too, hence the filter on the TOL_ prefix.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().startsWith(ACTION + "TOL_"))
				.collect(Collectors.toList());
	}
}
