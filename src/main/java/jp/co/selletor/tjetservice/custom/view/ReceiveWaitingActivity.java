/*
 * Shows the receive-waiting dialog with a stop button and moves on once the receive service
 * reports an event. When the wait-screen-only preference is set, every event except completion
 * just finishes the activity. Otherwise, progress forwards the extras to the receiving activity,
 * an error opens ErrorActivity, and an authentication request replaces the dialog with a
 * confirmation dialog. All dialogs share the class-name tag, so after recreation the current one
 * is found again.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Intent;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;
import jp.co.selletor.transferjetutility.R;

/**
 * 受信待機画面
 *
 * @see Activity
 */
public class ReceiveWaitingActivity extends AbstractDialogActivity {

	private static final String TAG = ReceiveWaitingActivity.class.getSimpleName();

	private UtilDialogFragment _fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is created only on a fresh start; after recreation the FragmentManager
		// restores it and it is looked up by tag.
		if (savedInstanceState == null) {
			_fragment = ReceiveWaitingFragment.newInstance(0,
					android.R.drawable.ic_dialog_info, R.string.TITLE_RECEIVE, R.string.MSG_SEARCHING_RECEIVE,
					R.string.BUTTON_STOP);
			_fragment.show(getFragmentManager(), getClass().getSimpleName());
		} else {
			_fragment = (UtilDialogFragment) getFragmentManager().findFragmentByTag(getClass().getSimpleName());
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
		finish();
	}

	@Override
	protected void onReceiveProgress(Intent intent) {
		if(_intentOpt_preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this)) {
			finish();
		}else {
			Intent ni = new Intent(this, TjetServiceConstants.ACTIVITY_RECEIVING);
			ni.putExtras(intent.getExtras());
			// NO_USER_ACTION keeps the switch to the next screen from being treated as the user
			// leaving this one.
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			finish();
		}
	}

	@Override
	protected void onReceiveComplete(Intent intent) {
		// 本アクティビティは閉じない
	}

	@Override
	protected void onReceiveError(Intent intent) {
		if(_intentOpt_preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this)) {
			finish();
		}else {
			Intent ni = new Intent(this, ErrorActivity.class);
			// Copies every extra of the event intent before adding the dialog type and a total
			// count of 0.
			ni.putExtras(intent);
			ni.putExtra("dialogType", 1);
			ni.putExtra("totalCount", 0);
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			finish();
		}
	}

	@Override
	protected void onReceiveCancelled(Intent intent) {
		// Both branches finish, so cancellation ends this screen whatever the preference.
		if(_intentOpt_preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this)) {
			finish();
		}else {
			finish();
		}

	}

	@Override
	protected void onReceiveAuthentication(Intent intent) {
		if(_intentOpt_preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this)) {
			finish();
		}else {
			TjetLog.i(TAG, "onReceiveAuthentication().");

			Bundle intentExtras = intent.getExtras();
			// The peer uuid and device name are formatted into the confirmation message the user
			// checks.
			String uuID = intentExtras.getString("uuid");
			String peerDeviceName = intentExtras.getString("peerDeviceName");

			// ダイアログ表示
			_fragment = AbstractAuthenticationFragment.newInstance(0,
					android.R.drawable.ic_dialog_info,
					R.string.TITLE_RECEIVE, 	//タイトル
					"" + getString(R.string.MSG_CONFIRM_MACHINE_ID, uuID, peerDeviceName),	//メッセージ
					R.string.BUTTON_OK,
					R.string.BUTTON_CANCEL
			);
			// Reuses the same tag, so the lookup in onCreate finds this dialog after recreation.
			_fragment.show(getFragmentManager(), getClass().getSimpleName());
		}
	}

	@Override
	protected void onIndClose(Intent intent) {
		TjetLog
				.d(getClass().getSimpleName(),
						"onIndClose");
		super.onIndClose(intent);
		// Finishes after the base class handles the close indication.
		finish();
	}
}
