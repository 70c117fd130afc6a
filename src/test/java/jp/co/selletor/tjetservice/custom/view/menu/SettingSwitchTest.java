/*
 * Drives the settings screen through to a real receive: it turns auto-auth on and sound off,
 * checks the web manual link and the back press to the top menu, then starts the service with the
 * intent the top menu asks for. Once the peer's pushed file is saved whole, it checks that no
 * authentication check was broadcast and that the stored sound preference is off.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import jp.co.selletor.stubs.Dongle;
import jp.co.selletor.stubs.Peer;
import jp.co.selletor.tjetservice.TjetService;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class SettingSwitchTest {

	@Rule
	public Peer.Folders tmp = new Peer.Folders();

	/**
	 * Kept so that stop() can destroy the service once the test ends.
	 */
	private ServiceController<TjetService> service;

	@After
	public void stop() {
		// Null when the test fails before the service is built.
		if (service != null) {
			service.destroy();
		}
	}

	/** 設定画面で自動認証を入れ音を切ると、戻ったトップメニューの次の受信は確認なしで入り、受信画面は音を鳴らさない */
	@Test
	public void switchesTakeEffectAtTheNextReceive() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File pushed = new File(tmp.push, "note.txt");
		Files.write(pushed.toPath(), "hello from the peer".getBytes(StandardCharsets.US_ASCII));
		Dongle.attach(app);

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// One click on each switch: auto-auth should end up on and sound off, as the last
		// assertions check.
		setting.findViewById(R.id.swich_setting_auto_auth).performClick();
		setting.findViewById(R.id.swich_setting_sound).performClick();

		setting.onClick_Setting_Web(null);
		Intent web = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(setting.getString(R.string.SETTING_ITEM_WEB_MANUAL_URL), web.getDataString());

		setting.onBackPressed();
		Intent top = shadowOf(setting).getNextStartedActivity();
		assertEquals(TopMenuActivity.class.getName(), top.getComponent().getClassName());
		Robolectric.buildActivity(TopMenuActivity.class, top).setup();
		// A second of main looper time lets the top menu ask for the service; the next started
		// service must carry TEMP_ACTIVATE.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent wait = shadowOf(app).getNextStartedService();
		assertEquals("jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE", wait.getAction());
		service = Robolectric.buildService(TjetService.class, wait).create().startCommand(0, 1);

		File saved = new File(Environment.getExternalStoragePublicDirectory(
				new Preferences().getPreference_INTENTOPT_SAVEFOLDER(app)), "note.txt");
		// Polls at most 500 turns of 20 ms, about ten seconds, idling the main looper each turn,
		// until the saved copy is as long as the pushed file.
		for (int i = 0; i < 500 && saved.length() < pushed.length(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(pushed.length(), saved.length());
		// No broadcast whose action starts with AUTH_CHECK means the receive went in without
		// asking for confirmation.
		assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> i.getAction().startsWith("jp.co.selletor.tjet.intent.action.AUTH_CHECK")));
		// 受信中・受信完了画面が音を鳴らすか読む値
		assertFalse(new Preferences().getPreference_INTENTOPT_SOUND(app));
	}
}
