/*
 * Checks the FW version on the about screen in three stages: "----" before any report, empty once
 * the service has handled the top menu's requests, and "1a2" after a GET_FW_VERSION_RSP broadcast.
 * The test plays the system's part by passing each service intent the top menu starts to one
 * TjetService controller. It keeps polling until the stored preference leaves "----".
 * fwVersionShown walks the menu path anew each time, so the screen reads the current value.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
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
public class SettingInfoTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<TjetService> service;

	@After
	public void stop() {
		// Destroys the service when one was built, then resets Peer for the next test.
		if (service != null) {
			service.destroy();
		}
		Peer.reset();
	}

	/**
	 * お知らせ画面はアプリのバージョンと、トップメニューが受けたアダプタのFWバージョンを表示する。
	 * 報告前は "----"、版を読めないアダプタ (0x1048) では空、報告された版はそのまま。
	 */
	@Test
	public void aboutShowsAppAndDongleVersions() throws Exception {
		String appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		Dongle.attach(app);
		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		assertEquals("----", fwVersionShown(top, appVersion));

		// 待ち受け開始 (TEMP_ACTIVATE) の後、トップメニューが GET_FW_VERSION_REQ で版を尋ねる
		Preferences pref = new Preferences();
		// Up to 250 rounds, stopping as soon as the stored FW version is no longer "----".
		for (int i = 0; i < 250 && "----".equals(pref.getPreference_KEY_SETTING_FW_VERSION(app)); i++) {
			Intent request = shadowOf(app).getNextStartedService();
			if (request == null) {
				// No intent is pending yet, so the main looper is advanced 20 ms and the thread
				// sleeps 20 ms to let the top menu go on.
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			} else if (service == null) {
				// The first intent builds and creates the service; later ones reuse the same
				// controller.
				service = Robolectric.buildService(TjetService.class, request).create().startCommand(0, 1);
			} else {
				service.withIntent(request).startCommand(0, 1);
			}
		}
		assertEquals("", fwVersionShown(top, appVersion));

		// The response carries the version string, which the screen then shows unchanged.
		app.sendBroadcast(new Intent("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_RSP")
				.putExtra("fwVersion", "1a2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1a2", fwVersionShown(top, appVersion));
	}

	/** トップメニュー → 設定 → お知らせ と辿り、アプリのバージョンを確かめてFWバージョンを返す */
	private static String fwVersionShown(TopMenuActivity top, String appVersion) {
		// The click handler gets a null view; the activity it starts is built from the next
		// started intent.
		top.onClick_TopMenu_Setting(null);
		SettingActivity setting = start(shadowOf(top).getNextStartedActivity(), SettingActivity.class);
		setting.onClick_Setting_Info(null);
		Activity info = start(shadowOf(setting).getNextStartedActivity(), SettingInfoActivity.class);
		assertEquals(appVersion, ((TextView) info.findViewById(R.id.data_apl_version)).getText().toString());
		return ((TextView) info.findViewById(R.id.data_fw_version)).getText().toString();
	}

	private static <T extends Activity> T start(Intent intent, Class<T> clz) {
		// Fails if the menu started another activity than the one expected.
		assertEquals(clz.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clz, intent).setup().get();
	}
}
