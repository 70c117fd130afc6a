package jp.co.selletor.tjetservice.custom.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Switch;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.custom.view.menu.SettingActivity;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity;
import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class SettingSwitchTest {

	/** 設定画面で自動認証を入れ音を切ると、戻ったトップメニューの受信待ちでサービスが自動認証を、受信画面が無音を読む */
	@Test
	public void switchesTakeEffectAtTheNextTopMenuWait() {
		Application app = RuntimeEnvironment.getApplication();
		UsbDevice dongle = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0930, 0x1048, 0, 0, 0,
				null, null, "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "";
					}
				});
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(dongle, true);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((Switch) setting.findViewById(R.id.swich_setting_auto_auth)).performClick();
		((Switch) setting.findViewById(R.id.swich_setting_sound)).performClick();

		setting.onClick_Setting_Web(null);
		Intent web = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(setting.getString(R.string.SETTING_ITEM_WEB_MANUAL_URL), web.getDataString());

		setting.onBackPressed();
		Intent top = shadowOf(setting).getNextStartedActivity();
		assertEquals(TopMenuActivity.class.getName(), top.getComponent().getClassName());
		Robolectric.buildActivity(TopMenuActivity.class, top).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		Intent wait = shadowOf(app).getNextStartedService();
		assertEquals("jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE", wait.getAction());
		// TjetService.parseIntent: 未アクティブ時の TEMP_ACTIVATE
		new Preferences().putPreference(app, wait);
		ControllerSettings settings = new ControllerSettings();
		settings.loadSharedPreference(app);
		assertTrue(settings.isEnableAutoAuth());
		assertFalse(new jp.co.selletor.tjetservice.custom.view.common.Preferences().getPreference_INTENTOPT_SOUND(app));
	}
}
