package jp.co.selletor.tjetservice.custom.view.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.co.selletor.transferjetutility.R;

@RunWith(RobolectricTestRunner.class)
public class SettingInfoTest {

	/** トップメニューが受けたFWバージョンとアプリのバージョンを、設定からのお知らせ画面が表示する */
	@Test
	public void aboutShowsAppAndDongleVersions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;

		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		assertEquals("----", fwVersionShown(top, appVersion));

		app.sendBroadcast(new Intent("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_RSP")
				.putExtra("fwVersion", "1a2"));
		ShadowLooper.idleMainLooper();
		assertEquals("1a2", fwVersionShown(top, appVersion));
	}

	/** トップメニュー → 設定 → お知らせ と辿り、アプリのバージョンを確かめてFWバージョンを返す */
	private static String fwVersionShown(TopMenuActivity top, String appVersion) {
		top.onClick_TopMenu_Setting(null);
		Activity setting = start(shadowOf(top).getNextStartedActivity(), SettingActivity.class);
		((SettingActivity) setting).onClick_Setting_Info(null);
		Activity info = start(shadowOf(setting).getNextStartedActivity(), SettingInfoActivity.class);
		assertEquals(appVersion, ((TextView) info.findViewById(R.id.data_apl_version)).getText().toString());
		return ((TextView) info.findViewById(R.id.data_fw_version)).getText().toString();
	}

	private static <T extends Activity> T start(Intent intent, Class<T> clz) {
		assertEquals(clz.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clz, intent).setup().get();
	}
}
