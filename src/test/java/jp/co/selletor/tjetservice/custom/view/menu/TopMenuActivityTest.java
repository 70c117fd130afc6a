/*
 * Checks the top menu in two ways. Each of its five buttons is shown with its label and, when
 * clicked, starts the matching activity, which the manifest declares. Once the adapter is attached
 * and the service-start broadcast arrives, the menu asks exactly once for the service with
 * TEMP_ACTIVATE.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import jp.co.selletor.stubs.Dongle;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class TopMenuActivityTest {

	/** The top menu shows its five entries, and each one opens its screen, declared in the manifest. */
	@Test
	public void eachEntryOpensItsScreen() {
		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		// The three arrays run in step: index i pairs a button with its label and the screen it
		// opens.
		int[] buttons = {R.id.button_send_media_file, R.id.button_send_music_file, R.id.button_send_file,
				R.id.button_open_received_file, R.id.button_setting};
		int[] texts = {R.string.TOP_ITEM_MEDIA, R.string.TOP_ITEM_MUSIC, R.string.TOP_ITEM_FILE,
				R.string.TOP_ITEM_RECEIVE_FOLDER, R.string.TOP_ITEM_SETTING};
		Class<?>[] screens = {SendMediaFileActivity.class, SendMusicFileActivity.class, SendFileActivity.class,
				ReceiveFolderViewerActivity.class, SettingActivity.class};

		for (int i = 0; i < buttons.length; i++) {
			Button button = top.findViewById(buttons[i]);
			assertTrue(button.isShown());
			assertEquals(top.getString(texts[i]), button.getText().toString());

			button.performClick();
			Intent next = shadowOf(top).getNextStartedActivity();
			assertEquals(new ComponentName(top, screens[i]), next.getComponent());
			// resolveActivity gives null for a component the manifest does not declare.
			assertNotNull(top.getPackageManager().resolveActivity(next, 0));
		}
	}

	/** The adapter is plugged in while the menu shows the device error: the service's start makes it ask for the wait. */
	@Test
	public void serviceStartAfterTheDeviceErrorAsksForTheWait() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(TopMenuActivity.class).setup();
		Dongle.attach(app);
		app.sendBroadcast(new Intent("jp.co.selletor.tjet.intent.action.IND_SERVICE_START"));
		// Two seconds of main looper time let the menu react to the broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		int waits = 0;
		// Drains every recorded service start and counts the TEMP_ACTIVATE ones, so a repeated
		// request fails the test as surely as a missing one.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			waits += "jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE".equals(i.getAction()) ? 1 : 0;
		}
		assertEquals(1, waits);
	}
}
