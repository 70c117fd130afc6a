/*
 * Information screen that hosts SettingInfoFragment under a custom action bar. From here, back
 * returns to SettingActivity and the top return handler goes to TopMenuActivity. Both paths finish
 * this activity after starting the next one.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

public class SettingInfoActivity extends Activity {
	private static final String TAG = SettingInfoActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TjetLog.d(TAG, "onCreate");

		setContentView(R.layout.activity_setting_info);
		// Added only on first creation, so the restored fragment is not duplicated after
		// recreation.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new SettingInfoFragment()).commit();
		}

        // ActionBar setting
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        // Inflated with no parent and set as the action bar's custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_setting_info , null);
        getActionBar().setCustomView(view);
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
		Intent intent = new Intent(SettingInfoActivity.this, TopMenuActivity.class);
		startActivity(intent);
        // Finishing keeps this screen off the back stack once the top menu is shown.
        finish();	//activityを終了する
		return;
	}

	/**--------------------------------------------------------------------------
	 * 機能 :
	 * 備考 :設定画面へ遷移する
	 * @param
	 * @return
	 */
	@Override
	public void onBackPressed() {
		// Back reopens SettingActivity explicitly, because SettingActivity finished itself when it
		// opened this screen.
		TjetLog.d(TAG, "onBackPressed()");
		/* Activity遷移 */
		Intent intent = new Intent(SettingInfoActivity.this, SettingActivity.class);
		startActivity(intent);
        finish();	//activityを終了する
	}

}
