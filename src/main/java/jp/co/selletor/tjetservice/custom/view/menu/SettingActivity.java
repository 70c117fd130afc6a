/*
 * Settings screen that hosts SettingFragment and shows a custom action bar view in place of the
 * title. Its public onClick_ methods take a View, which is the signature an XML onClick attribute
 * requires. Each navigation path starts the target activity and then finishes this one.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

public class SettingActivity extends Activity {
	/**
	 * Tag for this activity's debug logs.
	 */
	private static final String TAG = SettingActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TjetLog.d(TAG, "onCreate");

		setContentView(R.layout.activity_setting);
		// The fragment is added only on first creation. On recreation the fragment manager
		// restores the existing fragment, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new SettingFragment()).commit();
		}

        // ActionBar setting
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        // Inflated with no parent, then handed to the action bar as its custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_setting , null);
        getActionBar().setCustomView(view);
	}

	/**--------------------------------------------------------------------------
	 * 機能 : マニュアルの実行を実施する
	 * 備考 :
	 * @param view
	 * @return
	 */
	public void onClick_Setting_Web(View view) {
		TjetLog.d(TAG, "onClick_Setting_Web()");
		/* マニュアルサイトURL取得 */
		String WebUrl = getString(R.string.SETTING_ITEM_WEB_MANUAL_URL);
		/* 文字列 URI 解析 */
		Uri uri = Uri.parse(WebUrl);
		/* インテント生成 */
		final Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// If no app can handle ACTION_VIEW for the manual URL, the exception is logged and the
		// screen stays put.
		try {
			startActivity(i);
		} catch (Exception e) {
			TjetLog.d(TAG, "Web Manual Url startActivity err!");
		}
		return;
	}

	/**--------------------------------------------------------------------------
	 * 機能 : お知らせ画面へ遷移する。
	 * 備考 :
	 * @param view
	 * @return
	 */
	public void onClick_Setting_Info(View view) {
		TjetLog.d(TAG, "onClick_Setting_Info()");
		/* Activity遷移 */
		Intent intent = new Intent(SettingActivity.this, SettingInfoActivity.class);
		startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the info screen
        // does not return here; SettingInfoActivity instead starts SettingActivity again.
        finish();	//activityを終了する
		return;
	}

	/**--------------------------------------------------------------------------
	 * 機能 : トップメニューへ遷移する。
	 * 備考 :
	 * @param view
	 * @return
	 */
	public void onClick_Top_Return(View view) {
		TjetLog.d(TAG, "onClick_Top_Return()");
		/* Activity遷移 */
		Intent intent = new Intent(SettingActivity.this, TopMenuActivity.class);
		startActivity(intent);
        finish();	//activityを終了する
		return;
	}

	/**--------------------------------------------------------------------------
	 * 機能   : バックキー押下時、トップメニューへ遷移する。
	 * 備考   :
	 * @param   なし
	 * @return  なし
	 */
	@Override
	public void onBackPressed() {
		// Back goes explicitly to TopMenuActivity and finishes, instead of only closing this
		// screen.
		TjetLog.d(TAG, "onBackPressed()");
		/* Activity遷移 */
		Intent intent = new Intent(SettingActivity.this, TopMenuActivity.class);
		startActivity(intent);
        finish();	//activityを終了する
	}

}
